package com.example.iland.function.showBigImg;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.example.iland.R;
import com.example.iland.common.ImageLoadHelper;

/**
 * One pager page showing a single image. A tap closes the hosting screen and a long press asks
 * about downloading.
 */
public class ShowBigImageFragment extends Fragment {
	private ImageView mPhotoView;
	private String mImageUrl;
	private Context mContext;

	/**
	 * For the system, which recreates the page after a rotation or a process restore; the image URL
	 * comes back from the arguments.
	 */
	public ShowBigImageFragment() {
	}

	/**
	 * The URL is kept in the arguments, so a recreated page shows it too. Once the view is made, the
	 * context is the hosting activity, which a tap finishes.
	 */
	public ShowBigImageFragment(Context context, String imageUrl) {
		this.mContext = context;
		this.mImageUrl = imageUrl;
		Bundle args = new Bundle();
		args.putString("ImageUrl", imageUrl);
		setArguments(args);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_show_big_image,
				container, false);
		mPhotoView = (ImageView) view.findViewById(R.id.photo_show_big);
		// A recreated page has only its arguments: the hosting activity is the context.
		mContext = getActivity();
		mImageUrl = getArguments().getString("ImageUrl");
		// Runs on every view creation, so the image is reloaded and the listeners are attached to
		// the new view.
		initEvent();
		return view;
	}

	private void initEvent() {
		ImageLoadHelper.showUserIcon(mContext, mImageUrl, mPhotoView);
		mPhotoView.setOnClickListener(new View.OnClickListener() { // 点击
					@Override
					public void onClick(View view) {
						((Activity) mContext).finish();
					}
				});

		mPhotoView.setOnLongClickListener(new View.OnLongClickListener() { // 长按
					@Override
					public boolean onLongClick(View v) {
						AlertDialog.Builder downLoadDialog = new AlertDialog.Builder(
								mContext);
						downLoadDialog.setTitle("下载");
						downLoadDialog.setMessage("您是否要下载图片？");
						downLoadDialog.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								});
						downLoadDialog.setPositiveButton("下载",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
										Toast.makeText(mContext, "下载图片",
												Toast.LENGTH_SHORT).show();
									}
								});
						downLoadDialog.create();
						downLoadDialog.show();
						// True consumes the long press, so releasing does not also fire the tap
						// listener and close the screen.
						return true;
					}
				});
	}
}
