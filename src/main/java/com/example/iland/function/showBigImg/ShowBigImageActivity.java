/*
 * Shows a full-screen pager of images given as URL strings. On first launch it reads the
 * "ShowBigImg" array from the intent and starts at page 0. After the activity is recreated, the
 * array and index come back from the saved state instead. initEvent builds one fragment per URL,
 * hands the list to the adapter and selects the stored index. onSaveInstanceState writes both
 * values back so the same pages can be rebuilt.
 */
package com.example.iland.function.showBigImg;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.Window;

import com.example.iland.R;
import com.example.iland.common.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 查看大图Activity
 * 
 * 
 */

public class ShowBigImageActivity extends BaseActivity {
	private HackyViewPager mHackyShowBigImage;
	private Context mContext;
	private String[] mStrImage;
	private ShowBigImageFragment mShowBigImageFragment;
	private int mShowCount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must be called before setContentView. Requesting a window feature after the content
		// is set throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_show_big_image);
		// Saved state takes precedence over the intent, so a recreated screen keeps its images
		// even though the intent is unchanged.
		if (savedInstanceState != null) {
			mStrImage = savedInstanceState.getStringArray("StrImage");
			mShowCount = savedInstanceState.getInt("ShowCount");
		} else {
			mStrImage = getIntent().getStringArrayExtra("ShowBigImg");
			mShowCount = 0;
		}
		mContext = this;

		initView();
		initEvent();
	}

	private void initView() {
		mHackyShowBigImage = (HackyViewPager) findViewById(R.id.hacky_show_big_image);

	}

	private void initEvent() {
		List<ShowBigImageFragment> fragmentList = null;
		if (mStrImage != null) {
			fragmentList = new ArrayList<ShowBigImageFragment>();
			for (int i = 0; i < mStrImage.length; i++) {
				// Each fragment also keeps its URL in its arguments, so a page the system
				// recreates can still find its image.
				ShowBigImageFragment bigImgFrg = new ShowBigImageFragment(
						mContext, mStrImage[i]);
				fragmentList.add(bigImgFrg);
			}
		}

		MyFragmentPagerAdapter fragmentPagerAdapter = new MyFragmentPagerAdapter(mContext,
				getSupportFragmentManager(), fragmentList);
		mHackyShowBigImage.setAdapter(fragmentPagerAdapter);
		// The index is 0 on first launch and the saved value after recreation.
		mHackyShowBigImage.setCurrentItem(mShowCount);
	}

	/**
	 * FragmentPagerAdapter keeps the fragments it has created in the FragmentManager. It calls
	 * getItem only for positions that have no fragment there yet.
	 */
	private class MyFragmentPagerAdapter extends FragmentPagerAdapter {
		private List<ShowBigImageFragment> arrayList;

		public MyFragmentPagerAdapter(Context context, FragmentManager fm,
				List<ShowBigImageFragment> fragmentList) {
			super(fm);
			arrayList = fragmentList;
		}

		public MyFragmentPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return arrayList.get(position);
		}

		/**
		 * 返回的是ViewPager的itme项个数
		 */
		@Override
		public int getCount() {
			// The number of pages equals the number of URLs given.
			return arrayList.size();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The keys match the ones onCreate reads back when savedInstanceState is non-null.
		outState.putStringArray("StrImage", mStrImage);
		outState.putInt("ShowCount", mShowCount);
	}
}
