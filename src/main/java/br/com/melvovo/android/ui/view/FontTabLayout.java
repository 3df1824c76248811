/*
 * After each tab selection, reapplies the app font to the selected tab's text. It walks
 * TabLayout's own view tree: child 0 is taken as the tab strip, and the strip's child at the tab's
 * position as that tab's view.
 */
package br.com.melvovo.android.ui.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import br.com.melvovo.android.R;

import androidx.core.content.res.ResourcesCompat;

import com.google.android.material.tabs.TabLayout;

/**
 * Tab bar that applies the app font to the text views inside each tab.
 */
public final class FontTabLayout extends TabLayout {

    public FontTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void selectTab(Tab tab, boolean updateIndicator) {
        super.selectTab(tab, updateIndicator);

        // The font resource is loaded on every selection. If getFont returns null, Typeface.create
        // falls back to the default family.
        Typeface typeface = Typeface.create(ResourcesCompat.getFont(getContext(), R.font.lato_gain_regular), Typeface.NORMAL);

        // The casts depend on TabLayout's internal layout; a different first child throws
        // ClassCastException.
        ViewGroup slidingTabStrip = (ViewGroup) getChildAt(0);
        ViewGroup tabView = (ViewGroup) slidingTabStrip.getChildAt(tab.getPosition());
        int tabChildCount = tabView.getChildCount();

        // Only this tab's direct TextView children are restyled; nested or other tabs' views are
        // left as they were.
        for (int i = 0; i < tabChildCount; i++) {
            View tabViewChild = tabView.getChildAt(i);
            if (tabViewChild instanceof TextView) {
                ((TextView) tabViewChild).setTypeface(typeface, Typeface.NORMAL);
            }
        }
    }
}
