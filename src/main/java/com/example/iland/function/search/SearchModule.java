/*
 * Drives a search bar made of a collapsed layout and an expanded layout that holds an edit box, a
 * delete icon and a search icon, all looked up by ID in the given activity. Tapping the collapsed
 * layout expands the bar, focuses the edit box and forces the keyboard open. Typing shows the
 * delete icon only while the text is non-empty. The search icon hides the keyboard and passes the
 * edit text to OnSearchListener, and a SearchView submit passes its query the same way.
 * setLayoutStatus(false) clears the text and collapses the bar again.
 */
package com.example.iland.function.search;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;

import com.example.iland.R;

public class SearchModule implements View.OnClickListener, SearchView.OnQueryTextListener,
		TextWatcher {
	private Context mContext; // 本地Context对象
	private SearchView mSearchView; // 光标可见SearchView
	private RelativeLayout mSearchFirstLayout; // 未拉伸SearchView布局
	private RelativeLayout mSearchSecondLayout; // 拉伸SearchView布局
	private TextView mTv; // TV
	private EditText mEdit; // 编辑框
	private ImageView mDelete; // 删除
	private ImageView mSearch; // 搜索
	private OnSearchListener mOnSearchListener; // 点击搜索事件回调接口

	/**
	 * 构造方法
	 * 
	 * @param context
	 *            本地Context对象
	 */
	public SearchModule(Context context) {
		mContext = context;
		// The context must be an Activity whose content view is already set, because the views are
		// looked up right away.
		initView((Activity) context);
		initEvent();
	}

	/**
	 * 构造方法
	 * 
	 * @param context
	 *            本地Context对象
	 * @param onSearchListener
	 *            搜索按钮事件
	 */
	public SearchModule(Context context, OnSearchListener onSearchListener) {
		mContext = context;
		mOnSearchListener = onSearchListener;
		initView((Activity) context);
		initEvent();
	}

	private void initView(Activity context) {
		mSearchView = (SearchView) context.findViewById(R.id.module_search_view);
		mSearchFirstLayout = (RelativeLayout) context.findViewById(R.id.module_search_first_layout);
		mSearchSecondLayout = (RelativeLayout) context.findViewById(R.id.module_search_second_layout);
		mTv = (TextView) context.findViewById(R.id.module_search_title);
		mEdit = (EditText) context.findViewById(R.id.module_search_edit);
		mDelete = (ImageView) context.findViewById(R.id.module_search_delete);
		mSearch = (ImageView) context.findViewById(R.id.module_search_search);
	}

	private void initEvent() {
		// onClick acts only on the delete icon, the search icon and the collapsed layout. Clicks
		// from the other views registered here match no branch and do nothing.
		mSearchView.setOnClickListener(this);
		mSearchView.setOnQueryTextListener(this);
		mSearchFirstLayout.setOnClickListener(this);
		mSearchSecondLayout.setOnClickListener(this);
		mDelete.setOnClickListener(this);
		mSearch.setOnClickListener(this);

		// This feeds afterTextChanged, which keeps the delete icon in step with whether the box
		// has text.
		mEdit.addTextChangedListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v == mDelete) {
			// Clearing the text fires afterTextChanged, which then hides the delete icon.
			mEdit.setText("");
		} else if (v == mSearch) {
			// 隐藏键盘
			InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
			// The keyboard is closed before the callback runs. The callback receives the whole
			// edit text, which may be empty.
			imm.hideSoftInputFromWindow(mEdit.getWindowToken(), 0);

			// 搜索
			mOnSearchListener.onSearch(mEdit.getText().toString());
		} else if (v == mSearchFirstLayout) {
			// 获取焦点，弹出键盘
			setLayoutStatus(true);
			// Both focusable flags are set before requestFocus, because a view that cannot take
			// focus ignores the request.
			mEdit.setFocusable(true);
			mEdit.setFocusableInTouchMode(true);
			mEdit.requestFocus();
			InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(mEdit, InputMethodManager.SHOW_FORCED);
			imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
		}
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		mOnSearchListener.onSearch(query);
		// Returning false tells the SearchView the submit was not fully handled, so its default
		// submit action also runs after the callback.
		return false;
	}

	@Override
	public boolean onQueryTextChange(String newText) {
		return false;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {	
	}

	@Override
	public void afterTextChanged(Editable s) {
		// This reads mEdit rather than s. Both hold the same text, since this watcher is added
		// only to mEdit.
		if (TextUtils.isEmpty(mEdit.getText())) {
			mDelete.setVisibility(View.GONE);
		} else {
			mDelete.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 更改SearchView拉伸状态 true拉伸 false未拉伸
	 * 
	 * @param ifStretch
	 */
	public void setLayoutStatus(boolean ifStretch) {
		if (ifStretch) {
			mSearchFirstLayout.setVisibility(View.GONE);
			mSearchSecondLayout.setVisibility(View.VISIBLE);
		} else {
			// Collapsing clears the text first, which also hides the delete icon through
			// afterTextChanged.
			mEdit.setText("");
			mSearchFirstLayout.setVisibility(View.VISIBLE);
			mSearchSecondLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * 搜索按钮事件接口
	 * 
	 */
	public interface OnSearchListener {
		public void onSearch(String str);
	}

	/**
	 * 设置包含参数搜索事件回调接口
	 * 
	 * @param onSearchListener
	 */
	public void setOnSearchListener(OnSearchListener onSearchListener) {
		mOnSearchListener = onSearchListener;
	}
}
