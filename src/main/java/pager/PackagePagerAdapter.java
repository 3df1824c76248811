package pager;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import app.packages.PackageListFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * One PackageListFragment per page, in the order they were added. Page titles come from the
 * fragments, so TabLayout.setupWithViewPager builds the tabs from them.
 */
public class PackagePagerAdapter extends FragmentPagerAdapter
{
    public final List<PackageListFragment> fragments = new ArrayList<>();

    /**
     * The page whose list was last asked to show itself.
     */
    public PackageListFragment shownFragment;

    public PackagePagerAdapter(FragmentManager fragmentManager)
    {
        super(fragmentManager);
    }

    public void addFragment(PackageListFragment fragment)
    {
        fragments.add(fragment);
    }

    @NonNull
    @Override
    public Fragment getItem(int position)
    {
        return fragments.get(position);
    }

    @Override
    public int getCount()
    {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position)
    {
        return fragments.get(position).getTitle();
    }

    /**
     * The current page loads its list when it is outdated. The pager calls this on every layout
     * pass, so a page is asked once per selection, as soon as its list and handler exist.
     */
    @Override
    public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object)
    {
        super.setPrimaryItem(container, position, object);

        PackageListFragment fragment = (PackageListFragment) object;
        if ((fragment != shownFragment) && (fragment.refreshHandler != null))
        {
            shownFragment = fragment;
            fragment.updateDisplay(false);
        }
    }

    /**
     * Leaving a tab cancels its running request and marks its list outdated, so it loads again when
     * the tab is selected.
     */
    public void onTabDeselected(int position)
    {
        PackageListFragment fragment = fragments.get(position);
        fragment.cancelRefresh();
        if (fragment.adapter != null) fragment.adapter.setOutdated(true);
    }

    /**
     * Reloads every list from the server.
     */
    public void refresh()
    {
        for (PackageListFragment fragment : fragments)
            fragment.updateDisplay(true);
    }
}
