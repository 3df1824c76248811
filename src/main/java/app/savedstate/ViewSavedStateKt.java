/*
 * Stores the owner as the view's tag under the saved-state owner id; passing null clears that tag.
 */
package app.savedstate;

import android.view.View;

import androidx.savedstate.R;

import checks.NullChecks;

public abstract class ViewSavedStateKt {
    public static final void setViewTreeSavedStateRegistryOwner(View view, StateRegistryOwner owner) {
        NullChecks.checkParameterNotNull(view, "<this>");
        view.setTag(R.id.view_tree_saved_state_registry_owner, owner);
    }
}
