/*
 * Inflates fragment_test without attaching it to the container, leaving that to the fragment
 * manager; it keeps no state and handles no events.
 */
package com.example.iland.function.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.example.iland.R;

/** 特殊场景下代替消息页面显示的Fragment */
public class TestFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_test, container, false);
	}
}
