/*
 * Binds a list of SecondMenu entries into rows that show an icon and a name, and turns touches on
 * a row into either a pick or a delete. A press released before the long-press timeout sends
 * message 1001, carrying the row position, to the handler given to the constructor, then dismisses
 * the popup. A press held past the timeout without moving shows a confirm dialog. Confirming sends
 * a request for that one scene, and a reply with status 0 deletes the scene's local record by
 * token and removes the row. Rows are removed from the same list object the constructor received,
 * so the caller's list shrinks too.
 */
package com.example.iland.adapter;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.example.iland.R;
import com.example.iland.common.ImageLoadHelper;
import com.example.iland.data.ConnectHelper;
import com.example.iland.data.ConnectResponseParser;
import com.example.iland.database.LocalSceneDao;
import com.example.iland.model.LocalSceneModel;
import com.example.iland.model.SecondMenu;
import com.example.iland.util.CommonUtil;

import java.util.ArrayList;

/**
 * 桌面二级目录展开的adapter
 *
 */
public class SecondMenuAdapter extends BaseAdapter {
	/**
	 * Rows shown, held by reference; a row is removed from it after a successful delete.
	 */
	private ArrayList<SecondMenu> mMenuList;
	/**
	 * Token of the scene most recently sent for deletion; each deleteScene call overwrites it.
	 */
	private String mToken;
	private Handler mHandler;
	/**
	 * Popup holding this list; it is dismissed after a pick so choosing a row also closes the
	 * menu.
	 */
	private PopupWindow mPop;
	private Context mContext;
	private LayoutInflater mInflater;

