/*
 * Lists an author's works as rows with a picture, title, summary and creation time, plus edit,
 * delete and preview buttons. addData appends and resetData replaces, but both ignore an empty
 * list and neither refreshes the view; clearData empties the list and refreshes. Edit starts the
 * edit screen for a result with request code 5000. Preview opens a web page whose address is built
 * from the work id. Delete asks for confirmation, calls the server, and drops the row only when
 * the reply status is "0".
 */
package com.example.iland.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.example.iland.R;
import com.example.iland.common.ImageLoadHelper;
import com.example.iland.common.UserConfig;
import com.example.iland.data.ConnectHelper;
import com.example.iland.data.ConnectRequestMaker;
import com.example.iland.function.author.RootActivity;
import com.example.iland.function.author.WorkEditActivity;
import com.example.iland.model.AuthorWorkModel;
import com.example.iland.model.DataBaseModel;
import com.example.iland.util.DialogManager;
import com.google.gson.Gson;
import com.umeng.socialize.utils.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * 作品管理列表的ListView的adapter
 *
 */
public class WorkManagementAdapter extends BaseAdapter {
	/**
	 * Row being bound; every getView call overwrites it.
	 */
	private AuthorWorkModel.AuthorWorkDataModel mData;
	private List<AuthorWorkModel.AuthorWorkDataModel> mDataArr;
	private Context mContext;
	private LayoutInflater mInflater;

	public WorkManagementAdapter(Context context) {
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
		mDataArr = new ArrayList<AuthorWorkModel.AuthorWorkDataModel>();
	}
	
	public void addData(List<AuthorWorkModel.AuthorWorkDataModel> dataArr) {
		// An empty list is ignored, so nothing is appended.
		if (dataArr.size() > 0) {
			mDataArr.addAll(dataArr);
		}
	}
	
	public void resetData(List<AuthorWorkModel.AuthorWorkDataModel> dataArr) {
		// An empty list keeps the old rows, so resetData cannot empty the adapter; clearData does
		// that.
		if (dataArr.size() > 0) {
			mDataArr.clear();
			mDataArr.addAll(dataArr);
		}
	}
	
	public void clearData(){
		mDataArr.clear();
		notifyDataSetChanged();
	}
	
	public String getLastItemId() {
		// Id of the last row, or null when the list is empty or that row has no id.
		return (mDataArr == null || mDataArr.size() <= 0) || mDataArr.get(mDataArr.size() - 1).id == null ?  null : mDataArr.get(mDataArr.size() - 1).id;
	}
	
	public String getWorkId(int position){
		// Null for a position at or past the end instead of throwing.
		return position < mDataArr.size() ? mDataArr.get(position).id : null;
	}

	@Override
	public int getCount() {
		return mDataArr.size();
	}

	@Override
	public Object getItem(int position) {
		return mDataArr.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		mData = mDataArr.get(position);
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.list_item_work_management, parent, false);
			viewHolder = new ViewHolder(convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// The play mark and type label are hidden on every bind, so no row, recycled or new, shows
		// them.
		viewHolder.mImgvPlay.setVisibility(View.GONE);
		viewHolder.mTxtvPhoto.setVisibility(View.GONE);
		ImageLoadHelper.show((FragmentActivity)mContext, mData.pic, viewHolder.mImgvPhoto);
		viewHolder.mTxtvName.setText(mData.title);
		viewHolder.mTxtvAbbreviation.setText(mData.info);
		viewHolder.mTxtvTime.setText(mData.create_prod_time);
		
		// Each bind gives the three buttons new listeners holding the current position; the
		// clicked button's view id picks the action.
		viewHolder.mImgvEdit.setOnClickListener(new onItemClickListener(position));
		viewHolder.mImgvDelete.setOnClickListener(new onItemClickListener(position));
		viewHolder.mImgvAppraisal.setOnClickListener(new onItemClickListener(position));
		
		return convertView;
	}
	
