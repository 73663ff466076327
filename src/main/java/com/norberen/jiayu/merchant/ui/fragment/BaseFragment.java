/*
 * Sends each startActivity call from its subclass fragments through the host activity.
 */
package com.norberen.jiayu.merchant.ui.fragment;

import android.content.Intent;
import android.support.v4.app.Fragment;

public class BaseFragment extends Fragment {
	
	@Override
	public void startActivity(Intent intent) {
		getActivity().startActivity(intent);
	}



}
