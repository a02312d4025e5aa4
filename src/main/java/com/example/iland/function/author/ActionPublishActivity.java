/*
 * Collects a social activity's name, writer, brief, date and photos, then uploads the photos and
 * publishes the activity. The name, writer and brief are edited in ModifyInfoActivity under
 * request 2000, with type codes 2007, 2008 and 2009 that come back in the result. Photos come from
 * MediaPickHelper and can be reviewed in ImgDisplayActivity under request 3003, which hands back
 * the edited list. mWorkImgFromGallery is the one list of local paths shared by the grid,
 * submission and saved state. A successful publish sets result 5001, which the list screen uses to
 * reload.
 */
package com.example.iland.function.author;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.example.iland.R;
import com.example.iland.adapter.WorkImgAdapter;
import com.example.iland.common.BaseActivity;
import com.example.iland.common.ToolbarModule;
import com.example.iland.common.UserConfig;
import com.example.iland.data.ConnectHelper;
import com.example.iland.function.imgdisplay.ImgDisplayActivity;
import com.example.iland.function.modify.ModifyInfoActivity;
import com.example.iland.model.ActionPublishResultModel;
import com.example.iland.util.CommonUtil;
import com.example.iland.util.FileUploadUtils;
import com.example.iland.util.MediaPickHelper;
import com.example.iland.widget.GridViewNoScroll;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 社会活动发布界面
 */

