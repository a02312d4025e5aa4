/*
 * Backs a list of the author's works, where each row shows picture, title, summary, creation time
 * and auction status. Rows are added with addData or resetData, neither of which notifies the
 * list, so callers refresh it themselves; clearData empties and refreshes. getView attaches no
 * listeners to the rows.
 */
package com.example.iland.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.iland.R;
import com.example.iland.common.ImageLoadHelper;
import com.example.iland.model.AuthorWorkModel;

import java.util.ArrayList;
import java.util.List;

public class AuctionSelectionAdapter extends BaseAdapter{

	private AuthorWorkModel.AuthorWorkDataModel mData;
	private List<AuthorWorkModel.AuthorWorkDataModel> mDataArr;

	private LayoutInflater mInflater;
	private Context mContext;

	public AuctionSelectionAdapter(Context context){
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
		mDataArr = new ArrayList<AuthorWorkModel.AuthorWorkDataModel>();
	}

	/**
	 * Appends in order; empty input is ignored.
	 */
	public void addData(List<AuthorWorkModel.AuthorWorkDataModel> data){
		if(data.size() > 0){
			mDataArr.addAll(data);
		}
	}
	
	/**
	 * An empty input leaves the current rows in place rather than clearing them.
	 */
	public void resetData(List<AuthorWorkModel.AuthorWorkDataModel> data){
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
	 * Null when the list is empty or its last row lacks an id; otherwise that row's id.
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
	
	@Override
	public int getCount() {
		return mDataArr.size();
	}

	@Override
	public Object getItem(int position) {
		// Out-of-range positions give null here, while getView throws for the same position.
		if(position < mDataArr.size()){
			return mDataArr.get(position);
		}
		else{
			return null;
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if(convertView == null){
			convertView = mInflater.inflate(R.layout.list_item_auction_select,
					parent, false);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// mData is only a scratch reference to the row being bound and is overwritten on every
		// call.
		mData = mDataArr.get(position);

		holder.mImgvPlay.setVisibility(View.GONE);
		ImageLoadHelper.show((FragmentActivity)mContext, mData.pic, holder.mImgvPhoto);
		holder.mTxtvName.setText(mData.title);
		holder.mTxtvAbbreviation.setText(mData.info);
		holder.mTxtvTime.setText(mData.create_prod_time);
		// The caption over the photo shows the row's auction_status text, and the play icon is
		// hidden on every bind.
		holder.mTxtvPhoto.setText(mData.auction_status);

		return convertView;
	}

	/**
	 * Caches the six child views of one recycled row, so binding skips repeated findViewById
	 * lookups.
	 */
	static public class ViewHolder {
		ImageView mImgvPhoto;
		TextView mTxtvPhoto;
		ImageView mImgvPlay;
		TextView mTxtvName;
		TextView mTxtvAbbreviation;
		TextView mTxtvTime;

		public ViewHolder(View view){
			mImgvPhoto = (ImageView)view.findViewById(R.id.imgv_auction_select_photo);
			mTxtvPhoto = (TextView)view.findViewById(R.id.txtv_auction_select_photo);
			mImgvPlay = (ImageView)view.findViewById(R.id.imgv_auction_select_play);
			mTxtvName = (TextView)view.findViewById(R.id.txtv_auction_select_name);
			mTxtvAbbreviation = (TextView)view.findViewById(R.id.txtv_auction_select_abbreviation);
			mTxtvTime = (TextView)view.findViewById(R.id.txtv_auction_select_time);
		}
	}

	final private class onItemClickListener implements View.OnClickListener {

		private int mPosition;
		public onItemClickListener(int position) {
			mPosition = position;
		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			switch (v.getId()) {
			}
		}
	}

}
