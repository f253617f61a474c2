/*
 * Framework fragment base that keeps the host context from attach onward and starts activities by
 * class through an explicit intent.
 */
package com.talmetra.app.ui;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;

/**
 * Base of the older tab and list fragments (framework fragments, hosted by the older activities
 * and widget.sliding.FragmentPagerAdapter). mContext is the host, set when the fragment is
 * attached.
 */
public abstract class BaseFragment extends Fragment {

	public Context mContext;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// Stays null before the first attach, and nothing here clears it after detach.
		mContext = context;
	}

	public void startActivity(Class<?> activity) {
		Intent intent = new Intent(getActivity(), activity);
		startActivity(intent);
	}
}
