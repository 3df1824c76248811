package callback;

import android.view.View;

/**
 * Focus listener written for a binding: hands the focus change to the binding with the id of the
 * view's listener.
 */
public final class FocusChangeListener implements View.OnFocusChangeListener {
    final FocusChangeHandler mListener;
    final int mSourceId;

    public FocusChangeListener(FocusChangeHandler listener, int sourceId) {
        mListener = listener;
        mSourceId = sourceId;
    }

    @Override
    public final void onFocusChange(View callbackArg_0, boolean callbackArg_1) {
        mListener.onFocusChange(mSourceId, callbackArg_0, callbackArg_1);
    }

    public interface FocusChangeHandler {
        void onFocusChange(int sourceId, View callbackArg_0, boolean callbackArg_1);
    }
}