public class ActionPublishActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	/* 控件 */
	private LinearLayout mLinearName, mLinearTime, mLinearBrief, mLinearWriter;
	private TextView mTxtvName, mTxtvTime, mTxtvBrief, mTxtvWriter;
	private Button mBtnSumbit;
	private GridViewNoScroll mGridvPhoto;
	private GridView mGridvVideo;
	
	/* 数据 */
	private static final String IMG_FROM_GALLERY = "img_from_gallery";
	private WorkImgAdapter mWorkImgAdapter;
	/**
	 * Holds local image paths in the order picked. Each assignment in this class stores an
	 * ArrayList, which the casts in onSaveInstanceState and onItemClick depend on.
	 */
	private List<String> mWorkImgFromGallery = new ArrayList<String>();
	private Context mContext;
	private DatePickerDialog mDatePickerDialog;
	/**
	 * Captured once in initDatePicker. It holds the dialog's starting day and the upper bound for
	 * selectable dates.
	 */
	private Calendar mCalendar;
	private boolean mIsRebuild = false;
	private ToolbarModule mToolbarModule;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_action_publish);
		mContext = this;
		// After recreation, the picked image paths come back from the saved state. mIsRebuild
		// tells onActivityResult that the adapter must be refilled from this whole list; the
		// grid shows it at once, as no result may follow.
		if (null != savedInstanceState) {
			mIsRebuild = true;
			mWorkImgFromGallery = savedInstanceState.getStringArrayList(IMG_FROM_GALLERY);
		} else {
			mIsRebuild = false;
		}
		initView();
		if (mIsRebuild) {
			mWorkImgAdapter.setData(mWorkImgFromGallery);
		}
		initDatePicker();
		initEvent();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Saving the path list lets onCreate restore the picked images after the activity is
		// recreated.
		outState.putStringArrayList(IMG_FROM_GALLERY, (ArrayList<String>) mWorkImgFromGallery);
		super.onSaveInstanceState(outState);
	}

	private void initView() {
		mToolbarModule = new ToolbarModule(this);
		mToolbarModule.hideOperation();
		mLinearName = (LinearLayout) findViewById(R.id.linear_action_publish_name);
		mTxtvName = (TextView) findViewById(R.id.txtv_action_publish_name);		
		mLinearTime = (LinearLayout) findViewById(R.id.linear_action_publish_time);
		mTxtvTime = (TextView) findViewById(R.id.txtv_action_publish_time);	
		mLinearBrief = (LinearLayout) findViewById(R.id.linear_action_publish_brief);
		mTxtvBrief = (TextView) findViewById(R.id.txtv_action_publish_brief);
		mGridvPhoto = (GridViewNoScroll) findViewById(R.id.gridv_action_publish_photo);
		mGridvVideo = (GridView) findViewById(R.id.gridv_action_publish_video);
		mBtnSumbit = (Button) findViewById(R.id.btn_action_publish_sumbit);
		mLinearWriter = (LinearLayout) findViewById(R.id.linear_action_publish_writer);
		mTxtvWriter = (TextView) findViewById(R.id.txtv_action_publish_writer);
		mWorkImgAdapter = new WorkImgAdapter(mContext);
		mGridvPhoto.setAdapter(mWorkImgAdapter);
	}

	private void initDatePicker() {
		mCalendar = Calendar.getInstance();
		// The dialog opens on the day the calendar was captured.
		mDatePickerDialog = new DatePickerDialog(mContext, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				// The year, month (plus one, since Calendar months start at zero) and day are
				// concatenated into one number for each date. The numeric comparison below then
				// orders the two dates, as long as formatTime gives month and day the same width
				// in both.
				Long currentDate = Long.valueOf(new StringBuilder(
						String.valueOf(mCalendar.get(Calendar.YEAR)))
						.append(CommonUtil.formatTime(mCalendar.get(Calendar.MONTH) + 1))
						.append(CommonUtil.formatTime(mCalendar
								.get(Calendar.DAY_OF_MONTH))).toString());
				Long selectDate = Long.valueOf(new StringBuilder(
						String.valueOf(year))
						.append(CommonUtil.formatTime(monthOfYear + 1))
						.append(CommonUtil.formatTime(dayOfMonth)).toString());
				// A chosen day later than the captured day is rejected with a toast and leaves the
				// time text unchanged. Any other day is shown as year-month-day.
				if (currentDate.longValue() < selectDate.longValue()) {
					Toast.makeText(mContext, "创作时间不得晚于今天", Toast.LENGTH_SHORT).show();
				} else {
					mTxtvTime.setText(new StringBuilder(String.valueOf(year))
									.append("-")
									.append(CommonUtil.formatTime(monthOfYear + 1))
									.append("-")
									.append(CommonUtil.formatTime(dayOfMonth))
									.toString());
				}
			}
		}, mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH),
				mCalendar.get(Calendar.DAY_OF_MONTH));
	}

	private void initEvent() {
		mToolbarModule.setTitle("社会活动");
		mLinearTime.setOnClickListener(this);
		mLinearName.setOnClickListener(this);
		mLinearWriter.setOnClickListener(this);
		mLinearBrief.setOnClickListener(this);
		mBtnSumbit.setOnClickListener(this);
		mGridvPhoto.setOnItemClickListener(this);
	}
	
	/* 按钮点击事件 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.linear_action_publish_name: 
			// Passes the current text, or "" when empty, so ModifyInfoActivity starts from what is
			// shown. Code 2007 routes the result back to the name field.
			setInfo(2007, 
					TextUtils.isEmpty(mTxtvName.getText()) ? "" : mTxtvName.getText().toString());
			break;
		case R.id.linear_action_publish_writer: 
			setInfo(2008, 
					TextUtils.isEmpty(mTxtvWriter.getText()) ? "" : mTxtvWriter.getText().toString());
			break;
		case R.id.linear_action_publish_time:
			showDatePicker();
			break;
		case R.id.linear_action_publish_brief:
			setInfo(2009, 
					TextUtils.isEmpty(mTxtvBrief.getText()) ? "" : mTxtvBrief.getText().toString());
			break;
		case R.id.btn_action_publish_sumbit:
			// Offline, only the toolbar's error state is set and nothing is validated or sent.
			if (!CommonUtil.isNetworkAvailable(this)) {
				mToolbarModule.setNetError(true);
			} else {
				// Name and at least one image are required. The three branches pick one message
				// for a missing name, missing images, or both.
				if (TextUtils.isEmpty(mTxtvName.getText()) && mWorkImgFromGallery.size() <= 0) {
					Toast.makeText(mContext, "请完善活动名称及选择至少一张图片", Toast.LENGTH_SHORT).show();
				} else if (TextUtils.isEmpty(mTxtvName.getText())) {
					Toast.makeText(mContext, "请完善活动名称", Toast.LENGTH_SHORT).show();
				} else if (mWorkImgFromGallery.size() <= 0) {
					Toast.makeText(mContext, "请选择至少一张图片", Toast.LENGTH_SHORT).show();
				} else {
					showLoading();
					uploadFile(mWorkImgFromGallery);
				}
			}
			break;
		case R.id.linear_action_back:
			finish();
			break;
		default:
			break;
		}
	}
	
	/* GridView的item点击事件 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (parent == mGridvPhoto) {
			// The last grid cell opens the image picker. Any other cell opens the viewer on the
			// whole list at that position.
			if (position == mWorkImgAdapter.getCount() - 1) {
				ChoseImg();
			} else {
				Intent intent = new Intent(mContext, ImgDisplayActivity.class);
				// Mode 3001 is passed to the viewer. Request 3003 pairs with the 3003 result
				// checked in onActivityResult, which replaces the list.
				intent.putExtra("intent_img_display_mode", 3001);
				intent.putExtra("intent_img_display_position",
						position);
				intent.putStringArrayListExtra(
						"intent_img_display_img_list",
						(ArrayList<String>) mWorkImgFromGallery);
				startActivityForResult(intent, 3003);
			}
		}
	}
	
	/* 数据编辑 */
	private void setInfo(int dataType, String data) {
		// Both the type code and the text go out under ModifyType and ModifyInfo, and
		// onActivityResult reads the same keys back.
		Intent intent = new Intent(mContext, ModifyInfoActivity.class);
		intent.putExtra("ModifyType", dataType);
		intent.putExtra("ModifyInfo", data);
		startActivityForResult(intent, 2000);
	}

	/* 选择日期 */
	private void showDatePicker() {
		if (mTxtvTime.getText() != null) {
			mTxtvTime.getText().toString().split("-");
		}
		mDatePickerDialog.show();
	}
	
	/* 选择图片 */
	private void ChoseImg() {
		MediaPickHelper.pickImg(mContext);
	}
	
	private void uploadFile(List<String> urlList) {
		// With no paths the publish goes straight to submit with an empty list. onClick only calls
		// this with at least one path.
		if (urlList.size() <= 0) {
			submit(urlList);
		} else {
			FileUploadUtils fileUploadUtils = new FileUploadUtils();
			fileUploadUtils.uploadFile(urlList);
			fileUploadUtils.setUpLoadCallback(new FileUploadUtils.UploadCallback() {
				@Override
				public void uploadSuccess(List<String> urlList) {
					// The callback receives the uploaded addresses, which replace the local paths
					// for the publish request.
					Log.e("图片上传成功之后，获取的图片地址", urlList.toString());
					submit(urlList);
				}

				@Override
				public void uploadError() {
					// An upload failure only hides the loading indicator, so the form stays filled
					// for another try.
					cancelLoading();
				}
			});
		}
	}
	
	private void submit(List<String> urlList) {
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				cancelLoading();
				Toast.makeText(mContext, "社会活动发布失败，请重试", Toast.LENGTH_SHORT).show();
			}
		};
		
		Response.Listener<String> respListener = new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {		
				// The loading indicator is hidden before parsing, so it is hidden on success and
				// on a non-zero status alike.
				cancelLoading();
				Gson gson = new Gson();
				ActionPublishResultModel result = gson.fromJson(response,
						ActionPublishResultModel.class);
				// A status other than "0" leaves the screen open with the loading indicator
				// already hidden, and says the publish failed.
				if ("0".equals(result.status)) {
					Toast.makeText(mContext, "社会活动发布成功", Toast.LENGTH_SHORT).show();					
					// Result code 5001 is what ActionManagementActivity checks before reloading
					// its list.
					setResult(5001);
					finish();
				} else {
					Toast.makeText(mContext, "社会活动发布失败，请重试", Toast.LENGTH_SHORT).show();
				}
			}
		};
		
		// The first uploaded address becomes the cover picture, or "" when the list is empty.
		String picUrl = "";
		if (urlList.size() > 0) {
			picUrl = urlList.get(0);
		} else {
			picUrl = "";
		}
		String imgUrl = "";
		// Joins all addresses with commas and no trailing comma. For example, a, b, c becomes
		// "a,b,c", and a single address stays as it is.
		for (int i = 0; i < urlList.size(); i++) {
			if (i == urlList.size() - 1) {
				imgUrl = imgUrl + urlList.get(i);
			} else {
				imgUrl = imgUrl + urlList.get(i) + ",";
			}
		}
		UserConfig userConfig = UserConfig.getInstance();
		// A null user id is sent as "". The text fields are sent as currently shown, including an
		// unset date.
		ConnectHelper.getInstance().publishAction(
				userConfig.getUserInfo().getWechaId() == null ? ""
						: userConfig.getUserInfo().getWechaId(),
						picUrl, mTxtvBrief.getText().toString(), 
				mTxtvName.getText().toString(),
				mTxtvWriter.getText().toString(), 
				mTxtvTime.getText().toString(),
				imgUrl,
				respListener, errorListener);
		Log.e("社会活动开始发布", "145259801415a3a3cac7b8da0dfeb56b7961bba1ed" + urlList 
				+ mTxtvBrief.getText().toString() 
				+ mTxtvName.getText().toString() 
				+ mTxtvWriter.getText().toString() 
				+ "\t图片路径：" + picUrl
				);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every result is first offered to MediaPickHelper. A non-null path means this result came
		// from the image picker.
		String workImgUrl = MediaPickHelper.getImgUrl(mContext, requestCode, resultCode, data);
		if (null != workImgUrl) {
			mWorkImgFromGallery.add(workImgUrl);
			// After recreation, the adapter is set to the whole stored list. Otherwise only the
			// new path is appended.
			if (mIsRebuild) {
				mWorkImgAdapter.setData(mWorkImgFromGallery);
			} else {
				mWorkImgAdapter.addData(workImgUrl);
			}
		} else if (mIsRebuild) {
			mWorkImgAdapter.setData(mWorkImgFromGallery);
		}
		
		// Only a confirmed edit with data applies. The returned type code picks the field: 2007
		// sets the name, 2009 the brief and 2008 the writer.
		if (RESULT_OK == resultCode
				&& null != data
				&& 2000 == requestCode) {
			int dataType = data.getIntExtra("ModifyType", 0);
			switch (dataType) {
			case 2007:
				mTxtvName.setText(data.getStringExtra("ModifyInfo"));
				break;
			case 2009:
				mTxtvBrief.setText(data.getStringExtra("ModifyInfo"));
				break;
			case 2008:
				mTxtvWriter.setText(data.getStringExtra("ModifyInfo"));
			default:
				break;
			}
		}
		if (3003 == requestCode
				&& 3003 == resultCode &&
				null != data) {
			// The viewer's returned list replaces both the field and the grid data, so removals
			// made in the viewer take effect.
			mWorkImgFromGallery = data.getStringArrayListExtra("intent_img_display_img_list");
			mWorkImgAdapter.setData(mWorkImgFromGallery);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
