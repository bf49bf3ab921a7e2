package com.quabenex.blurbackground;

import android.app.Activity;
import android.app.Fragment;

/**
 * A fragment of MainActivity; mainActivity is the activity that it is attached to.
 */
public class BaseFragment extends Fragment {
	protected MainActivity mainActivity;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Throws ClassCastException when attached to any activity other than MainActivity.
		mainActivity = (MainActivity) activity;
	}
}
