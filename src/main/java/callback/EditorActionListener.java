package callback;

import android.view.KeyEvent;
import android.widget.TextView;

/**
 * Editor action listener written for a binding: hands the action to the binding with the id of the
 * view's listener and returns whether the binding consumed it.
 */
public final class EditorActionListener implements TextView.OnEditorActionListener {
    final EditorActionHandler mListener;
    final int mSourceId;

    public EditorActionListener(EditorActionHandler listener, int sourceId) {
        mListener = listener;
        mSourceId = sourceId;
    }

    @Override
    public final boolean onEditorAction(TextView callbackArg_0, int callbackArg_1, KeyEvent callbackArg_2) {
        return mListener.onEditorAction(mSourceId, callbackArg_0, callbackArg_1, callbackArg_2);
    }

    public interface EditorActionHandler {
        boolean onEditorAction(int sourceId, TextView callbackArg_0, int callbackArg_1, KeyEvent callbackArg_2);
    }
}
