/*
 * Introduction pager that marks the first run as done and shows three images in a ViewPager linked
 * to a circle indicator. The last page shows a button that opens the screen chosen by the
 * JUMP_TYPE extra and finishes this activity: radar with FromType 1, main, or login error. A
 * missing or unknown jump type leaves the button doing nothing.
 */
package com.example.iland.function.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.example.iland.R;
import com.example.iland.common.BaseActivity;
import com.example.iland.function.imgdisplay.DynamicPagerAdapter;
import com.example.iland.function.login.LoginErrorActivity;
import com.example.iland.function.radar.RadarActivity;
import com.example.iland.util.ImageUtil;
import com.example.iland.util.SharePreferenceUtils;
import com.example.iland.widget.CircleIndicator;

public class IntroduceActivity extends BaseActivity {
	
	public static final int TO_MAIN_ACTIVITY = 0;
	public static final int TO_RADAR_ACTIVITY = 1;
	public static final int TO_ERROR_ACTIVITY = 2;

	private CircleIndicator mCircleLoading;

	/**
	 * Stays -1 when the intent lacks the extra, and -1 matches none of the three constants.
	 */
	public int mJumpType = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_introduce);

		mJumpType = getIntent().getIntExtra("JUMP_TYPE", -1);

		// The flag is cleared as soon as the screen opens, so leaving before the last page still
		// counts as having seen the introduction.
		SharePreferenceUtils.put(this, "IS_FIRST_RUN", false);

		ViewPager viewpager = (ViewPager) findViewById(R.id.viewpager_introduce);
		// The activity itself is passed as context because the button handler casts it to Activity
		// to call finish.
		viewpager.setAdapter(new IntroducePagerAdapter(this, mJumpType));

		mCircleLoading = (CircleIndicator) findViewById(R.id.circle_loading);
		mCircleLoading.setViewPager(viewpager);
	}

	public static class IntroducePagerAdapter extends DynamicPagerAdapter {
		int jumpType = -1;
		/**
		 * Page count and order follow this array; getCount returns its length, so positions run 0
		 * to 2.
		 */
		int[] imgs = { R.drawable.introduce_first, R.drawable.introduce_second,
				R.drawable.introduce_third, };
		Context context;

		public IntroducePagerAdapter(Context context, int jumpType) {
			this.context = context;
			this.jumpType = jumpType;
		}

		@Override
		public View getView(ViewGroup container, int position) {

			View view = LayoutInflater.from(container.getContext()).inflate(
					R.layout.item_introduce, null);

			ImageView imgv = (ImageView) view.findViewById(R.id.item_intr_imgv);
			// The position indexes imgs directly, which stays in range because the pager asks only
			// for positions below getCount.
			imgv.setImageBitmap(ImageUtil.readBitMap(context, imgs[position]));

			final Button btn = (Button) view.findViewById(R.id.item_intr_btn);
			btn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// 跳转到相应的activity
					if (jumpType == TO_RADAR_ACTIVITY) {
						Intent intent = new Intent(context,
								RadarActivity.class);
						intent.putExtra("FromType", 1);
						context.startActivity(intent);

						((Activity) context).finish();
					} else if (jumpType == TO_MAIN_ACTIVITY) {
						Intent intent = new Intent(context,
								MainActivity.class);
						context.startActivity(intent);

						((Activity) context).finish();
					} else if (jumpType == TO_ERROR_ACTIVITY) {
						Intent intent = new Intent(context,
								LoginErrorActivity.class);
						context.startActivity(intent);

						((Activity) context).finish();
					}
				}
			});

			// With three images only position 2 shows the button; the other pages hide it with
			// GONE so it takes no space.
			if (position == imgs.length - 1) {
				btn.setVisibility(View.VISIBLE);
			} else {
				btn.setVisibility(View.GONE);
			}

			return view;
		}

		@Override
		public int getCount() {
			return imgs.length;
		}

	}
}
