/*
 * Collects a work's name, writer, creation date, brief, category and picked images, then publishes
 * them to the server. Category names and ids are fetched once on first creation and kept as two
 * parallel lists that feed the spinner. Text fields are edited in ModifyInfoActivity and images
 * come from MediaPickHelper or the image viewer, all returning through onActivityResult. Submit
 * checks the input, uploads the image paths with FileUploadUtils, then sends the returned URLs
 * with the form through ConnectHelper; status "0" sets result 5000 and finishes. The form, image
 * list and category lists survive re-creation through the saved Bundle, and isRebuild changes how
 * the image adapter is refreshed.
 */
package com.example.iland.function.author;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.Spinner;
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
import com.example.iland.function.imgdisplay.ImgDisplayConfig;
import com.example.iland.function.modify.ModifyInfoActivity;
import com.example.iland.model.AuthorClassesModel;
import com.example.iland.model.WrokPublishResultModel;
import com.example.iland.util.CommonUtil;
import com.example.iland.util.FileUploadUtils;
import com.example.iland.util.MediaPickHelper;
import com.example.iland.widget.GridViewNoScroll;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Handles clicks on the field rows and the submit button itself, and taps on the photo grid.
 */
public class WorkPublishActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	private Context mContext;

	private ToolbarModule mToolbar;
	private Button mBtnSumbit;

	private LinearLayout mLinearName, mLinearTime, mLinearBrief, mLinearFake, mLinearClasses, mLinearWriter;

	private TextView mTxtvName, mTxtvTime, mTxtvBrief, mTxtvFake, mTxtvWriter;
	
	
	/** 作者的作品分类*/
	private AuthorClassesModel mAuthorClasses;
	/**
	 * Kept in step with mClassesIdList by insertion order, so index i of one matches index i of
	 * the other; submit finds the id through the selected name's index.
	 */
	private List<String> mClassesNameList = new ArrayList<String>();	//作品分类名称列表
	private List<String> mClassesIdList = new ArrayList<String>();	//作品分类id列表
	

	private GridViewNoScroll mGridvPhoto;
	private GridView mGridvVideo;
	private WorkImgAdapter mWorkImgAdapter;
	private Spinner mtvClasses;
	
	/**
	 * Local paths of picked images. Upload URLs are passed to submit as an argument and never
	 * stored here. The list is replaced wholesale when the image viewer returns result 3003.
	 */
	private List<String> mWorkImgFromGallery = new ArrayList<String>();

	private static final int REQUEST_GALLERY = 1001;
	private static final int SELECT_PIC = 1002;
	private static final int SELECT_PIC_KITKAT = 1003;

	/** 日期选择器对象 */
	private DatePickerDialog mDatePickerDialog;
	/** 日历对象 */
	private Calendar mCalendar;


	private static final String NAME = "name";
	private static final String WRITER = "writer";
	private static final String DATE = "date";
	private static final String INFO = "info";
	private static final String CLASS = "class";
	private static final String IMG_FROM_GALLERY = "img_from_gallery";
	private static final String CLASSES_NAME = "classes_name";
	private static final String CLASSES_ID = "classes_id";

	
	/**
	 * True only when the activity was re-created from a saved Bundle. onActivityResult then resets
	 * the adapter to the whole list instead of appending one path.
	 */
	private boolean isRebuild = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//去除标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_work_publish);
		mContext = this;
		initView();
		initData();
		initDatePicker();
		initEvent();
		
		// On re-creation the saved fields and class lists are restored and the classes are not
		// fetched again. The adapter, created empty in initView, gets the restored image list
		// here; with isRebuild onActivityResult sets it to the whole list again.
		if(savedInstanceState !=null ) {
			isRebuild = true;
			mWorkImgFromGallery = savedInstanceState.getStringArrayList(IMG_FROM_GALLERY);
			mWorkImgAdapter.setData(mWorkImgFromGallery);
			mTxtvName.setText(savedInstanceState.getString(NAME));
			mTxtvWriter.setText(savedInstanceState.getString(WRITER));
			mTxtvTime.setText(savedInstanceState.getString(DATE));
			mTxtvBrief.setText(savedInstanceState.getString(INFO));
			mClassesNameList = savedInstanceState.getStringArrayList(CLASSES_NAME);
			mClassesIdList = savedInstanceState.getStringArrayList(CLASSES_ID);
			mtvClasses.setAdapter(new ArrayAdapter<String>(mContext,
					android.R.layout.simple_spinner_dropdown_item,
					mClassesNameList));
			// The saved category is matched by name. If none was selected, or the name is not in
			// the restored list, indexOf yields -1.
			mtvClasses.setSelection(mClassesNameList.indexOf(savedInstanceState.getString(CLASS)));
			
		}else {
			isRebuild = false;
			// 获取作者的作品分类
			getClasses();
		}		
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// The casts hold because every list assigned here is created as an ArrayList or read back
		// from a Bundle or Intent as an ArrayList.
		outState.putStringArrayList(IMG_FROM_GALLERY, (ArrayList<String>)mWorkImgFromGallery);
		outState.putString(NAME, mTxtvName.getText().toString());
		outState.putString(WRITER, mTxtvWriter.getText().toString());
		outState.putString(DATE, mTxtvTime.getText().toString());
		outState.putString(INFO, mTxtvBrief.getText().toString());
		// getSelectedItem returns null while the spinner has no entries, so CLASS can be saved as
		// null.
		outState.putString(CLASS, (String) mtvClasses.getSelectedItem());
		outState.putStringArrayList(CLASSES_NAME, (ArrayList<String>)mClassesNameList);
		outState.putStringArrayList(CLASSES_ID, (ArrayList<String>)mClassesIdList);
	}

	private void initData() {
		// Captured once at creation. Both the picker's initial date and the "not later than today"
		// check use this instant, not the time of the pick.
		mCalendar = Calendar.getInstance();
	}

	private void initView() {
		mToolbar = new ToolbarModule(this);

		mLinearName = (LinearLayout) findViewById(R.id.linear_publish_name);
		mTxtvName = (TextView) findViewById(R.id.txtv_publish_name);

		mLinearTime = (LinearLayout) findViewById(R.id.linear_publish_time);
		mTxtvTime = (TextView) findViewById(R.id.txtv_publish_time);

		mLinearBrief = (LinearLayout) findViewById(R.id.linear_publish_brief);
		mTxtvBrief = (TextView) findViewById(R.id.txtv_publish_brief);

		mLinearFake = (LinearLayout) findViewById(R.id.linear_publish_anti_fake);
		mTxtvFake = (TextView) findViewById(R.id.txtv_publish_anti_fake);

		mGridvPhoto = (GridViewNoScroll) findViewById(R.id.gridv_publish_photo);
		mGridvVideo = (GridView) findViewById(R.id.gridv_publish_video);

		mBtnSumbit = (Button) findViewById(R.id.btn_publish_sumbit);

	
		mLinearClasses = (LinearLayout) findViewById(R.id.linear_publish_classes);
		mtvClasses = (Spinner) findViewById(R.id.tv_publish_classes);

		mGridvPhoto = (GridViewNoScroll) findViewById(R.id.gridv_publish_photo);
		
		mLinearWriter = (LinearLayout) findViewById(R.id.linear_publish_writer);
		mTxtvWriter = (TextView) findViewById(R.id.txtv_publish_writer);

		// ---------- Adapter ---------

		mWorkImgAdapter = new WorkImgAdapter(mContext);
		mGridvPhoto.setAdapter(mWorkImgAdapter);

	}

	private void initDatePicker() {
		mDatePickerDialog = new DatePickerDialog(mContext,
				new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						// Both dates become numbers by joining year, month+1 and day through
						// CommonUtil.formatTime and parsing the result as a Long. The +1 is needed
						// because Calendar and the picker count months from 0. The comparison
						// follows calendar order only while formatTime gives fixed-width parts.
						Long currentDate = Long.valueOf(mCalendar.get(Calendar.YEAR) + "" + CommonUtil.formatTime(mCalendar.get(Calendar.MONTH) + 1) + "" + CommonUtil.formatTime(mCalendar.get(Calendar.DAY_OF_MONTH)));
						Long selectDate = Long.valueOf(year + "" + CommonUtil.formatTime(monthOfYear+1) + "" + CommonUtil.formatTime(dayOfMonth));
						// A later date only shows a toast. The field keeps its previous text.
						if (currentDate < selectDate) {
							Toast.makeText(mContext, "创作时间不得晚于今天",
									Toast.LENGTH_SHORT).show();
						} else
							mTxtvTime.setText(year + "-" + CommonUtil.formatTime(monthOfYear + 1) + "-" + CommonUtil.formatTime(dayOfMonth));
					}
				}, mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH),
				mCalendar.get(Calendar.DAY_OF_MONTH));
	}

	private void initEvent() {
		mToolbar.setTitle("作品发布");
		mToolbar.hideOperation();
		mLinearClasses.setOnClickListener(this);
		mLinearTime.setOnClickListener(this);
		mLinearName.setOnClickListener(this);
		mLinearWriter.setOnClickListener(this);
		mLinearBrief.setOnClickListener(this);
		mBtnSumbit.setOnClickListener(this);
		mGridvPhoto.setOnItemClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The name, writer and brief rows open ModifyInfoActivity with codes 2004, 2005 and 2006.
		// The classes row is registered as a listener but has no case here, so its clicks fall to
		// default and do nothing.
		switch (v.getId()) {
		case R.id.linear_publish_name:
			// The current text is passed so the editor starts from it, or "" when the field is
			// empty.
			setInfo(2004, TextUtils.isEmpty(mTxtvName.getText()) ? "" : mTxtvName.getText().toString());
			break;
		case R.id.linear_publish_writer:
			setInfo(2005, TextUtils.isEmpty(mTxtvWriter.getText()) ? "" : mTxtvWriter.getText().toString());
			break;
		case R.id.linear_publish_time:
			showDatePicker();
			break;
		case R.id.linear_publish_brief:
			setInfo(2006, TextUtils.isEmpty(mTxtvBrief.getText()) ? "" : mTxtvBrief.getText().toString());
			break;
		case R.id.btn_publish_sumbit:
			// When offline, the toolbar is flagged and nothing is validated or sent.
			if(!CommonUtil.isNetworkAvailable(WorkPublishActivity.this)) {
				mToolbar.setNetError(true);
				return;
			}
			//发布前对四项的检测
			if(TextUtils.isEmpty(mTxtvName.getText())&& mWorkImgFromGallery.size()<=0) {
					Toast.makeText(mContext, "请完善作品名称及选择至少一张图片", Toast.LENGTH_SHORT).show();
			}else if(TextUtils.isEmpty(mTxtvName.getText())) {
				Toast.makeText(mContext, "请完善作品名称", Toast.LENGTH_SHORT).show();
			}else if(mWorkImgFromGallery.size()<=0) {
				Toast.makeText(mContext, "请选择至少一张图片", Toast.LENGTH_SHORT).show();
			}else if(mtvClasses.getSelectedItem() == null) {
				Toast.makeText(mContext, "请选择作品分类", Toast.LENGTH_SHORT).show();
			}else{
				// The checks run in order: name and images together, then name, then images, then
				// category. Only when all pass does the upload start. The loading state begun here
				// is cleared by cancelLoading in the upload-error listener or in the submit
				// listeners.
				uploadFile(mWorkImgFromGallery);
				showLoading();
			}

			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (parent == mGridvPhoto) {
			// 判断点击的是否是“添加”。如果是，图片从系统相册获取
			// 否则，跳转到图片浏览Activity查看原图。
			if (position == mWorkImgAdapter.getCount() - 1)
				ChoseImg();
			else {

				// Positions before the last index into mWorkImgFromGallery. The viewer opens in
				// mode 3001 at that position.
				Intent intent = new Intent(WorkPublishActivity.this,
						ImgDisplayActivity.class);
				intent.putExtra("intent_img_display_mode", 3001);
				intent.putExtra("intent_img_display_position",
						position);
				intent.putStringArrayListExtra(
						"intent_img_display_img_list",
						(ArrayList<String>) mWorkImgFromGallery);
				// CODE_IMG_DISPLAY is matched in onActivityResult. The viewer gets the current path list and
				// the tapped position.
				startActivityForResult(intent, ImgDisplayConfig.CODE_IMG_DISPLAY);
			}
		}
	}

	// ----------------------- 网络 ---------------
	/**
	 * 获取作品的作品分类
	 */
	private void getClasses() {

		// --------- 定义网络请求的响应结果 -----------
				Response.ErrorListener errorListener = new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Toast.makeText(mContext, "获取作品分类失败",
								Toast.LENGTH_SHORT).show();
					}
				};

				Response.Listener<String> respListener = new Response.Listener<String>() {

					@Override
					public void onResponse(String resp) {
						// On a parse failure the user is told, as when the request fails. The spinner
						// then keeps no entries.
						try {
							Gson gson = new Gson();
							// Gson yields null for an empty body. A null model or null data list
							// then throws inside initAuthorClassesAdapter and lands in the catch.
							mAuthorClasses = gson.fromJson(resp, AuthorClassesModel.class);
							// 加载数据
							initAuthorClassesAdapter(mAuthorClasses);
						} catch (Exception e) {
							e.printStackTrace();
							Toast.makeText(mContext, "获取作品分类失败",
									Toast.LENGTH_SHORT).show();
						}
					}

				};

				UserConfig user = UserConfig.getInstance();
				// With no stored user info the request is sent with an empty id.
				ConnectHelper.getInstance().getClasses(user.getUserInfo() == null ? ""
						: user.getUserInfo().getWechaId(), respListener, errorListener);
	
	}

	/**
	 * 作品分类的Adapter
	 * @param authorClasses
	 */
	private void initAuthorClassesAdapter(AuthorClassesModel authorClasses) {
		// The lists are appended to, not cleared. This runs only on a first creation, when both
		// lists start empty.
		for(AuthorClassesModel.AuthorClassesDataModel classes : authorClasses.data ) {
			mClassesNameList.add(classes.name);
			mClassesIdList.add(classes.id);
		}
		// The spinner shows names only; ids stay reachable by the same index.
		mtvClasses.setAdapter(new ArrayAdapter<String>(mContext,
				android.R.layout.simple_spinner_dropdown_item,
				mClassesNameList));
	}
	
	// ------------ 数据修改 ---------------

	private void setInfo(int modifyType, String modifyInfo) {
		Intent intent = new Intent(mContext, ModifyInfoActivity.class);
		intent.putExtra("ModifyType", modifyType);
		intent.putExtra("ModifyInfo", modifyInfo);
		// onActivityResult matches request code 2000 and reads ModifyType from the returned Intent
		// to pick which field receives ModifyInfo.
		startActivityForResult(intent, 2000);
	}

	private void uploadFile(List<String> list) {
		// onClick only calls this with a non-empty list, so from there the upload branch is the
		// one taken.
		if(list.size()<=0) {//如果用户没有选择图片,直接提交后台
			submit(list);
		}else {//如果用户选择图片，先上传图片
			FileUploadUtils mFileUploadUtils = new FileUploadUtils();
			mFileUploadUtils.uploadFile(list);	//上传图片
			mFileUploadUtils.setUpLoadCallback(new FileUploadUtils.UploadCallback() {
				
				@Override
				public void uploadSuccess(List<String> urlList) {
					// The uploader supplies the URLs in urlList, and only those reach submit,
					// never the local paths.
					Log.e("图片上传成功之后，获取的图片地址",urlList.toString());
					//上传成功之后，提交后台
					submit(urlList);
				}
	
				@Override
				public void uploadError() {
					// An upload failure only ends the loading state; no message is shown.
					cancelLoading();
				}
			});
		}
	}

	/**
	 * 发布作品
	 */
	private void submit(List<String> imgUrlList) {
		
			// ------------ 定义网络请求结果 ---------------
			Response.ErrorListener errorListener = new Response.ErrorListener() {
	
				@Override
				public void onErrorResponse(VolleyError error) {
					cancelLoading();
					Toast.makeText(mContext, "发布失败，请重试",
							Toast.LENGTH_SHORT).show();
				}
			};
	
			Response.Listener<String> respListener = new Response.Listener<String>() {
	
				@Override
				public void onResponse(String resp) {
					// Loading ends before parsing, so it is cleared whatever status comes back.
					cancelLoading();
					Gson gson = new Gson();
					WrokPublishResultModel publishResult = gson.fromJson(resp,
							WrokPublishResultModel.class);
					// 加载数据
					if ("0".equals(publishResult.status)) {
						Toast.makeText(mContext, "发布成功",
								Toast.LENGTH_SHORT).show();
						// Result code 5000 lets the caller tell a successful publish from a plain
						// back press.
						setResult(5000);
						finish();
					} else {
						Toast.makeText(mContext, "发布失败，请重试",
								Toast.LENGTH_SHORT).show();
					}
				}
	
			};
			// ---------- 解析数据 ------------------
			int classIndex = mClassesNameList.lastIndexOf(mtvClasses.getSelectedItem().toString());
			// classIndex above maps the selected name back to its id; with duplicate names,
			// lastIndexOf picks the id of the last match. The first URL is also sent on its own.
			String strUrl = imgUrlList.size()>0 ? imgUrlList.get(0) : "";
			String strUrlList = "";
			// Joins the URLs with commas and no trailing comma. For [a, b, c], a and b get ","
			// appended and c is added bare, giving "a,b,c". One URL gives itself, and an empty
			// list gives "".
			for(int i = 0; i<imgUrlList.size(); i++) {
				if(i==imgUrlList.size()-1) {
					strUrlList = strUrlList +imgUrlList.get(i);
				}else {
					strUrlList = strUrlList +imgUrlList.get(i)+",";
				}
			}
			// ------------- 加载获取数据 -------------------
			UserConfig user = UserConfig.getInstance();
			// The date argument is whatever mTxtvTime shows: the yyyy-MM-dd text set by the
			// picker, or its initial text if no date was picked.
			ConnectHelper.getInstance().publishAuthorWork(user.getUserInfo().getWechaId()==null ? "" : user.getUserInfo().getWechaId(), 
					mClassesIdList.get(classIndex), mtvClasses.getSelectedItem().toString(),
					strUrl, mTxtvBrief.getText().toString(),
					mTxtvName.getText().toString(),
					mTxtvWriter.getText().toString(), 
					mTxtvTime.getText().toString(), 
					strUrlList, 
					respListener, errorListener);
	
			Log.e("作品开始发布", "YOUR_APP_ID" + mClassesIdList
					.get(classIndex)
					+ mtvClasses.getSelectedItem().toString()
					+imgUrlList + mTxtvBrief.getText().toString()
					+ mTxtvName.getText().toString() + mTxtvWriter.getText().toString()+"\t图片路径："+strUrl);
	}
	
	private void showDatePicker() {
		if (mTxtvTime.getText() != null) {
			mTxtvTime.getText().toString().split("-");
		}
		// The dialog reopens at the date captured in initData, not at the date already shown.
		mDatePickerDialog.show();
	}

	private void ChoseImg() {
		// The picked image comes back through onActivityResult, where MediaPickHelper.getImgUrl
		// turns the result into a path.
		MediaPickHelper.pickImg(mContext);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// A non-null path is taken as a newly picked image. This check runs for every result,
		// including the 2000 and CODE_IMG_DISPLAY requests handled below.
		String strImgUrl = MediaPickHelper.getImgUrl(mContext, requestCode, resultCode, data);
		// Without a rebuild, the new path is appended to both the list and the adapter, keeping
		// the two in step one item at a time.
		if (strImgUrl != null) {
			mWorkImgFromGallery.add(strImgUrl);
			if(isRebuild) {
				mWorkImgAdapter.setData(mWorkImgFromGallery);
			}else {
				mWorkImgAdapter.addData(strImgUrl);
			}
		}else if(isRebuild){
			// After re-creation the adapter is reset to the full list on every result, even when
			// no image was picked.
			mWorkImgAdapter.setData(mWorkImgFromGallery);
		}
		if (Activity.RESULT_OK == resultCode && data != null
				&& requestCode == 2000) {
			// A missing ModifyType reads as 0 and changes no field.
			switch (data.getIntExtra("ModifyType", 0)) {
			case 2004:
				mTxtvName.setText(data
						.getStringExtra("ModifyInfo"));
				break;
			case 2005:
				mTxtvWriter.setText(data
						.getStringExtra("ModifyInfo"));
				break;
			case 2006:
				mTxtvBrief.setText(data
						.getStringExtra("ModifyInfo"));
				break;
			default:
				break;
			}
		}
		
		// Only result 3003 replaces the local list with the viewer's returned list and resets the
		// adapter to it. Other results from the viewer keep the current images.
		if(data!=null&&requestCode == ImgDisplayConfig.CODE_IMG_DISPLAY && resultCode == 3003) {
			mWorkImgFromGallery = data.getStringArrayListExtra("intent_img_display_img_list");
			mWorkImgAdapter.setData(mWorkImgFromGallery);
		}
		// The base class gets every result after this activity has handled its own request codes.
		super.onActivityResult(requestCode, resultCode, data);
	}
}
