/*
 * Edits a social-activity record: it loads the record by ID from the server, lets the user change
 * name, writer and brief through a separate edit screen and the date through a picker, and keeps a
 * picture grid. Pictures come from two lists, URLs already on the server and local paths picked
 * from the gallery, and the grid adapter shows both with its last cell opening the picker. On
 * submit the local paths are uploaded first, the returned URLs are put after the server URLs, and
 * the joined list goes out with the text fields in one edit request. The record ID and both lists
 * are saved in the instance state, and isRebuild decides whether the grid is refilled from them
 * rather than from the loaded record.
 */
package com.example.iland.function.author;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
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
import com.example.iland.model.AuthorActionInfoModel;
import com.example.iland.model.WrokPublishResultModel;
import com.example.iland.util.CommonUtil;
import com.example.iland.util.FileUploadUtils;
import com.example.iland.util.MediaPickHelper;
import com.example.iland.util.UriUtils;
import com.example.iland.widget.GridViewNoScroll;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ActionEditActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener{

    private LinearLayout    mLinearName;            //名称
    private LinearLayout    mLinearTime;            //时间
    private LinearLayout    mLinearBrief;           //简介
    private GridViewNoScroll     mGridvPhoto;           //相册
    private GridView        mGridvVideo;            //视频
    private Button          mBtnSumbit;             //提交
    private LinearLayout    mLinearWriter;    //作者
    private EditText          mTxtvBrief;             //简介
    private TextView        mTxtvName;              //活动名称
    private TextView        mTxtvWriter;       //作者
    private TextView        mTxtvTime;              //时间
    private TextView        mActionInfoTips;
    
    private ToolbarModule   mToolbarModule;
    
    private Calendar        mCalendar;
    private DatePickerDialog mDatePickerDialog; //日期选择
    
    private WorkImgAdapter mWorkImgAdapter;
    
    /**
     * Local paths only; these are the pictures uploadFile sends before submitting, and they are
     * replaced by the viewer's list when it returns with result 3003.
     */
    private List<String> mImgFromGallery = new ArrayList<String>();  //从相册获取的图片
    /**
     * Rebuilt on each submit from the server URLs followed by the freshly uploaded URLs, so its
     * order decides which URL is sent first.
     */
    private List<String> mImgToSubmit = new ArrayList<String>();
    /**
     * Filled once from the loaded record on a fresh screen, or restored from the saved state;
     * these URLs are submitted again as they are, without upload.
     */
    private List<String> mImgFromService = new ArrayList<String>(); //从服务器上加载的图片数据
    
    /**
     * Sent with both the detail request and the edit request; it stays empty when neither the
     * saved state nor the intent carries an ID.
     */
    private String  mActionId = "";  //活动ID
    
    /**
     * True only when the saved state held an ID; it stops getActionInfo from adding server
     * pictures a second time and makes picker results refill the whole grid.
     */
    private boolean isRebuild = false; //界面是否为重新恢复的
    
    private AuthorActionInfoModel mAuthorActionInfo;
    
    private static String IMG_FROM_GALLERY = "img_from_gallery";  //保存图片列表
    private static String IMG_FROM_SERVICE = "img_from_service";
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {                 
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_action_edit);
        initData(savedInstanceState);
        initView();
        // After a rebuild the new, empty adapter shows the restored lists at once, as no result
        // may follow.
        if (isRebuild) {
            mWorkImgAdapter.setData(mImgFromService);
            mWorkImgAdapter.addData(mImgFromGallery);
        }
        initDatePicker();
        initEvent();
        getActionInfo();
       
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        outState.putString("intent_action_id", mActionId);
        // The casts hold because both lists start as ArrayList and are only ever replaced by lists
        // read back from a Bundle or an Intent.
        outState.putStringArrayList(IMG_FROM_GALLERY, (ArrayList<String>)mImgFromGallery);
        outState.putStringArrayList(IMG_FROM_SERVICE, (ArrayList<String>) mImgFromService);
        super.onSaveInstanceState(outState);
    }
    
	private void initView(){
        mToolbarModule = new ToolbarModule(this);
        mToolbarModule.hideOperation();
        
		mLinearName = (LinearLayout)findViewById(R.id.linear_action_edit_name);
		mTxtvName = (TextView)findViewById(R.id.txtv_action_edit_name);
		mLinearTime = (LinearLayout)findViewById(R.id.linear_action_edit_time);
		mTxtvTime = (TextView)findViewById(R.id.txtv_action_edit_time);
		mLinearBrief = (LinearLayout)findViewById(R.id.linear_action_edit_brief);
		mTxtvBrief = (EditText)findViewById(R.id.txtv_action_edit_brief);
		mGridvPhoto = (GridViewNoScroll)findViewById(R.id.gridv_action_edit_photo);
		mGridvVideo = (GridView)findViewById(R.id.gridv_action_edit_video);
		mBtnSumbit = (Button)findViewById(R.id.btn_action_edit_sumbit);
		mLinearWriter = (LinearLayout) findViewById(R.id.linear_action_edit_writer);
		mTxtvWriter = (TextView) findViewById(R.id.txtv_action_edit_writer);
		mActionInfoTips = (TextView) findViewById(R.id.act_action_edit_info_tips);
		

		// The adapter starts empty; pictures arrive later from getActionInfo, from the restored
		// lists in onCreate, or from picker results.
		mWorkImgAdapter = new WorkImgAdapter(this);
        mGridvPhoto.setAdapter(mWorkImgAdapter);

		
	}
	
	private void initDatePicker(){
		 // The calendar is read once here, so "today" for the date check is fixed at the moment
		 // the screen was created.
		 mCalendar = Calendar.getInstance();
		 mDatePickerDialog = new DatePickerDialog(this,new DatePickerDialog.OnDateSetListener() {
			
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			    // Both dates are built as year, then formatted month and day, concatenated and
			    // parsed as one number, so a plain numeric compare orders them by date; Calendar
			    // months start at 0, hence the +1 on each month.
			    Long currentDate = Long.valueOf(mCalendar.get(Calendar.YEAR) + "" 
                        + CommonUtil.formatTime(mCalendar.get(Calendar.MONTH) + 1) + ""
                        + CommonUtil.formatTime(mCalendar.get(Calendar.DAY_OF_MONTH)));
                Long selectDate = Long.valueOf(year + CommonUtil.formatTime((monthOfYear + 1)) + CommonUtil.formatTime(dayOfMonth));
				if(currentDate < selectDate){
					Toast.makeText(ActionEditActivity.this, "创作时间不得晚于今天", Toast.LENGTH_SHORT).show();
				} else{
					// The shown text is not run through formatTime, so single-digit months and
					// days stay unpadded.
					mTxtvTime.setText(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
				}	
			}
		}, mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH), mCalendar.get(Calendar.DAY_OF_MONTH));
	}
	
	private void initEvent(){
	    mToolbarModule.setTitle("社会活动");
		mLinearTime.setOnClickListener(this);
		mLinearName.setOnClickListener(this);
		mLinearWriter.setOnClickListener(this);
		mLinearBrief.setOnClickListener(this);
		mBtnSumbit.setOnClickListener(this);
		mGridvPhoto.setOnItemClickListener(this);
	}
	
    /**
     * A saved Bundle wins over the launch intent; a restored screen reads the ID and both picture
     * lists back from it, while a fresh screen takes only the ID.
     */
    private void initData(Bundle savedInstanceState) {
      
        if (savedInstanceState != null && savedInstanceState.getString("intent_action_id") != null) {
            isRebuild = true; //界面是恢复过来的
            mActionId = savedInstanceState.getString("intent_action_id");
            mImgFromGallery = savedInstanceState.getStringArrayList(IMG_FROM_GALLERY);
            mImgFromService = savedInstanceState.getStringArrayList(IMG_FROM_SERVICE);
          
        } else if (getIntent().getStringExtra("intent_action_id") != null) {
            isRebuild = false; //界面不是恢复过来的
            mActionId = getIntent().getStringExtra("intent_action_id");
        }
    }
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.linear_action_edit_name:
		    // Each text field opens the edit screen with its own type code (2007 name, 2008
		    // writer, 2009 brief), which onActivityResult reads back to choose the field to fill.
		    setInfo(2007, TextUtils.isEmpty(mTxtvName.getText()) ? "" : mTxtvName.getText().toString());
			break;
		case R.id.linear_action_edit_writer:
            setInfo(2008, TextUtils.isEmpty(mTxtvWriter.getText()) ? "" : mTxtvWriter.getText().toString());
            break;
		case R.id.linear_action_edit_time:
			showDatePicker();
			break;
		case R.id.linear_action_edit_brief:
		    setInfo(2009, TextUtils.isEmpty(mTxtvBrief.getText()) ? "" : mTxtvBrief.getText().toString());
			break;
		case R.id.btn_action_edit_sumbit:
		    // With no network only the toolbar error is shown and nothing is validated or sent.
		    if (!CommonUtil.isNetworkAvailable(this)) {
                mToolbarModule.setNetError(true);
                break;
            }
		    // The last grid cell is the picker tile (see onItemClick), so a count of one or less
		    // is read here as no picture chosen; when both name and picture are missing, a single
		    // combined message is shown instead of two.
		    if (TextUtils.isEmpty(mTxtvName.getText()) && mWorkImgAdapter.getCount() <= 1) {
		        Toast.makeText(this, "请完善活动名称及选择至少一张图片", Toast.LENGTH_SHORT).show();
		        break;
            }
		    
            if (TextUtils.isEmpty(mTxtvName.getText())) {
                Toast.makeText(this, "请完善活动名称", Toast.LENGTH_SHORT).show();
                break;
            }
            
            if (mWorkImgAdapter.getCount() <= 1) {
                Toast.makeText(this, "请选择至少一张图片", Toast.LENGTH_SHORT).show();
                break;
            }
            
            // Only gallery paths are passed to the upload; server URLs are added later inside
            // uploadFile.
            showLoading();
            uploadFile(mImgFromGallery);
            
            
			break;
          case R.id.linear_action_back:
              finish();
              break;
		default:
			break;
		}
	}

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (parent == mGridvPhoto) {
            // The last position is the picker tile; any other cell is a picture and opens the
            // full-size viewer at that index.
            if (position == mWorkImgAdapter.getCount() - 1) {
                ChoseImg();
            } else {
                //点击显示大图
                    Intent intent = new Intent(this, ImgDisplayActivity.class);
                    intent.putExtra("intent_img_display_mode", 3002); //点击图片放大
                    intent.putExtra("intent_img_display_position", position);
                    // The viewer gets the shown list and both source lists so it can hand all
                    // three back under request code 3003 after changes.
                    intent.putStringArrayListExtra("intent_img_display_img_list", (ArrayList<String>) mWorkImgAdapter.getData());
                    intent.putStringArrayListExtra("intent_img_from_service", (ArrayList<String>) mImgFromService);
                    intent.putStringArrayListExtra("intent_img_from_gallery", (ArrayList<String>) mImgFromGallery);
                    startActivityForResult(intent, 3003);
            }
        }
    }
	private void uploadFile(List<String> pathList){
	    // 重新提交时不保留上一次的图片地址
	    mImgToSubmit.clear();
	    // With no local pictures the upload step is skipped and the server URLs alone are
	    // submitted.
	    if (pathList.size() <= 0) {
	        mImgToSubmit.addAll(mImgFromService);
	        submit(mImgToSubmit);
	        
        } else {
            //多图上传
                FileUploadUtils fileUploadUtils = new FileUploadUtils();
                  fileUploadUtils.uploadFile(pathList); 
                  fileUploadUtils.setUpLoadCallback(new FileUploadUtils.UploadCallback() {
                      
                      @Override
                      public void uploadSuccess(List<String> result) {
                          // Server URLs go first and uploaded URLs after them, so after a two-URL
                          // server list and one upload the submitted list is the two server URLs,
                          // then the new one.
                          mImgToSubmit.addAll(mImgFromService);
                          mImgToSubmit.addAll(result);
                          submit(mImgToSubmit);
                          
                      }
                      
                      @Override
                      public void uploadError() {
                          Log.e("社会活动编辑", "图片上传失败");
                          // On upload failure the loading state ends and nothing is sent, so the
                          // user can press submit again.
                          cancelLoading();
                          Toast.makeText(ActionEditActivity.this, "编辑失败，请重试", Toast.LENGTH_SHORT).show();
                      }
                  });
        }
	    
	    
	}
	
	private void submit(List<String> imgUrlList){
	    Response.ErrorListener errorListener = new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                cancelLoading();
                Toast.makeText(ActionEditActivity.this, "编辑失败，请重试", Toast.LENGTH_SHORT).show();
            }
        };
        
        Response.Listener<String> respListener = new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                // Loading ends before parsing, so the spinner is gone whether the status is
                // success or failure.
                cancelLoading();
                Gson gson = new Gson();
                WrokPublishResultModel resultModel = gson.fromJson(response, WrokPublishResultModel.class);
                // Only status "0" ends the screen with result 5001. Any other status leaves the
                // screen open and says the edit failed.
                if ("0".equals(resultModel.status)) {
                    Toast.makeText(ActionEditActivity.this, "编辑成功", Toast.LENGTH_SHORT).show();
                    setResult(5001);
                    finish();
                } else {
                    Toast.makeText(ActionEditActivity.this, "编辑失败，请重试", Toast.LENGTH_SHORT).show();
                }
                
            }
        };
        
        // The first URL is sent on its own as well as in the joined list; with no pictures both
        // values are empty strings.
        String strUrl = imgUrlList.size() > 0 ? imgUrlList.get(0) : "";
        String strUrlList = "";
        // Joins with commas and no trailing comma: a list of a, b, c becomes "a,b,c", one item
        // gives just that item, and an empty list leaves "".
        for (int index = 0; index < imgUrlList.size(); index++) {
            if (index == imgUrlList.size() - 1) {
                strUrlList = strUrlList + imgUrlList.get(index);
            } else {
                strUrlList = strUrlList + imgUrlList.get(index) + ",";
            }
        }
        
        UserConfig userConfig = UserConfig.getInstance();
        
        ConnectHelper.getInstance().editAuthorAction(
                userConfig.getUserInfo().getWechaId() == null ? "" : userConfig.getUserInfo().getWechaId(),
                        strUrl,
                        mTxtvBrief.getText().toString(),
                        mTxtvName.getText().toString(), 
                        mTxtvWriter.getText().toString(),
                        mActionId,
                        mTxtvTime.getText().toString(),
                        strUrlList,
                	    respListener, 
                	    errorListener);
	}
	


	
	private void setInfo(int modifyType, String modifyInfo) {
        Intent intent = new Intent(this, ModifyInfoActivity.class);
        intent.putExtra("ModifyType", modifyType);
        intent.putExtra("ModifyInfo", modifyInfo);
        // Every field edit uses request code 2000; onActivityResult tells the fields apart by the
        // returned ModifyType, not by the request code.
        startActivityForResult(intent, 2000);
    }
    
    private void showDatePicker(){
    	 // The split result is not stored, so the dialog always opens on the date the calendar
    	 // held when the screen was created, not on the shown text.
    	 if (mTxtvTime.getText() != null) {
			mTxtvTime.getText().toString().split("-");
		}
    	 mDatePickerDialog.show();
    }
    
    private void ChoseImg(){
         MediaPickHelper.pickImg(this);
    }
    
    private void getActionInfo() {
        
        Response.ErrorListener errorListener = new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(ActionEditActivity.this, "获取活动详情失败", Toast.LENGTH_SHORT).show();
            }
        };
        
        Response.Listener<String> respListener = new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Gson gson = new Gson();
                mAuthorActionInfo = gson.fromJson(response, AuthorActionInfoModel.class);
                // A failed parse or a reply without data leaves the fields and grid as they were,
                // without any message.
                if (mAuthorActionInfo != null && mAuthorActionInfo.data != null) {
                    Log.e("获取作品详情", response);
                    mTxtvName.setText(mAuthorActionInfo.data.title);
                    mTxtvWriter.setText(mAuthorActionInfo.data.writer);
                    mTxtvTime.setText(mAuthorActionInfo.data.create_prod_time);
                    mTxtvBrief.setText(mAuthorActionInfo.data.info);
                    Log.e("社会活动编辑界面", "从服务器上加载图片");
                    
                    // After a rebuild the restored server list was already put in the grid by
                    // onCreate, so adding the loaded pictures again would show them twice.
                    if (!isRebuild) {
                              mWorkImgAdapter.addData(mAuthorActionInfo.data.pic_arr); 
                              mImgFromService.addAll(mAuthorActionInfo.data.pic_arr);
                    }
                }
            }
        };
        ConnectHelper.getInstance().getAuthorWorkInfo(
                "YOUR_WECHAT_ID",
                mActionId,
                respListener, 
                errorListener);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.e("社会活动编辑界面", "onActivityResult");
            // Only picker results with an Intent are handled here; both picker codes add the
            // resolved local path to the gallery list.
            if (data != null) {
                switch (requestCode) {
                case MediaPickHelper.SELECT_PIC:
                    Uri selectedImage = data.getData();
                    String imgPath = UriUtils.getPath(this, selectedImage);
                    // The path is stored as UriUtils returns it; the grid and the later upload
                    // both use this same value.
                    mImgFromGallery.add(imgPath);
                    // After a rebuild the adapter is set to both restored lists again. On a fresh
                    // screen only the newly picked path is appended.
                    if (isRebuild) {
                        mWorkImgAdapter.setData(mImgFromService);
                        mWorkImgAdapter.addData(mImgFromGallery);
                    } else {
                        mWorkImgAdapter.addData(imgPath);
                    }
                    break;
                case MediaPickHelper.SELECT_PIC_KITKAT:
                    Uri selectedImageKitKat = data.getData();
                    // The KitKat picker result goes through its own path resolver but is then
                    // handled the same way as the older picker.
                    String strKitKat = UriUtils.getPathKitkat(this,selectedImageKitKat);
                    mImgFromGallery.add(strKitKat);
                    if (isRebuild) {
                        mWorkImgAdapter.setData(mImgFromService);
                        mWorkImgAdapter.addData(mImgFromGallery);  
                    } else {
                        mWorkImgAdapter.addData(strKitKat);

                    }
                    break;

                default:
                    break;
                }      
         } 
            // A picker closed without a result after a rebuild sets the adapter to the restored
            // lists again.
            if (data == null && isRebuild) {
                mWorkImgAdapter.setData(mImgFromService);
                mWorkImgAdapter.addData(mImgFromGallery);
            }

        
        // Request 2000 is the one started by setInfo, and the ModifyType
        // sent there is returned to pick which field gets the new text.
        if (RESULT_OK == resultCode && data != null && requestCode == 2000) {
            switch (data.getIntExtra("ModifyType", 0)) {
            case 2007:  
                mTxtvName.setText(data.getStringExtra("ModifyInfo"));
                break;
            case 2008:
                mTxtvWriter.setText(data.getStringExtra("ModifyInfo"));
                break;
            case 2009:
             
                // Type 2009 fills the brief, which is also an EditText the user can type into
                // here, so this text replaces whatever was typed.
                mTxtvBrief.setText(data.getStringExtra("ModifyInfo"));;
                break;
            default:
                break;
            }
         
        }
        
        // The viewer must return result code 3003 with data; then its three lists replace the grid
        // content and both source lists, so deletions made there carry through to the next upload
        // and submit.
        if (requestCode == 3003 && resultCode == 3003 && data != null) {
              mWorkImgAdapter.setData(data.getStringArrayListExtra("intent_img_display_img_list"));
              mImgFromGallery = data.getStringArrayListExtra("intent_img_from_gallery");
              mImgFromService = data.getStringArrayListExtra("intent_img_from_service");
              
        }
    }

}
