package callback;

import android.text.Editable;

import androidx.databinding.adapters.TextViewBindingAdapter;

/**
 * After-text-changed listener written for a binding: hands the edited text to the binding with the
 * id of the view's listener.
 */
public final class TextWatcherListener implements TextViewBindingAdapter.AfterTextChanged {
    final AfterTextChangedHandler mListener;
    final int mSourceId;

    public TextWatcherListener(AfterTextChangedHandler listener, int sourceId) {
        mListener = listener;
        mSourceId = sourceId;
    }

    @Override
    public void afterTextChanged(Editable callbackArg_0) {
        mListener.afterTextChanged(mSourceId, callbackArg_0);
    }

    public interface AfterTextChangedHandler {
        void afterTextChanged(int sourceId, Editable callbackArg_0);
    }
}
