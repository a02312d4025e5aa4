/*
 * Holds the intent keys and constants for the image viewer, plus a builder that launches it.
 * Calling build() runs the private constructor, which packs the mode, position, description string
 * and path list into a Bundle. It then starts ImgDisplayActivity for a result with request code
 * 10607, so the outcome arrives in the caller's own onActivityResult.
 */
package com.example.iland.function.imgdisplay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class ImgDisplayConfig {
	public static final int DEFAULT_ERROR = -1;
	public static final int DEFAULT_POSITION = 0;         // 默认显示第0张图片
	public static final int DEFAULT_COUNT = 0;
	
	public static final int MODE_SINGLE_ONE = 0;
	public static final int MODE_SINGLE_MORE = 1;
	public static final int CODE_IMG_DISPLAY = 10607;    // 请求码
	public static final String IMG_DISPLAY_BUNDLE = "img_display_bundle";
	public static final String INTENT_IMG_FROM_GALLERY = "intent_img_from_gallery";
	public static final String INTENT_IMG_FROM_SERVICE = "intent_img_from_service";
	public static final String INTENT_IMG_DISPLAY_MODE = "intent_img_display_mode";
	public static final String INTENT_IMG_DISPLAY_POSITION = "intent_img_display_position";
	public static final String INTENT_IMG_DISPLAY_IMG_LIST = "intent_img_display_img_list";
	public static final String IMG_CONTENT = "img_content";   // 使用Bundle传递的介绍内容
	public static final String IMG_CONTENT_LIST = "img_content_list";  // 使用Bundle传递的描述列表
	public static final String IMG_DISPLAY_MODE = "img_display_mode";
	public static final String IMG_DISPLAY_POSITION = "img_display_position";
	private int mMode = DEFAULT_ERROR;
	private int mPosition = DEFAULT_ERROR;
	private List<String> mContentList = new ArrayList<String>();
	private String mContent = "";
	
	private ImgDisplayConfig(Activity context, Builder builder){
		mMode = builder.mode;
		mPosition = builder.position;
		mContentList = builder.contentList;
		mContent = builder.content;
		
		// The values become the intent's own extras, under the keys ImgDisplayActivity reads.
		Bundle bundle = new Bundle();
		bundle.putInt(INTENT_IMG_DISPLAY_MODE, mMode);
		bundle.putInt(INTENT_IMG_DISPLAY_POSITION, mPosition);
		bundle.putString(IMG_CONTENT, mContent);
		// The path list goes under the key that ImgDisplayActivity reads as its image list, and it
		// must be an ArrayList at runtime because of this cast.
		bundle.putStringArrayList(INTENT_IMG_DISPLAY_IMG_LIST, (ArrayList<String>) mContentList);
		startImgDisplay(context, bundle);
	}
	
	public static class Builder{
		private Activity context;
		/**
		 * Mode and position start at -1; if mode() or position() is never called, -1 is the value
		 * sent in the extras.
		 */
		private int mode = DEFAULT_ERROR;                   // 显示模式
		private int position = DEFAULT_ERROR;   // 需要显示的图片位置
		private List<String> contentList = new ArrayList<String>();    // 描述列表
		private String content;                                 // 描述字符串
		
		public Builder(Activity context){
			if (context == null) {
				throw new IllegalArgumentException("A non-null Context must be provided");
			}
			this.context = context;
		}
		
		
		/**
		 * Only the value -1 is rejected; any other number is accepted as a mode.
		 */
		public Builder mode(int mode) {
			this.mode = mode; // 显示模式
			if (this.mode == DEFAULT_ERROR) {
				throw new IllegalArgumentException("A non-null Mode must be provided");
			}
			return this;
		}
		
		/**
		 * A null list is replaced by an empty one, so this setter never leaves a null list for the
		 * bundle.
		 */
		public Builder content(List<String> contentList){
			this.contentList = contentList; // 描述列表

			if (this.contentList == null) {
				this.contentList = new ArrayList<String>();
			}
			return this;
		}
		
		/**
		 * Null becomes an empty string; if this setter is never called, content stays null.
		 */
		public Builder content(String content){
			this.content = content; // 描述字符串

			if (this.content == null) {
				this.content = "";
			}
			return this;
		}

		/**
		 * -1 is mapped to DEFAULT_POSITION, so position(-1) opens the first image.
		 */
		public Builder position(int position){
			this.position = position; // 默认显示第position张图片

			if (this.position == DEFAULT_ERROR) {
				this.position = DEFAULT_POSITION;
			}
			return this;
		}
		
		public ImgDisplayConfig build() {
			return new ImgDisplayConfig(context, this);
		}
	}
	
	private void startImgDisplay(Activity context, Bundle bundle) {
		Intent intent = new Intent();
		intent.putExtras(bundle);
		intent.setClass(context, ImgDisplayActivity.class);
		context.startActivityForResult(intent, CODE_IMG_DISPLAY);
	}
}
