/*
 * Adds page titles to the package pager, returning each position's category name with the same
 * modulo wrap getItem uses.
 */
package br.com.melvovo.android.data.adapter;

import android.content.Context;
import android.support.v4.app.FragmentManager;

public class PackageTitleFragmentAdapter extends PackageFragmentAdapter {
	

	public PackageTitleFragmentAdapter(FragmentManager fragmentManager,
			Context context) {
		super(fragmentManager, context);
	}

	@Override
	public String getPageTitle(int position) {
		return CONTENT[position % CONTENT.length];
	}
}
