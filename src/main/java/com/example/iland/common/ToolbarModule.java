/*
 * Binds a shared app-bar layout and routes its clicks. The layout holds a back area, a title, an
 * operation area, a publish label and a network tip. Each constructor first looks the views up,
 * either from an Activity or from a given view, and then registers this object as the click
 * listener on the back, operation and publish views. A click on back finishes the stored Activity,
 * a click on the operation area opens MainActivity's drawer, and a click on publish reports
 * TOOLBAR_PUBLISH to the custom listener.
 */
package com.example.iland.common;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.iland.R;
import com.example.iland.function.main.MainActivity;

public class ToolbarModule implements View.OnClickListener {
	/**
	 * Code handed to OnCustomClickListener when the publish view is clicked.
	 */
	public static final int TOOLBAR_PUBLISH = 11;
	private LinearLayout mLinearBack;
	private TextView mTxtvTitle;
	private LinearLayout mLinearOperation;
	private TextView mPublish;
	private TextView mNetError;
	private Context mContext;
	private OnCustomClickListener mOnCustomClickListener;
	public ToolbarModule(Context context){
		mContext = context;
		initView(context);
		initEvent();
	}
	/**
	 * Views come from customView and no context is kept, so a back click on a toolbar built this
	 * way finishes nothing.
	 */
	public ToolbarModule(View customView){
		initView(customView);
		initEvent();
	}
	public ToolbarModule(Context context,View customView){
		mContext = context;
		initView(customView);
		initEvent();
	}
	public ToolbarModule(Context context, OnCustomClickListener customClick){
		mContext = context;
		mOnCustomClickListener = customClick;
		initView(context);
		initEvent();
	}
	/**
	 * The context is cast to Activity without a check, so it must be an Activity whose current
	 * layout contains these ids.
	 */
	private void initView(Context context){
		mLinearBack = (LinearLayout) ((Activity) context).findViewById(R.id.linear_action_back);
		mTxtvTitle = (TextView) ((Activity) context).findViewById(R.id.txtv_action_title);
		mLinearOperation = (LinearLayout) ((Activity) context).findViewById(R.id.linear_action_operation);
		mPublish = (TextView)((Activity)context).findViewById(R.id.toolbar_publish);
		mNetError = (TextView)((Activity)context).findViewById(R.id.tv_net_tips_app_bar);
	}
	private void initView(View customView){
		mLinearBack = (LinearLayout) customView.findViewById(R.id.linear_action_back);
		mTxtvTitle = (TextView) customView.findViewById(R.id.txtv_action_title);
		mLinearOperation = (LinearLayout) customView.findViewById(R.id.linear_action_operation);
		mPublish = (TextView)customView.findViewById(R.id.toolbar_publish);
		mNetError = (TextView)customView.findViewById(R.id.tv_net_tips_app_bar);
	}
	private void initEvent(){
		mLinearBack.setOnClickListener(this);
		mPublish.setOnClickListener(this);
		mLinearOperation.setOnClickListener(this);
	}
	/**
	 * Publish and the operation area share one slot: showing one hides the other.
	 */
	public void showPublish(boolean isShow){
		if(isShow){
			mLinearOperation.setVisibility(View.GONE);
			mPublish.setVisibility(View.VISIBLE);
		}else{
			mLinearOperation.setVisibility(View.VISIBLE);
			mPublish.setVisibility(View.GONE);
		}
	}
	public void setTitle(String title){
		mTxtvTitle.setText(title);
	}
	public void hideOperation(){
		mLinearOperation.setVisibility(View.GONE);
	}
	public void showBack(boolean isShow){
		if(isShow){
			mLinearBack.setVisibility(View.VISIBLE);
		}else{
			mLinearBack.setVisibility(View.GONE);	
		}
	}
	/**
	 * Showing always resets the text to the fixed message; hiding leaves the last text in place.
	 */
	public void setNetError(boolean isError){
		if(isError){
			mNetError.setText("当前网络不可用");
			mNetError.setVisibility(View.VISIBLE);
		}else{
			mNetError.setVisibility(View.GONE);
		}
	}
	/**
	 * Matches by identity against the bound views, so only the three views registered in initEvent
	 * reach a branch.
	 */
	@Override
	public void onClick(View view) {
		if(view == mLinearBack){
			if (mContext!=null) {
				((Activity)mContext).finish();
			} 
		}else if(view == mLinearOperation){
			((MainActivity)mContext).popDrawer();
		}else if(view == mPublish){
			mOnCustomClickListener.onCustomClick(TOOLBAR_PUBLISH);
		}
	}
	/**
	 * Callback for toolbar actions that the owning screen handles itself; the int is a code such
	 * as TOOLBAR_PUBLISH, not a view id.
	 */
	public interface OnCustomClickListener{
		public void onCustomClick(int view);
	}
}
