package callback;

import androidx.databinding.adapters.TextViewBindingAdapter;

/**
 * On-text-changed listener written for a binding: hands the change to the binding with the id of
 * the view's listener.
 */
public final class TextChangeListener implements TextViewBindingAdapter.OnTextChanged {
    final TextChangeHandler mListener;
    final int mSourceId;

    public TextChangeListener(TextChangeHandler listener, int sourceId) {
        mListener = listener;
        mSourceId = sourceId;
    }

    @Override
    public void onTextChanged(CharSequence callbackArg_0, int callbackArg_1, int callbackArg_2, int callbackArg_3) {
        mListener.onTextChanged(mSourceId, callbackArg_0, callbackArg_1, callbackArg_2, callbackArg_3);
    }

    public interface TextChangeHandler {
        void onTextChanged(int sourceId, CharSequence callbackArg_0, int callbackArg_1, int callbackArg_2, int callbackArg_3);
    }
}