	public SecondMenuAdapter(Context context, ArrayList<SecondMenu> menuList, Handler handler, PopupWindow pop) {
		mContext = context;
		mMenuList = menuList;
		mHandler = handler;
		mPop = pop;
		mInflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		return mMenuList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null for a position at or past the end, or when the list is null, instead of
		// throwing.
		return (mMenuList != null && position < mMenuList.size()) ? mMenuList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;

		// Rows are recycled: the holder stored in the tag spares repeated findViewById calls, and
		// a row is inflated only when none is offered.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.list_item_second_menu, parent,false);
			viewHolder = new ViewHolder(convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// A server icon is used only when it is not null, not empty and not the literal text
		// "null"; in any of those cases the built-in icon is chosen by type or name instead.
		if (mMenuList.get(position).getSceneIcon()
				!= null && !"".equals(mMenuList.get(position).getSceneIcon()) && !"null".equals(mMenuList.get(position).getSceneIcon())) {
			ImageLoadHelper.show(mContext,mMenuList.get(position).getSceneIcon(), viewHolder.mImgvSecondMenu);
		} else {
			setItemImg(mMenuList.get(position), viewHolder.mImgvSecondMenu, false);
		}
		viewHolder.mTxtvSecondMenu.setText(mMenuList.get(position).getName());
		// A fresh listener is attached on every bind, so a recycled row gets the current position
		// and clean press state.
		viewHolder.mLinearSecondMenu.setOnTouchListener(new onItemTouchListener(position, viewHolder));

		return convertView;
	}
	
	/**
	 * 根据场景类型或名称设置显示的图片
	 * @param secondMenu
	 * @param imgView
	 * @param isClick
	 */
	private void setItemImg(SecondMenu secondMenu, ImageView imgView, boolean isClick) {
		// Scene types 1 to 12 map straight to an icon. Any other type falls back to keywords in
		// the name, checked in the order below, so the first match wins: a name holding both "医"
		// and "酒店" gets the hospital icon. A name matching no keyword gets the default icon.
		if ((secondMenu.getSceneType() == 1)) {
			imgView.setImageResource(R.drawable.icon_second_transit);
		} else if ((secondMenu.getSceneType() == 2)) {
			imgView.setImageResource(R.drawable.icon_second_hospital);
		} else if ((secondMenu.getSceneType() == 3)) {
			imgView.setImageResource(R.drawable.icon_second_hotel);
		} else if ((secondMenu.getSceneType() == 4)) {
			imgView.setImageResource(R.drawable.icon_second_community);
		} else if ((secondMenu.getSceneType() == 5)) {
			imgView.setImageResource(R.drawable.icon_second_park);
		} else if ((secondMenu.getSceneType() == 6)) {
			imgView.setImageResource(R.drawable.icon_second_art);
		} else if ((secondMenu.getSceneType() == 7)) {
			imgView.setImageResource(R.drawable.icon_second_food);
		} else if ((secondMenu.getSceneType() == 8)) {
			imgView.setImageResource(R.drawable.icon_second_bank);
		} else if ((secondMenu.getSceneType() == 9)) {
			imgView.setImageResource(R.drawable.icon_second_market);
		} else if ((secondMenu.getSceneType() == 10)) {
			imgView.setImageResource(R.drawable.icon_second_tourism);
		} else if ((secondMenu.getSceneType() == 11)) {
			imgView.setImageResource(R.drawable.icon_second_sports);
		} else if ((secondMenu.getSceneType() == 12)) {
			imgView.setImageResource(R.drawable.icon_second_education);
		} else if (secondMenu.getName().contains("公交")) {
			imgView.setImageResource(R.drawable.icon_second_transit);
		} else if (secondMenu.getName().contains("医")) {
			imgView.setImageResource(R.drawable.icon_second_hospital);
		} else if (secondMenu.getName().contains("酒店")) {
			imgView.setImageResource(R.drawable.icon_second_hotel);
		} else if (secondMenu.getName().contains("社区")) {
			imgView.setImageResource(R.drawable.icon_second_community);
		} else if (secondMenu.getName().contains("园区")) {
			imgView.setImageResource(R.drawable.icon_second_park);
		} else if (secondMenu.getName().contains("艺术")) {
			imgView.setImageResource(R.drawable.icon_second_art);
		} else if (secondMenu.getName().contains("餐饮")) {
			imgView.setImageResource(R.drawable.icon_second_food);
		} else if (secondMenu.getName().contains("银行")) {
			imgView.setImageResource(R.drawable.icon_second_bank);
		} else if (secondMenu.getName().contains("商场")) {
			imgView.setImageResource(R.drawable.icon_second_market);
		} else if (secondMenu.getName().contains("旅游")) {
			imgView.setImageResource(R.drawable.icon_second_tourism);
		} else if (secondMenu.getName().contains("体育")) {
			imgView.setImageResource(R.drawable.icon_second_sports);
		} else if (secondMenu.getName().contains("教育")) {
			imgView.setImageResource(R.drawable.icon_second_education);
		} else {
			imgView.setImageResource(R.drawable.icon_second_default);
		}

	}

	/**
	 * 静态内部类管理item里的控件，减少findviewbyid次数，提高程序性能
	 * 
	 * 
	 */
	static class ViewHolder {
		LinearLayout mLinearSecondMenu;
		ImageView mImgvSecondMenu;// 具体图标
		TextView mTxtvSecondMenu;// 菜单标题

		public ViewHolder(View view) {
			mLinearSecondMenu = (LinearLayout) view.findViewById(R.id.linear_second_menu_item);
			mImgvSecondMenu = (ImageView) view.findViewById(R.id.imgv_second_menu_item);
			mTxtvSecondMenu = (TextView) view.findViewById(R.id.txtv_second_menu_item);
		}
	}
	
	/**
	 * Tells a tap from a long press on one row's layout; getView attaches a new one on every bind.
	 */
	private class onItemTouchListener implements View.OnTouchListener {
		private ViewHolder mViewHolder;
		private int mLastMotionX;// 按下时的横坐标
		private int mLastMotionY;// 按下时的纵坐标
		private int mPosition;// 触动adapter的位置
		/**
		 * Raised on every press and lowered by every long-press check, so only the check posted by
		 * the latest press can open the dialog: press (1), release, press again (2) before the
		 * first check runs; the first check lowers it to 1 and does nothing, the second lowers it
		 * to 0 and may fire.
		 */
		private int mCounter;// 消抖计数
		private boolean isReleased;// 是否松开状态
		private boolean isLongClick;// 是否有过长按
		private boolean isMoved;// 是否有过移动
		/**
		 * Measured in event pixels on each axis: pressed at (100,100), a move to (115,125) exceeds
		 * it on y (25 > 20) and marks the press as moved.
		 */
		private final int TOUCH_SLOP = 20;// 判断移动的阈值
		private Runnable mLongPressRunnable;// 长按检测任务
		/**
		 * Built with no looper argument, so its checks run on the thread that built the row, the
		 * one calling getView.
		 */
		private Handler touchHandler = new Handler();

		public onItemTouchListener(int position, ViewHolder viewHolder) {
			mPosition = position;
			mViewHolder = viewHolder;

			mLongPressRunnable = new Runnable() {
				@Override
				public void run() {
					// Runs once the long-press timeout has passed; it opens the dialog only if it
					// is the latest pending check, the finger is still down and has not moved past
					// the threshold.
					--mCounter;
					if (mCounter <= 0 && !isReleased
							&& !isMoved) {
						isLongClick = true;
						// 出现删除对话框
						showDeleteDialog(mPosition);
					}
				}
			};
		}

		@Override
		public boolean onTouch(View view, MotionEvent event) {
			int x = (int) event.getX();
			int y = (int) event.getY();
			// The listener is attached only to the row layout, so this case is the one that acts.
			switch (view.getId()) {
			case R.id.linear_second_menu_item:// 触动item
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					mLastMotionX = x;
					mLastMotionY = y;
					mCounter++;
					isReleased = false;
					isMoved = false;
					isLongClick = false;
					// The pending check is never removed on release or cancel; it reads isReleased
					// and isMoved when it runs instead.
					touchHandler.postDelayed(mLongPressRunnable, ViewConfiguration.getLongPressTimeout());
					// 按下颜色变白色
					mViewHolder.mLinearSecondMenu.setBackgroundColor(Color.WHITE);
					mViewHolder.mTxtvSecondMenu.setTextColor(Color.BLACK);
					break;
				case MotionEvent.ACTION_MOVE:
					// 如果意图点移动，则判定为发生移动行为
					if (!isMoved
							&& (Math.abs(mLastMotionX - x) > TOUCH_SLOP || Math
									.abs(mLastMotionY - y) > TOUCH_SLOP)) {
						isMoved = true;
					}
					break;
				case MotionEvent.ACTION_CANCEL:
					// Cancel restores the colours and marks the press as released, so a pending
					// check does nothing and no pick is sent.
					isReleased = true;
					isLongClick = false;
					mViewHolder.mLinearSecondMenu.setBackgroundColor(Color.TRANSPARENT);// 背景变透明
					mViewHolder.mTxtvSecondMenu.setTextColor(Color.WHITE);
					break;
				case MotionEvent.ACTION_UP:
					mViewHolder.mLinearSecondMenu.setBackgroundColor(Color.TRANSPARENT);// 背景变透明
					mViewHolder.mTxtvSecondMenu.setTextColor(Color.WHITE);
					isReleased = true;
					// After a long press has fired, the release only clears the flag, so the
					// dialog is not followed by a pick. Otherwise the release counts as a pick;
					// isMoved is not checked here.
					if (isLongClick) {
						isLongClick = false;
					} else {
						// 通知处理选中项并关闭弹窗
						Message msg = new Message();
						msg.what = 1001;
						// arg1 carries the position the row had when it was bound.
						msg.arg1 = mPosition;
						mHandler.sendMessage(msg);
						mPop.dismiss();
					}
				default:
					break;
				}
			default:
				break;
			}

			return false;
		}
	}
	
