/*
 * Drives the first-level drawer menu of the main screen. Each row's touch listener gives press
 * feedback and, on release, acts by row position. Position 0 uploads the current web page as the
 * home page, 1 opens history, 2 pops a second-level menu beside the drawer, 3 opens the radar
 * screen, and 4 asks the handler to load the personal page URL. The context must be the
 * MainActivity, since the handlers cast it to close the drawer and to start activities for a
 * result. The home page is saved locally only after the server accepts the upload.
 */
package com.example.iland.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.example.iland.R;
import com.example.iland.common.CommonDefind;
import com.example.iland.common.UserConfig;
import com.example.iland.data.ConnectHelper;
import com.example.iland.data.ConnectResponseParser;
import com.example.iland.function.history.HistoryActivity;
import com.example.iland.function.main.MainActivity;
import com.example.iland.function.radar.RadarActivity;
import com.example.iland.function.web.WebFragment;
import com.example.iland.model.FirstMenu;
import com.example.iland.model.LocalSceneModel;
import com.example.iland.util.CommonUtil;

import java.util.ArrayList;

public class FirstMenuAdapter extends BaseAdapter implements PopupWindow.OnDismissListener {

	/**
	 * Menu entries in display order; the position-based actions and icons assume entries 0 to 4
	 * stay in this fixed order.
	 */
	private ArrayList<FirstMenu> mFirstList;
	private Context mContext;
	private LayoutInflater mInflater;
	private PopupWindow mPop;
	private ListView mListvSecondMenu;
	private SecondMenuAdapter mSecondMenuAdapter;
	private LinearLayout mFirstNagivation;
	/**
	 * Receives message 1003 with a URL string when row 4 is released; the same handler is also
	 * passed to the second-level menu.
	 */
	private Handler mHandler;
	private WebFragment mWebFragment;

	public FirstMenuAdapter(Context context,
			ArrayList<FirstMenu> firstMenuList,
			LinearLayout firstNavigationView, Handler handler,WebFragment webFragment) {
		this.mContext = context;
		this.mFirstList = firstMenuList;
		this.mFirstNagivation = firstNavigationView;
		this.mHandler = handler;
		this.mWebFragment = webFragment;
		mInflater = LayoutInflater.from(this.mContext);
	}

	@Override
	public int getCount() {
		return mFirstList.size();
	}

