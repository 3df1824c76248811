package tabs;

import android.content.Intent;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

/**
 * Base of the fragments shown as tab pages. A result that comes back to the page is handed on to
 * handleReturnResult after the fragment's own onActivityResult has seen it.
 */
public abstract class TabFragment extends Fragment
{
    public abstract void handleReturnResult(int requestCode, int resultCode, @Nullable Intent data);

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        handleReturnResult(requestCode, resultCode, data);
    }
}
