/*
 * Backs a list of the author's actions, where each row shows picture, title, summary and creation
 * time plus edit and delete buttons. Rows are appended or replaced through addData and resetData,
 * which do not notify the list, so callers must call notifyDataSetChanged afterwards. Edit opens
 * the edit screen for a result from the hosting Activity. Delete first shows a confirm dialog
 * whose listener captures the row id, then sends the delete request and removes the matching row
 * when the server accepts it. The context must be a FragmentActivity, since getView and the edit
 * path cast it.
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
import com.example.iland.function.author.ActionEditActivity;
import com.example.iland.model.AuthorActionModel;
import com.example.iland.model.DataBaseModel;
import com.example.iland.util.DialogManager;
import com.google.gson.Gson;
import com.umeng.socialize.utils.Log;

import java.util.ArrayList;
import java.util.List;

public class ActionManagementAdapter extends BaseAdapter{

	private AuthorActionModel.AuthorActionDataModel mData;
	/**
	 * Backing rows in display order; getCount, getItem, getView and the delete callback all read
	 * and change this one list.
	 */
	private List<AuthorActionModel.AuthorActionDataModel> mDataArr;
	

	private LayoutInflater mInflater;
	private Context mContext;
	
	public ActionManagementAdapter(Context context){
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
		mDataArr = new ArrayList<AuthorActionModel.AuthorActionDataModel>();
	}


	/**
	 * Appends after the existing rows, keeping their order, and ignores an empty list. It does not
	 * refresh the view by itself.
	 */
	public void addData(List<AuthorActionModel.AuthorActionDataModel> data){
		if(data.size() > 0){
			mDataArr.addAll(data);
		}
	}
	
	/**
	 * Replaces all rows, but an empty input keeps the old rows instead of clearing them; use
	 * clearData to empty the list.
	 */
	public void resetData(List<AuthorActionModel.AuthorActionDataModel> data){
		if(data.size() > 0){
			mDataArr.clear();
			mDataArr.addAll(data);
		}
	}
	
	public void clearData(){
		mDataArr.clear();
		notifyDataSetChanged();
	}	
	
	/**
	 * Returns the id of the last row, or null when the list is empty or that row has no id.
	 */
	public String getLastItemId(){
		if(mDataArr == null || mDataArr.size() <= 0){
			return null;
		}
		else if(mDataArr.get(mDataArr.size() - 1).id == null){
			return null;
		}
		else{
			return mDataArr.get(mDataArr.size() - 1).id;
		}
	}
	
	public String getActionId(int position){
		return mDataArr.get(position).id;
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

	/**
	 * Rows are recycled: a new view gets a ViewHolder stored as its tag, and a reused one gets it
	 * back. Play icon and photo caption are hidden on every bind. Both buttons get a fresh
	 * listener carrying this position, so a recycled view never acts on the row it showed before.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if(convertView == null){
			convertView = mInflater.inflate(R.layout.list_item_action_management, parent, false);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		}
		else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		mData = mDataArr.get(position);
		holder.mImgvPlay.setVisibility(View.GONE);
		holder.mTxtvPhoto.setVisibility(View.GONE);
		ImageLoadHelper.show((FragmentActivity)mContext, mData.pic, holder.mImgvPhoto);
		holder.mTxtvName.setText(mData.title);
		holder.mTxtvAbbreviation.setText(mData.info);
		holder.mTxtvTime.setText(mData.create_prod_time);	
		holder.mImgvEdit.setOnClickListener(new onItemClickListener(position));
		holder.mImgvDelete.setOnClickListener(new onItemClickListener(position));
		
		return convertView;
	}
	
	static public class ViewHolder{
		ImageView mImgvPhoto;
		TextView mTxtvPhoto;
		ImageView mImgvPlay;
		TextView mTxtvName;
		TextView mTxtvAbbreviation;
		TextView mTxtvTime;
		ImageView mImgvEdit;
		ImageView mImgvDelete;
		ImageView mImgvAppraisal;
		
		public ViewHolder(View view){
			mImgvPhoto = (ImageView) view.findViewById(R.id.imgv_action_manage_photo);
			mTxtvPhoto = (TextView) view.findViewById(R.id.txtv_action_manage_photo);
			mImgvPlay = (ImageView) view.findViewById(R.id.imgv_action_manage_play);
			mTxtvName = (TextView) view.findViewById(R.id.txtv_action_manage_name);
			mTxtvAbbreviation = (TextView) view.findViewById(R.id.txtv_action_manage_abbreviation);
			mTxtvTime = (TextView) view.findViewById(R.id.txtv_action_manage_time);			
			mImgvEdit = (ImageView) view.findViewById(R.id.imgv_action_manage_edit);
			mImgvDelete = (ImageView) view.findViewById(R.id.imgv_action_manage_delete);
			mImgvAppraisal = (ImageView) view.findViewById(R.id.imgv_action_manage_appraisal);
		}
	}
	
	final class onItemClickListener implements View.OnClickListener{

		int position;
		public onItemClickListener(int position){
			this.position = position;
		}
		
		@Override
		public void onClick(View v) {
			// Edit sends the row id under intent_action_id and waits for a result with request
			// code 5001 in the hosting Activity; delete only opens the confirmation dialog.
			Intent intent = new Intent();
			switch(v.getId()){
			case R.id.imgv_action_manage_edit://编辑
				intent.setClass(mContext, ActionEditActivity.class);
				intent.putExtra("intent_action_id", mDataArr.get(position).id);
				((Activity) mContext).startActivityForResult(intent, 5001);
				break;
			case R.id.imgv_action_manage_delete:	//删除
				initDialog(position);
			break;
			}
		}
		
	}
	
	private void deleteWork(final String id){
		UserConfig userConfig = UserConfig.getInstance();

		// A null wecha id is sent as an empty string. The request runs asynchronously, and the
		// list is changed only inside the response callback.
		ConnectHelper.getInstance().deleteWork(userConfig.getUserInfo().getWechaId() == null ? "" : userConfig.getUserInfo().getWechaId(), id, 
				new Response.Listener<String>() {
					@Override
					public void onResponse(String arg0) {
						DataBaseModel model = null;
						model = new Gson().fromJson(arg0, DataBaseModel.class);
						// The row is removed locally only when the server reports status "0".
						// Otherwise the list is left unchanged. The row is found by its id, since
						// the list may have changed while the request ran.
						if(model.status.equals("0")){
							for(int i = 0; i < mDataArr.size(); i++){
								if(id.equals(mDataArr.get(i).id)){
									mDataArr.remove(i);
									break;
								}
							}
							notifyDataSetChanged();
						}
					}
					
				}, 
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError arg0) {
						// A failed request only shows a toast; the row stays in the list.
						Toast.makeText(mContext, "删除失败，请检查网络", Toast.LENGTH_SHORT).show();
						
					}
				});
	}
	
	private void initDialog(int position){
		Dialog dialog = DialogManager.DeleteDialog(mContext, new CustomDialogClickListener(position));
		dialog.show();
	}
	
	public class CustomDialogClickListener implements DialogManager.OnDialogClickListener {
		// The row's id is taken when the dialog opens, so a list that changes before the user
		// confirms still deletes the row that was tapped.
		String id;
		
		public CustomDialogClickListener(int position){
			this.id = mDataArr.get(position).id;
		}
		
		@Override
		public void onDialogClick(int viewId) {
			// Only the confirm button sends the delete request; any other button id does nothing
			// here.
			switch(viewId){
			case DialogManager.DIALOG_DELETE_YES://确认删除
				Log.e("确认删除", "确认删除");	
				deleteWork(id);
			break;	
			}
			
		}		
	}

}
