/*
 * Scroll behavior for a view under an AppBarLayout in a CoordinatorLayout that also hides and
 * shows FloatingActionButtons. layoutDependsOn makes every FloatingActionButton a dependency of
 * the scrolling child. onStartNestedScroll accepts every vertical scroll. onNestedScroll then
 * walks the child's dependencies and hides or shows each button by the sign of the consumed
 * vertical distance.
 */
package br.com.melvovo.android.base.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.List;

public class FABAwareScrollingViewBehavior extends AppBarLayout.ScrollingViewBehavior {

    /**
     * This two-argument constructor lets the behavior be declared by class name in a layout
     * attribute.
     */
    public FABAwareScrollingViewBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, View child, View directTargetChild, View target, int axes, int type) {
        // Returning true for the vertical axis means onNestedScroll below is called for every
        // vertical scroll, even where the parent behavior alone would decline it.
        return axes == ViewCompat.SCROLL_AXIS_VERTICAL || super.onStartNestedScroll(coordinatorLayout, child, directTargetChild, target, axes, type);
    }

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, View child, View dependency) {
        // Declaring each FloatingActionButton a dependency is what puts it in
        // coordinatorLayout.getDependencies(child), the list onNestedScroll walks. Without this,
        // no button would be found.
        return super.layoutDependsOn(parent, child, dependency) || dependency instanceof FloatingActionButton;
    }

    @Override
    public void onNestedScroll(CoordinatorLayout coordinatorLayout, View child, View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int type) {
        // The super call runs first, so the app bar's own scroll handling still happens. A
        // dyConsumed of 0, such as a purely horizontal move, leaves the buttons as they are.
        super.onNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, type);

        // Hide dependent FABs on forward vertical scroll, show them again on backward scroll
        if (dyConsumed > 0) {
            List<View> dependencies = coordinatorLayout.getDependencies(child);
            for (View view : dependencies) {
                // Non-FAB dependencies, such as the AppBarLayout the super behavior depends on,
                // are passed over.
                if (view instanceof FloatingActionButton) {
                    ((FloatingActionButton) view).hide();
                }
            }
        } else if (dyConsumed < 0) {
            List<View> dependencies = coordinatorLayout.getDependencies(child);
            for (View view : dependencies) {
                if (view instanceof FloatingActionButton) {
                    ((FloatingActionButton) view).show();
                }
            }
        }
    }
}