	@Override
	public Object getItem(int position) {
		if (mFirstList == null || position >= mFirstList.size()) {
			return null;
		} else {
			return mFirstList.get(position);
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.list_item_first_menu,
					parent, false);
			viewHolder = new ViewHolder(convertView);
			convertView.setTag(viewHolder);
		} else {
			if (convertView.getTag() instanceof ViewHolder) {
				viewHolder = (ViewHolder) convertView.getTag();
			}
		}
		if (viewHolder != null) {
			setItemImg(position, viewHolder.mImgViewItem, false);
			viewHolder.mTextViewItem.setText(mFirstList.get(position).getName());
			// Row 4 is hidden for users whose identity is common; it stays visible when no user
			// info is loaded.
			if( UserConfig.getInstance().getUserInfo() != null &&
				UserConfig.getInstance().getUserInfo().getUserIdentity() == CommonDefind.E_USER_IDENTITY.E_IDENTITY_COMMON &&
				position == 4
				){
				viewHolder.mLinearViewItem.setVisibility(View.GONE); // 设置个人主页：消失
			} else {
				viewHolder.mLinearViewItem.setVisibility(View.VISIBLE); // 设置个人主页：显示
			}
			// The touch listener is replaced on each bind, so its captured position and holder
			// match the row now shown.
			viewHolder.mLinearViewItem.setOnTouchListener(new onItemTouchListener(position, viewHolder));

		}
		return convertView;
	}

	static class ViewHolder {
		LinearLayout mLinearViewItem; // 当前语景
		ImageView mImgViewItem; // 图标文件
		TextView mTextViewItem; // 对应的图标文件名称

		public ViewHolder(View view) {
			mLinearViewItem = (LinearLayout) view
					.findViewById(R.id.linear_first_menu);
			mImgViewItem = (ImageView) view
					.findViewById(R.id.img_first_menu_item);
			mTextViewItem = (TextView) view
					.findViewById(R.id.txt_first_menu_item);
		}
	}

	private class onItemTouchListener implements View.OnTouchListener {
		private int mPosition;
		private ViewHolder mViewHolder;

		public onItemTouchListener(int position, ViewHolder viewHolder) {
			mPosition = position;
			mViewHolder = viewHolder;
		}

		/**
		 * Returns true for every event, so the row consumes the whole gesture, no click listener
		 * fires, and actions run on ACTION_UP only. A cancelled gesture restores the normal look
		 * without acting.
		 */
		@Override
		public boolean onTouch(View view, MotionEvent event) {
			switch (view.getId()) {
			case R.id.linear_first_menu:
				switch(event.getAction()){
				case MotionEvent.ACTION_DOWN:
				    mViewHolder.mLinearViewItem
						.setBackgroundColor(Color.WHITE);
				    mViewHolder.mTextViewItem.setTextColor(Color.BLACK);
					setItemImg(mPosition, mViewHolder.mImgViewItem, true);
					break;
				case MotionEvent.ACTION_UP:
					mViewHolder.mLinearViewItem
					    .setBackgroundColor(Color.TRANSPARENT);
					mViewHolder.mTextViewItem.setTextColor(0xFFEDEDED);
					setItemImg(mPosition, mViewHolder.mImgViewItem, false);
					switch (mPosition) {
					case 0:
						Log.e("设置为主页", "设置为主页");
					                   
						// getHomePage returns an empty string for pages that cannot become the
						// home page, so only a non-empty link is uploaded. The drawer closes
						// either way.
						String currentURL = mWebFragment.getCurrentURL();
						String strSceneLink = CommonUtil.getHomePage(currentURL); // 当前页面链接
						
						if(!"".equals(strSceneLink)){ // 判断是否是插件页面
							//上传设置
							setHomePage(strSceneLink);
							Log.e("设置主页",mWebFragment.getCurrentURL()+ "=============>");
						}else{
							Toast.makeText(mContext, "当前页面不能设置为首页", Toast.LENGTH_SHORT).show();
						}
						((MainActivity)mContext).closeDrawer();
						break;
					case 1: // 历史
						Log.e("跳转到历史", "跳转到历史");
						Intent intent = new Intent(mContext, HistoryActivity.class);
						((Activity) mContext).startActivityForResult(intent, 1008);
						((MainActivity)mContext).closeDrawer();
						break;
					case 2:
						popSecondDrawer(mPosition);
						break;
					case 3: //添加
						Intent it_radar = new Intent(mContext, RadarActivity.class);
						((Activity) mContext).startActivityForResult(it_radar, 1004);
						((MainActivity)mContext).closeDrawer();
						break;
					case 4: //设置个人主页
					{
					    Message msg = new Message();		
					    msg.what = 1003;
					    // The host comes from the system property iland.host.app with a fixed
					    // default; token and wecha id are appended as they are, without URL
					    // encoding.
					    String strArtUrl = System.getProperty("iland.host.app", "https://www.portal.example") + "/index.php?g=Wap&m=Index&a=art_index&token=" + UserConfig.getInstance().getUserInfo().geToken() +
								           "&wecha_id=" + UserConfig.getInstance().getUserInfo().getWechaId();
					    msg.obj = strArtUrl;
					    mHandler.sendMessage(msg); // 加载URL
					    Log.e("个人主页跳转网址", msg.toString());
					}
						break;
					default:
						break;
					}
					break;
				case MotionEvent.ACTION_CANCEL:
					mViewHolder.mLinearViewItem
					    .setBackgroundColor(Color.TRANSPARENT);
					mViewHolder.mTextViewItem.setTextColor(0xFFEDEDED);
					setItemImg(mPosition, mViewHolder.mImgViewItem, false);
					break;
				}
				break;
			}
			return true;
		}

	}

	/**
	 * Does nothing when the entry has no submenu. Otherwise it builds a popup 120dp wide and full
	 * height, placed so its right edge meets the left edge of the first-level drawer. For example,
	 * with the drawer at x=600 and a width of 360px (120dp at density 3), the popup starts at
	 * x=240.
	 */
	public void popSecondDrawer(int position) {
		mInflater = LayoutInflater.from(mContext);
		View secondNagivation = mInflater.inflate(
				R.layout.drawer_second_navigation, null);
		mListvSecondMenu = (ListView) secondNagivation
				.findViewById(R.id.listv_second_menu);
		if (mFirstList.get(position).getMenuList() != null
				&& mFirstList.get(position).getMenuList().size() > 0) {
			int width = CommonUtil.dp2px(120, mContext);
			mPop = new PopupWindow(secondNagivation, width,
			    	ViewGroup.LayoutParams.MATCH_PARENT);
			mPop.setOnDismissListener(this);
			mSecondMenuAdapter = new SecondMenuAdapter(mContext, mFirstList
					.get(position).getMenuList(), mHandler, mPop);
			mListvSecondMenu.setAdapter(mSecondMenuAdapter);
			ColorDrawable dw = new ColorDrawable(
					mContext.getResources().getColor(R.color.dark1_gray_transparent));
			mPop.setBackgroundDrawable(dw);
			// Not focusable but touchable outside, so a touch outside the popup dismisses it while
			// the popup does not take input focus.
			mPop.setFocusable(false);
			mPop.setOutsideTouchable(true);
			int[] location = new int[2];
			mFirstNagivation.getLocationOnScreen(location);
			mPop.showAtLocation(mFirstNagivation, Gravity.NO_GRAVITY,
			    location[0] - width, location[1]);
			mPop.update();
		}
	}

	/**
	 * Picks the normal or pressed icon for positions 0 to 4; any other position leaves the image
	 * as it is.
	 */
	private void setItemImg(int pos, ImageView imgView, boolean isClick) {
		switch (pos) {
		case 0:
			imgView.setImageResource(
					isClick ? R.drawable.sidemenu_main_pressed : R.drawable.sidemenu_main);
			break;
		case 1:
			imgView.setImageResource(
					isClick ? R.drawable.sidemenu_history_pressed : R.drawable.sidemenu_history);
			break;
		case 2:
			imgView.setImageResource(
			    	isClick ? R.drawable.sidemenu_chg_pressed : R.drawable.sidemenu_chg);
			break;
		case 3:
			imgView.setImageResource(
			    	isClick ? R.drawable.sidemenu_add_pressed : R.drawable.sidemenu_add);
			break;
		case 4:
			imgView.setImageResource(
			    	isClick ? R.drawable.sidemenu_mine_pressed : R.drawable.sidemenu_mine);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Does nothing if no popup was built or it is already hidden.
	 */
	public void dismissSecondMenu() {
		if(mPop!=null && mPop.isShowing())
			mPop.dismiss();
	}

	/**
	 * Wraps the URL as a single scene titled as the home page. When no token can be extracted, the
	 * whole URL stands as the token and the prefix is empty, so the upload still carries the page.
	 */
	public void setHomePage(final String strUrl){
		ArrayList<LocalSceneModel> localSceneList = new ArrayList<LocalSceneModel>();
		LocalSceneModel localModel = new LocalSceneModel();
		String strToken = CommonUtil.getToken(strUrl);
		String strPrefix = CommonUtil.getPrefix(strUrl);
		if(strToken == null || "".equals(strToken)){
			strToken = strUrl;
			strPrefix = "";
		}
		localModel.setToken(strToken);
		localModel.setPrefix(strPrefix);
		localModel.setTitle("主页");
		localSceneList.add(localModel);
		
		if(localSceneList.size()>0){
			// 网络请求
			Response.Listener<String> onResponse = new Response.Listener<String>(){

				@Override
				public void onResponse(String arg0) {
					ConnectResponseParser parserObj = new ConnectResponseParser();
					// A parse result of 0 means success; only then is the original URL, not the
					// extracted token, stored as the home page in UserConfig.
					int iRet = parserObj.parserUploadScene(arg0);
					if(iRet != 0){
						Log.d("上传主页","上传主页错误");
					}else{
						UserConfig.getInstance().setHomePage(mContext, strUrl);
						Log.d("上传主页","上传主页成功");
					}
					Log.d("上传主页","上传主页结束");
					
				}
				
			};
			Response.ErrorListener errorListener = new Response.ErrorListener(){
				@Override
				public void onErrorResponse(VolleyError arg0) {
					// Failures are only logged; the locally stored home page stays as it was.
					Log.e("请求错误", arg0.getMessage(), arg0);
				}
			};
			ConnectHelper.getInstance().uploadScene(localSceneList, 1, onResponse, errorListener);		}
		
	}
	
	
	@Override
	public void onDismiss() {
		
	}
}
