/*
 * Supplies the pager pages for three package categories, using a grid fragment on large screens in
 * landscape or on extra-large screens and a list fragment otherwise. The screen flags are read
 * once in the constructor, so one adapter instance keeps one layout choice. setPrimaryItem keeps
 * the current page as a ListPositionCallback so scrollToTop can forward to it, and calls trackView
 * when a list page becomes current.
 */
package br.com.melvovo.android.data.adapter;

import android.content.Context;
import android.content.res.Configuration;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import br.com.melvovo.android.R;
import br.com.melvovo.android.fragments.PackagesFragment;
import br.com.melvovo.android.fragments.PackagesGridFragment;

public class PackageFragmentAdapter extends FragmentPagerAdapter {
	public static final int PACKAGE_DELIVERED = 0;
	public static final int PACKAGE_PENDING = 1;
	public static final int PACKAGE_ARCHIVED = 2;

	protected static final String[] CONTENT = new String[] { "Entregues",
			"Pendentes", "Arquivados" };

	/**
	 * Parallel to CONTENT by index; getItem takes both modulo their length, so position 4 yields
	 * "Pendentes" with PACKAGE_PENDING.
	 */
	private static final int[] TYPE = new int[] { PACKAGE_DELIVERED,
			PACKAGE_PENDING, PACKAGE_ARCHIVED };

	private int mCount = CONTENT.length;
	private int lastItem = -1;

	boolean is_large = false;
	boolean is_extra_large = false;

	boolean is_landscape;
	PackageCursorAdapter.ListPositionCallback currentItem = null;
	Context context;

	public PackageFragmentAdapter(FragmentManager fm, Context context) {
		super(fm);
		this.context = context;
		is_large = context.getResources().getBoolean(R.bool.large_layout);
		is_extra_large = context.getResources().getBoolean(
				R.bool.extra_large_layout);
		is_landscape = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}

	@Override
	public Fragment getItem(int position) {
		return (is_large && is_landscape) || is_extra_large ? PackagesGridFragment
				.newInstance(CONTENT[position % CONTENT.length],
						TYPE[position % TYPE.length]) : PackagesFragment
				.newInstance(CONTENT[position % CONTENT.length],
						TYPE[position % TYPE.length]);
	}

	@Override
	public int getCount() {
		return mCount;
	}

	public void setCount(int count) {
		// Counts from 1 to 10 are accepted, anything else is ignored; above 3 the categories
		// repeat through the modulo in getItem.
		if (count > 0 && count <= 10) {
			mCount = count;
			notifyDataSetChanged();
		}
	}

	@Override
	public float getPageWidth(int position) {

		return 1f;
	}

	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		super.setPrimaryItem(container, position, object);

		// setPrimaryItem runs repeatedly for the same page, so lastItem limits trackView to real
		// page changes.
		if (lastItem != position && object instanceof PackagesFragment) {
			((PackagesFragment) object).trackView();
		}

		lastItem = position;
		// The page object is cast directly, so every fragment returned by getItem must implement
		// ListPositionCallback or a ClassCastException is thrown.
		currentItem = (PackageCursorAdapter.ListPositionCallback) object;	
	} 
	

	  /**
	   * FragmentPagerAdapter finds existing fragments by a tag built from this id, so the offset
	   * keeps a saved list fragment from being reused when the grid layout is chosen.
	   */
	  @Override 
	  public long getItemId(int position) { 
	    // grid layouts get ids distinct from the list layout ones
		  return (is_large && is_landscape) || is_extra_large ? position +
		          1000000 : position;  
		 
	  }  
	  
	  /**
	   * Does nothing until setPrimaryItem has recorded a current page.
	   */
	  public void scrollToTop(){
		  if(currentItem != null)
			  currentItem.scrollToTop();
	  }
}
