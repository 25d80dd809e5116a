/*
 * Hosts three tabs in one content container and swaps them with fragment transactions driven by
 * the bottom radio group.
 */
package com.valnovia.mainfragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.Window;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.zennolin.ecar.android.R;

/**
 * Main screen: the home (AFragment), discovery (BFragment) and me (CFragment) tabs, switched by the
 * radio buttons at the bottom. Home is shown first.
 */
public class ecarMainActivity extends FragmentActivity implements RadioGroup.OnCheckedChangeListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature has to run before setContentView or the platform throws, so it
		// comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ecar_main);
		RadioGroup tabs = (RadioGroup) findViewById(R.id.ecar_main_tabs);
		// Registered before the home button is checked, so that check fires onCheckedChanged and
		// loads the first fragment.
		tabs.setOnCheckedChangeListener(this);
		((RadioButton) findViewById(R.id.ecar_main_home)).setChecked(true);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Any id other than disc or me falls back to home; a new fragment is built on every
		// switch, so a tab's state is not kept.
		Fragment tab = checkedId == R.id.ecar_main_disc ? new BFragment()
				: checkedId == R.id.ecar_main_me ? new CFragment() : new AFragment();
		// replace removes the previous tab, and no back-stack entry is added, so Back does not
		// step through tabs.
		getSupportFragmentManager().beginTransaction().replace(R.id.ecar_main_content, tab).commit();
	}
}