	/**
	 * 长按菜单项时的删除确认dialog
	 * @param position
	 */
	private void showDeleteDialog(final int position) {
		// Reuses the logout dialog layout, with its text replaced by the delete prompt.
		View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_logout_app, null);
		final TextView txtvContent = (TextView) view.findViewById(R.id.txtv_dialog_logout);
		Button btnOK = (Button) view.findViewById(R.id.btn_logout_yes);
		Button btnCancel = (Button) view.findViewById(R.id.btn_logout_no);
		txtvContent.setText("是否要删除选中的场景");
		// If this row is gone from the list by the time OK is pressed, no request is sent.
		final SecondMenu menu = mMenuList.get(position);
		
		final Dialog mDialog = new Dialog(mContext, R.style.myDialog);
		mDialog.setContentView(view);
		mDialog.show();
		
		btnOK.setOnClickListener(new Button.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The dialog closes without waiting for the server reply.
				// The list may have changed while the dialog was open: the row's current position.
				if (mMenuList.contains(menu))
					deleteScene(mMenuList.indexOf(menu));
				mDialog.dismiss();
			}
		});
		// Cancel only closes the dialog and sends nothing.
		btnCancel.setOnClickListener(new Button.OnClickListener() {

			@Override
			public void onClick(View v) {
				mDialog.dismiss();
			}
		});
		
	}
	
	/**
	 * 删除场景
	 * @param position
	 */
	private void  deleteScene(final int position) {
		final SecondMenu menu = mMenuList.get(position);
		String prefix = CommonUtil.getPrefix(mMenuList.get(position).getURL());
		String name =mMenuList.get(position).getName();
		mToken = mMenuList.get(position).getToken();
		if(!"".equals(mToken) && mToken.contains("http://")){
			prefix = "";
		}

		// The request takes a list, which here always holds exactly one model built from this
		// row's prefix, name and token.
		ArrayList<LocalSceneModel> sceneList = new ArrayList<LocalSceneModel>();
		LocalSceneModel sceneModel = new LocalSceneModel();
		sceneModel.setPrefix(prefix);
		sceneModel.setTitle(name);
		sceneModel.setToken(mToken);
		sceneList.add(sceneModel);
		Response.Listener<String> deleteScene = new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				Log.e("删除场景回调值", response);
				ConnectResponseParser connectParser = new ConnectResponseParser();
				int status = connectParser.parserUploadScene(response);
				// Only status 0 removes the row. The toast depends on the local delete by this
				// row's token, but the row is removed either way.
				if (status == 0) {
					LocalSceneDao sceneDao = new LocalSceneDao(mContext);
					// Deletes by the captured row's token rather than by mToken, which a later
					// delete may already have overwritten.
					if(sceneDao.deleteSceneByToken(menu.getToken())){
						Toast.makeText(mContext,"删除场景成功",Toast.LENGTH_SHORT).show();
					}
					// Removes this row itself: other deletes may have shifted its position.
					mMenuList.remove(menu);
					SecondMenuAdapter.this.notifyDataSetChanged();
				}else{
					Log.e("删除场景","删除场景错误");
				}
				Log.d("删除场景","删除场景结束");
			}
		};

		Response.ErrorListener errorListener = new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				// A failed request is only logged: the row stays and no toast is shown.
				Log.e("请求错误", error.getMessage(), error);
			}
		};

		// Sends the one-scene list with 2 as the second argument; the result arrives later in the
		// listeners above.
		ConnectHelper.getInstance().uploadScene(sceneList,2, deleteScene, errorListener);
	}
	
}