	private void deleteWork(final AuthorWorkModel.AuthorWorkDataModel work){
		UserConfig userConfig = UserConfig.getInstance();
		// A null WeChat id is sent as an empty string, together with the work's id.
		ConnectHelper.getInstance().deleteWork(userConfig.getUserInfo().getWechaId() == null?"":userConfig.getUserInfo().getWechaId(), work.id, new Response.Listener<String>(){

			@Override
			public void onResponse(String response) {
				// The reply is parsed with Gson into DataBaseModel, and only its status string is
				// read.
				DataBaseModel result = new Gson().fromJson(response, DataBaseModel.class);
				// Only status "0" removes the work's row, if the list still holds it, wherever
				// earlier deletes have moved it. Any other status leaves the list unchanged.
				if(result.status.equals("0")){
					mDataArr.remove(work);
					notifyDataSetChanged();
				}
			}
			
		}, new Response.ErrorListener(){

			@Override
			public void onErrorResponse(VolleyError error) {
				// On a network error a toast is shown and the row stays.
				Toast.makeText(mContext, "删除失败，请检查网络", Toast.LENGTH_SHORT).show();
			}
			
		});	
	}
	
	private void initDialog(int position){
		// The dialog listener captures the work object when the dialog opens, so the delete
		// targets that work even if rows shift before confirmation.
		Dialog deleteDialog = DialogManager.DeleteDialog(mContext, new CustomDialogClickListener(position));
        deleteDialog.show();
	}

	public class CustomDialogClickListener implements DialogManager.OnDialogClickListener {

		AuthorWorkModel.AuthorWorkDataModel work;

		public CustomDialogClickListener(int position) {
			// Looked up once, at creation; the position must still be valid at that moment.
			this.work = mDataArr.get(position);
		}

		@Override
		public void onDialogClick(int id) {
			switch (id) {
			// Only DIALOG_DELETE_YES starts the delete, and every other dialog id does nothing.
			case DialogManager.DIALOG_DELETE_YES:
				Log.e("确认删除", "确认删除");
				deleteWork(work);
				break;
			default:
				break;

			}
		}
	}

	static class ViewHolder {
		TextView mTxtvName;// 作品名
		TextView mTxtvTime;// 创建时间
		ImageView mImgvPhoto;// 作品缩略图
		TextView mTxtvPhoto;// 作品内容的类型
		ImageView mImgvPlay;// 播放标识
		TextView mTxtvAbbreviation;// 作品简介
		ImageView mImgvEdit;// 编辑
		ImageView mImgvDelete;// 删除
		ImageView mImgvAppraisal;// 预览作品页面

		public ViewHolder(View view) {
			mImgvPhoto = (ImageView) view
					.findViewById(R.id.imgv_manage_photo);
			mTxtvPhoto = (TextView) view
					.findViewById(R.id.txtv_manage_photo);
			mImgvPlay = (ImageView) view
					.findViewById(R.id.imgv_manage_play);
			mTxtvName = (TextView) view.findViewById(R.id.txtv_manage_name);
			mTxtvAbbreviation = (TextView) view
					.findViewById(R.id.txtv_manage_abbreviation);
			mTxtvTime = (TextView) view.findViewById(R.id.txtv_manage_time);
			mImgvEdit = (ImageView) view.findViewById(R.id.imgv_manage_edit);
			mImgvDelete = (ImageView) view
					.findViewById(R.id.imgv_manage_delete);
			mImgvAppraisal = (ImageView) view
					.findViewById(R.id.imgv_manage_appraisal);
		}
	}

	private final class onItemClickListener implements View.OnClickListener {
		private int position;

		public onItemClickListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			switch (v.getId()) {
			case R.id.imgv_manage_edit:
				intent.setClass(mContext, WorkEditActivity.class);
				// Passes the work id to the edit screen; the context must be an Activity, and 5000
				// is the request code it gets back with the result.
				intent.putExtra("intent_work_id",mDataArr.get(position).id);
				((Activity) mContext).startActivityForResult(intent,5000);
				break;

			case R.id.imgv_manage_delete:
				// Only opens the confirm dialog; nothing is deleted until it reports
				// DIALOG_DELETE_YES.
				initDialog(position);//删除作品
				break;

			case R.id.imgv_manage_appraisal:
				intent.setClass(mContext,RootActivity.class);
				// The preview address comes from ConnectRequestMaker.getOriginUrl for this work's
				// id.
				intent.putExtra("intent_web_url",ConnectRequestMaker.getInstance().getOriginUrl(mDataArr.get(position).id, mContext));
				((Activity) mContext).startActivity(intent);
				break;

			}
		}
	}
}
