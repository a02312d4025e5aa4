/*
 * Shows the stored browsing history in an expandable list and lets the user delete all of it after
 * confirming in a dialog. onCreate sets the layout, then finds the views, wires listeners and
 * loads data in that order, because initEvent and initData both use the views found by initView. A
 * single onClick handles the back button, the clear icon and both dialog buttons. The dialog built
 * in clearAllHistory is kept in mDialog so that the yes and no branches can dismiss it.
 */
package com.example.iland.function.history;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.iland.R;
import com.example.iland.adapter.HistoryPageAdapter;
import com.example.iland.common.BaseActivity;
import com.example.iland.database.HistoryDao;
import com.example.iland.model.HistoryPageModel;

import java.util.ArrayList;

public class HistoryActivity extends BaseActivity implements OnClickListener{
	
	private LinearLayout mLinearBack;
	private TextView mTxtvTitle;
	private LinearLayout mLinearOperation;
	private ExpandableListView mListvWebvHistory;
	private ImageView mImgvWebvHistory;
	
	private Context mContext;
	private HistoryPageAdapter mHistoryPageAdapter;
	private Dialog mDialog;	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, since Android rejects window
		// features requested after content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_history);
		mContext = this;
		initView();
		initEvent();
		initData();
	}
	
	/**
	 * 初始化控件
	 */
    private void initView() {
		mLinearBack = (LinearLayout)findViewById(R.id.linear_action_back);
		mTxtvTitle = (TextView)findViewById(R.id.txtv_action_title);
		mLinearOperation = (LinearLayout)findViewById(R.id.linear_action_operation);
		mListvWebvHistory = (ExpandableListView)findViewById(R.id.listv_webv_history);
		mImgvWebvHistory = (ImageView)findViewById(R.id.imgv_webv_history);
    }
    
    /**
     * 初始化事件
     */
    private void initEvent() {
    	mTxtvTitle.setText("历史记录");
    	mLinearOperation.setVisibility(View.INVISIBLE);
    	mLinearBack.setOnClickListener(this);
    	mImgvWebvHistory.setOnClickListener(this);
    }
	
    /**
     * 初始化数据
     */
    private void initData() {
    	HistoryDao historyDao = new HistoryDao(mContext);
    	// The nested list is passed whole to the adapter together with the list view; the outer
    	// level feeds the expandable groups.
    	ArrayList<ArrayList<HistoryPageModel>> historyList = historyDao.queryAllHistory();
    	mHistoryPageAdapter = new HistoryPageAdapter(mContext, historyList, mListvWebvHistory);
		mListvWebvHistory.setAdapter(mHistoryPageAdapter);
		// Passing null removes the default expand/collapse arrow drawn beside each group.
		mListvWebvHistory.setGroupIndicator(null);
    }
    
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.linear_action_back:
			finish();
			break;
			
		case R.id.imgv_webv_history:
			clearAllHistory();
			break;
			
		// These two ids belong to buttons in the dialog layout, not the activity; they reach this
		// handler only because clearAllHistory registers this activity as their listener.
		case R.id.btn_logout_yes:
			HistoryDao historyDaoY = new HistoryDao(mContext);
			historyDaoY.deleteAllHistory();
			// A null adapter empties the list on screen without querying the database again.
			mHistoryPageAdapter = null;
			mListvWebvHistory.setAdapter(mHistoryPageAdapter);
			mDialog.dismiss();
			break;
			
		case R.id.btn_logout_no:
			mDialog.dismiss();
			break;

		default:
			break;
		}
	}
	
	/**
	 * Builds a new dialog on every call and replaces mDialog; the shared dialog layout is reused
	 * with only its message text changed.
	 */
	public void clearAllHistory() {
		View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_logout_app, null);
		TextView txtvContent = (TextView)view.findViewById(R.id.txtv_dialog_logout);
		Button btnOK = (Button)view.findViewById(R.id.btn_logout_yes);
		Button btnCancel = (Button)view.findViewById(R.id.btn_logout_no);
		txtvContent.setText("是否要删除所有历史记录");
		btnOK.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
		mDialog = new Dialog(mContext, R.style.myDialog);
		mDialog.setContentView(view);
		mDialog.show();
	}
}
