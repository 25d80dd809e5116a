/*
 * classes and args are parallel lists that addPage grows together, so index i of each describes
 * page i. getItem builds a new fragment from that class name and Bundle whenever the pager asks
 * for one, and the page count is the list size.
 */
package com.zennolin.ecar.android.ui.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The pages of the add-car steps, in the order they are added.
 */
public class CarFragmentAdapter extends FragmentPagerAdapter {
	private Context context;
	private List<Class<?>> classes = new ArrayList<Class<?>>();
	private List<Bundle> args = new ArrayList<Bundle>();

	public CarFragmentAdapter(FragmentManager fm, Context context) {
		super(fm);
		this.context = context;
	}

	public void addPage(String tag, Class<?> cls, Bundle arg) {
		classes.add(cls);
		args.add(arg);
		// Tells the pager that the count changed; without it the new page would not appear.
		notifyDataSetChanged();
	}

	@Override
	public Fragment getItem(int position) {
		return Fragment.instantiate(context, classes.get(position).getName(), args.get(position));
	}

	@Override
	public int getCount() {
		return classes.size();
	}
}
