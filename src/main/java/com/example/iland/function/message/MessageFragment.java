/*
 * Shows unread and read messages on two ViewPager pages, each with its own instance of one shared
 * adapter class, and the two tab labels follow the selected page. refresh reloads both lists from
 * MessageDao. It runs on resume, when the fragment becomes visible, on a pull on either page, and
 * whenever PushMessageReceiver calls the static listener this fragment registers. Opening an
 * unread message marks it read and reloads the lists before leaving, so the message moves from the
 * unread page to the read page.
 */
package com.example.iland.function.message;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.example.iland.R;
import com.example.iland.database.MessageDao;
import com.example.iland.function.author.RootActivity;
import com.example.iland.function.imgdisplay.DynamicPagerAdapter;
import com.example.iland.getui.PushMessageReceiver;
import com.example.iland.model.MessageModel;

import java.util.ArrayList;

/**
 * 消息页面：未读与已读两页，数据来自MessageDao。推送消息存入后（PushMessageReceiver的监听）刷新；
 * 点击一条消息把它标为已读，并在RootActivity中打开它的ContentUrl。
 */
public class MessageFragment extends Fragment implements View.OnClickListener,
		ViewPager.OnPageChangeListener, PushMessageReceiver.onMSGComeListener {

	/** 每页最多显示的条数（已读消息最多保留200条） */
	private static final int MSG_COUNT = 200;

	/**
	 * Set from getActivity in onCreateView and used for the DAO and for inflating rows.
	 */
	private Context mContext;

	private TextView mTxtvNoRead;
	private TextView mTxtvReaded;
	private ViewPager mViewPager;
	/**
	 * Index 0 is unread and index 1 is read; onClick and onPageSelected depend on this order.
	 */
	private View[] mPages;

	private MessageListAdapter mNoReadAdapter;
	private MessageListAdapter mReadedAdapter;
	private SwipeRefreshLayout mRefreshNoRead;
	private SwipeRefreshLayout mRefreshReaded;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mContext = getActivity();
		View view = inflater.inflate(R.layout.activity_message, container, false);
		mTxtvNoRead = (TextView) view.findViewById(R.id.txtv_message_read);
		mTxtvReaded = (TextView) view.findViewById(R.id.txtv_message_readed);
		mViewPager = (ViewPager) view.findViewById(R.id.vpage_msg);

		View noReadPage = inflater.inflate(R.layout.fragment_no_read, mViewPager, false);
		View readedPage = inflater.inflate(R.layout.fragment_readed, mViewPager, false);
		mPages = new View[] { noReadPage, readedPage };

		mNoReadAdapter = new MessageListAdapter(R.layout.list_item_no_read, R.id.txtv_item_no_read_type,
				R.id.txtv_item_no_read_content, R.id.txtv_item_no_read_date);
		// The returned layouts are kept so that refresh can stop their spinners.
		mRefreshNoRead = initPage(noReadPage, R.id.refresh_no_read, R.id.listv_no_read,
				R.id.relative_no_read, mNoReadAdapter);
		mReadedAdapter = new MessageListAdapter(R.layout.list_item_readed, R.id.txtv_item_readed_type,
				R.id.txtv_item_readed_content, R.id.txtv_item_readed_date);
		mRefreshReaded = initPage(readedPage, R.id.refresh_readed, R.id.listv_readed,
				R.id.relative_readed, mReadedAdapter);

		mViewPager.setAdapter(new DynamicPagerAdapter() {
			@Override
			public View getView(ViewGroup container, int position) {
				return mPages[position];
			}

			@Override
			public int getCount() {
				return mPages.length;
			}
		});
		mViewPager.setOnPageChangeListener(this);
		mTxtvNoRead.setOnClickListener(this);
		mTxtvReaded.setOnClickListener(this);
		// Sets the tab highlight for page 0 when the view is first built.
		onPageSelected(0);

		// The receiver keeps one static listener, so whichever fragment registers last replaces
		// any earlier one.
		PushMessageReceiver.setOnMSGComeListener(this);
		return view;
	}

	private SwipeRefreshLayout initPage(View page, int refreshId, int listId, int emptyId,
			final MessageListAdapter adapter) {
		ListView listView = (ListView) page.findViewById(listId);
		// The empty view takes the list's place while its adapter has no rows.
		listView.setEmptyView(page.findViewById(emptyId));
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The captured adapter makes each list open its own rows through the shared
				// openMessage path.
				openMessage((MessageModel) adapter.getItem(position));
			}
		});
		SwipeRefreshLayout refreshLayout = (SwipeRefreshLayout) page.findViewById(refreshId);
		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// A pull on either page reloads both lists.
				refresh();
			}
		});
		return refreshLayout;
	}

	@Override
	public void onResume() {
		super.onResume();
		refresh();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden) {
			refresh();
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Clears the listener only when it still points at this fragment, so a newer listener is
		// not removed.
		if (PushMessageReceiver.mMSGComeListener == this) {
			PushMessageReceiver.setOnMSGComeListener(null);
		}
	}

	/** 有新消息存入 */
	@Override
	public void onMSGCome() {
		refresh();
	}

	private void refresh() {
		// Does nothing until onCreateView has created the adapters.
		if (mNoReadAdapter == null) {
			return;
		}
		MessageDao messageDao = new MessageDao(mContext);
		// Both lists are read from offset 0, at most MSG_COUNT rows each, and replace the old rows
		// outright instead of being merged.
		mNoReadAdapter.setData(messageDao.queryAllNoReadInfo(MSG_COUNT, 0));
		mReadedAdapter.setData(messageDao.queryAllReadedInfo(MSG_COUNT, 0));
		// Stops both spinners even when this refresh did not come from a pull.
		mRefreshNoRead.setRefreshing(false);
		mRefreshReaded.setRefreshing(false);
	}

	private void openMessage(MessageModel message) {
		// A value of 0 means unread; a message already read skips the DB write and the reload.
		if (message.getHasRead() == 0) {
			new MessageDao(mContext).updateNoToReadedNew(message);
			refresh();
		}
		Intent intent = new Intent(mContext, RootActivity.class);
		// RootActivity receives the content URL under intent_web_url.
		intent.putExtra("intent_web_url", message.getContentUrl());
		startActivity(intent);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.txtv_message_read:
			mViewPager.setCurrentItem(0);
			break;
		case R.id.txtv_message_readed:
			mViewPager.setCurrentItem(1);
			break;
		default:
			break;
		}
	}

	@Override
	public void onPageSelected(int position) {
		mTxtvNoRead.setSelected(position == 0);
		mTxtvReaded.setSelected(position == 1);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	/** 未读、已读消息列表共用的Adapter，各自的行布局与控件id由构造方法给出 */
	private class MessageListAdapter extends BaseAdapter {
		private ArrayList<MessageModel> mMessages = new ArrayList<MessageModel>();
		private int mLayoutId;
		private int mTypeId;
		private int mContentId;
		private int mDateId;

		MessageListAdapter(int layoutId, int typeId, int contentId, int dateId) {
			mLayoutId = layoutId;
			mTypeId = typeId;
			mContentId = contentId;
			mDateId = dateId;
		}

		void setData(ArrayList<MessageModel> messages) {
			// Swaps in the DAO's list as it is, then redraws.
			mMessages = messages;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return mMessages.size();
		}

		@Override
		public Object getItem(int position) {
			return mMessages.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Position doubles as the id, so ids are not stable.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled; the three TextViews are looked up again on every bind, and the
			// type view shows the user name.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(mLayoutId, parent, false);
			}
			MessageModel message = mMessages.get(position);
			((TextView) convertView.findViewById(mTypeId)).setText(message.getUserName());
			((TextView) convertView.findViewById(mContentId)).setText(message.getContent());
			((TextView) convertView.findViewById(mDateId)).setText(message.getDate());
			return convertView;
		}
	}
}
