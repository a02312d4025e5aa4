/*
 * Shows a swipeable pager of image paths passed in the launching intent, with an "n/total" counter
 * and a delete button. initData reads the mode, start position and list from extras, and initView
 * hands the list to ImgDisplayAdapter. The delete dialog removes the current entry and re-sets the
 * adapter. In mode 3002 the list is also kept as two sub-lists, service paths first and then
 * gallery paths, and deletions keep them in step. Leaving through the back icon or the back key
 * returns all three lists with result code 3003.
 */
package com.example.iland.function.imgdisplay;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.iland.R;
import com.example.iland.common.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class ImgDisplayActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener{
	private ViewPager mViewPager;
	private TextView mImgNum;
	private ImgDisplayAdapter mAdapter;
	private ImageView mDelete;
	private ImageView mBack;
	/**
	 * Index of the page on screen; onPageSelected keeps it current, and deletion uses it to pick
	 * the entry to remove.
	 */
	private int mCurrItemId = 0;

	private int mMode;          // 显示模式
	private int mPosition;      // 显示图片位置：哪张图片(默认第一张图片)
	private List<String> mImgList = new ArrayList<String>();
	
	private AlertDialog mDeleteDialog;
	
	private List<String> mImgListFromGrallery = new ArrayList<String>();
	private List<String> mImgListFromService = new ArrayList<String>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_img_display);
		
		// 初始化数据
		initData();
		// 初始化视图
		initView();
		// 初始化监听器
		initEvent();
		// 初始化删除对话框
		initDeleteDialog();
		// 设置相关内容
		setData();
	}
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}
	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}
	@Override
	public void onPageSelected(int position) {
		mCurrItemId = position;
		setImgNum(mCurrItemId, mImgList.size());
	}
	
	@Override
	public void onClick(View view) {
		if(view == mDelete){
			mDeleteDialog.show();
		}else if(view == mViewPager){
			// 点击ViewPage
		}else if(view == mBack){
			// 点击返回键
			backResult();
		}
	}

	/**
	 * 初始化数据
	 */
	private void initData(){
		mMode = getIntent().getIntExtra(ImgDisplayConfig.INTENT_IMG_DISPLAY_MODE, 0);
		mPosition = getIntent().getIntExtra(ImgDisplayConfig.INTENT_IMG_DISPLAY_POSITION, ImgDisplayConfig.DEFAULT_POSITION);
		// The list extra replaces the empty default only when it is present, so a missing extra
		// leaves an empty list.
		if(getIntent().getStringArrayListExtra(ImgDisplayConfig.INTENT_IMG_DISPLAY_IMG_LIST) != null){
			mImgList = getIntent().getStringArrayListExtra(ImgDisplayConfig.INTENT_IMG_DISPLAY_IMG_LIST);
		}
		// 模式3002时，获取两个路径List
		if(mMode == 3002){
			// Both sub-lists are taken only if both extras exist; if either is missing, both stay
			// empty.
			if((getIntent().getStringArrayListExtra(ImgDisplayConfig.INTENT_IMG_FROM_GALLERY) != null)
					&&	(getIntent().getStringArrayListExtra(ImgDisplayConfig.INTENT_IMG_FROM_SERVICE) != null)
					){
				mImgListFromGrallery = getIntent().getStringArrayListExtra(ImgDisplayConfig.INTENT_IMG_FROM_GALLERY);
				mImgListFromService = getIntent().getStringArrayListExtra(ImgDisplayConfig.INTENT_IMG_FROM_SERVICE);
			}
		}
	}
	
	/**
	 * 初始化视图
	 */
	private void initView(){
		mDelete = (ImageView) findViewById(R.id.act_img_display_delete);
		mBack = (ImageView) findViewById(R.id.act_img_display_back);
		mImgNum = (TextView) findViewById(R.id.act_img_display_num);
		mViewPager = (ViewPager) findViewById(R.id.act_roll_viewpager);
		mAdapter = new ImgDisplayAdapter(this);
		mAdapter.setData(mImgList);
		mViewPager.setAdapter(mAdapter);
	}
	
	/**
	 * 初始化监听器
	 */
	private void initEvent(){
		mDelete.setOnClickListener(this);
		mViewPager.setOnPageChangeListener(this);
		mViewPager.setOnClickListener(this);
		mBack.setOnClickListener(this);
	}

	/**
	 * 初始化删除图片对话框
	 */
	private void initDeleteDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("提示");
		builder.setMessage("要删除这张照片吗?");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// 模式3002:对服务器得到的图片和相册得到的图片分别处理
				if(mMode == 3002){
					// The combined list holds service paths before gallery paths, so an index past
					// the service count maps into the gallery list. For example, with 2 service
					// and 3 gallery paths, deleting page 3 removes gallery entry 1.
					if(mCurrItemId < mImgListFromService.size()){
						mImgListFromService.remove(mCurrItemId);
					}else{
						mImgListFromGrallery.remove(mCurrItemId-mImgListFromService.size());
					}
				}
				mImgList.remove(mCurrItemId);
				// The adapter keeps its own copy, so both setData and re-setting the adapter are
				// needed for the pager to drop the removed page.
				mAdapter.setData(mImgList);
				mViewPager.setAdapter(mAdapter);
				// Stepping back one keeps the index inside the shorter list: deleting page 2 of 3
				// leaves index 1, shown as "2/2". Deleting page 0 keeps index 0, which is now the
				// next image.
				if(mCurrItemId > 0){
					mCurrItemId --;
					mViewPager.setCurrentItem(mCurrItemId);	
				}
				if(mImgList.size() == 0){
					// 如果图片已经删完,则回到上一步
					backResult();
				}
				setImgNum(mCurrItemId, mImgList.size());
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				mDeleteDialog.dismiss();
			}
		});
		mDeleteDialog = builder.create();
	}
	
	/**
	 * 设置图片序号并显示指定位置的图片
	 */
	private void setData(){
		if(mImgList != null){
			setImgNum(mCurrItemId, mImgList.size());
			mViewPager.setCurrentItem(mPosition);
		}
	}

	/**
	 * 设置图片位置、总数
	 */
	private void setImgNum(int current, int total){
		// The counter is one-based, so index 0 of 4 shows "1/4".
		mImgNum.setText(String.valueOf(current+1)+"/"+String.valueOf(total));
	}

	/**
	 * 返回父Activity结果
	 */
	private void backResult(){
		Intent intent = new Intent();
		intent.putStringArrayListExtra(ImgDisplayConfig.INTENT_IMG_DISPLAY_IMG_LIST, (ArrayList<String>)mImgList);
		intent.putStringArrayListExtra(ImgDisplayConfig.INTENT_IMG_FROM_GALLERY, (ArrayList<String>)mImgListFromGrallery);
		intent.putStringArrayListExtra(ImgDisplayConfig.INTENT_IMG_FROM_SERVICE, (ArrayList<String>)mImgListFromService);
		// The three lists go back under the same keys they arrived with, and the caller receives
		// 3003 as the result code in onActivityResult.
		setResult(3003, intent);
		finish();
	}
	
	/**
	 * 重写返回键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first event of a back press is handled (repeat count 0). It returns the same
		// three lists and code 3003 as backResult, and returns true so the default back handling
		// does not also run.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			// 返回键
			Intent intent = new Intent();
			intent.putStringArrayListExtra(ImgDisplayConfig.INTENT_IMG_DISPLAY_IMG_LIST, (ArrayList<String>)mImgList);
			intent.putStringArrayListExtra(ImgDisplayConfig.INTENT_IMG_FROM_GALLERY, (ArrayList<String>)mImgListFromGrallery);
			intent.putStringArrayListExtra(ImgDisplayConfig.INTENT_IMG_FROM_SERVICE, (ArrayList<String>)mImgListFromService);
			setResult(3003, intent);
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
