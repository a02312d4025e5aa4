/*
 * Edits an existing author work: it loads the work's details and the list of work classes from the
 * server, lets the user change title, writer, date, brief, photos and class, bind an NFC tag, and
 * then submits the edit. onCreate reads the work id from saved state or the intent, builds the
 * views, and fires the class request and the work-info request together; whichever response
 * arrives second sets the spinner to the work's class. Images live in two lists, server URLs and
 * local gallery paths, and both are kept across recreation. On submit the local paths are uploaded
 * first, the returned URLs are appended after the server URLs, and the combined list is sent with
 * the edit. Sub-screens for text editing, NFC, the gallery and the image preview report back
 * through onActivityResult, keyed by request code.
 */
package com.example.iland.function.author;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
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

import com.android.volley.VolleyError;
import com.example.iland.R;
import com.example.iland.adapter.WorkImgAdapter;
import com.example.iland.common.BaseActivity;
import com.example.iland.common.ToolbarModule;
import com.example.iland.common.UserConfig;
import com.example.iland.data.ConnectHelper;
import com.example.iland.function.imgdisplay.ImgDisplayActivity;
import com.example.iland.function.modify.ModifyInfoActivity;
import com.example.iland.function.nfc.NFCActivity;
import com.example.iland.model.AuthorClassesModel;
import com.example.iland.model.AuthorWorkInfoModel;
import com.example.iland.model.WrokPublishResultModel;
import com.example.iland.util.CommonUtil;
import com.example.iland.util.FileUploadUtils;
import com.example.iland.util.UriUtils;
import com.example.iland.widget.GridViewNoScroll;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 作者中心编辑作品
 */
public class WorkEditActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, ToolbarModule.OnCustomClickListener{

    /**
     * Holds this activity so that anonymous listeners and callbacks can show toasts, build intents
     * and create the dialog.
     */
    private Context mContext;
    private ToolbarModule mToolbar;
    /**
     * Filled side by side by initAuthorClassesAdapter, so the same index gives a class name and
     * its id; submit finds the id through the index of the selected name.
     */
    private List<String> mClassesNameList = new ArrayList<>();
    private List<String> mClassesIdList = new ArrayList<>();

    private LinearLayout mLinearName, mLinearTime, mLinearBrief, mLinearDelete, mLinearBindNfc, mLinearWriter;
    private TextView mTxtvName, mTxtvTime, mTxtvBrief, mTxtvDelete, mTxtvWriter;
    private Button mBtnBindNfc;
    /**
     * Photo grid backed by mWorkImgAdapter. The code treats its last cell as the add-image cell:
     * tapping it opens the picker, and submit reads a count of one as no images.
     */
    private GridViewNoScroll mGridvPhoto;
    private GridView mGridvVideo;
    private Spinner mtvClasses;
    private Button mBtnEdit;

    private AuthorClassesModel mAuthorClasses;
    /**
     * Set by the getWorkInfo response. initAuthorClassesAdapter reads it to select the work's
     * class when the work info arrived before the class list.
     */
    private AuthorWorkInfoModel mAuthorWrokInfo;

    /**
     * Stays empty when neither the intent nor the saved state supplied an id.
     */
    private String mWorkId = "";

    /**
     * Read once in initData. It is both the date picker's initial date and the latest date the
     * picker accepts.
     */
    private Calendar mCalendar;
    private DatePickerDialog mDatePickerDialog;

    private WorkImgAdapter mWorkImgAdapter;
    private List<String> mWorkImgFromGallery = new ArrayList<>();  //从图库选择的图片
    /**
     * Rebuilt on each submit, server URLs first and then newly uploaded URLs.
     */
    private List<String> mWorkImgToSubmit = new ArrayList<>();
    /**
     * URLs of images already on the server. They are filled from the work info only on first
     * creation; otherwise they come from saved state or the preview result.
     */
    private List<String> mWorkImgFromService = new ArrayList<>();

    /**
     * True when onCreate received saved state. The restored image lists are then used as they are,
     * the server's pic_arr is not added again, and picker results reset the grid from both lists.
     */
    private boolean isRebuild = false;
    private static final int REQUEST_GALLERY = 1001;
    /**
     * The two picker request codes are chosen by API level in ChoseImg and pick the matching
     * UriUtils path lookup in onActivityResult.
     */
    private static final int SELECT_PIC = 1002;
    private static final int SELECT_PIC_KITKAT = 1003;

    /**
     * Bundle keys under which the two image lists are saved and restored.
     */
    private static final String IMG_FROM_GALLERY = "img_from_gallery";
    private static final String IMG_FROM_SERVICE = "img_from_service";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_work_edit);
        mContext = this;

        // initData must run before initView, because initView feeds the restored lists into the
        // adapter. initDatePicker needs mCalendar from initData. The two requests come last
        // because their callbacks write into views.
        initData(savedInstanceState);
        initView();
        initEvent();
        initDatePicker();
        getClasses();
        getWorkInfo();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saves the id and both image lists so a recreated screen rebuilds the grid from them. The
        // casts rely on the lists being ArrayList instances, as made by the field initialisers and
        // the bundle and intent getters.
        outState.putString("intent_work_id", mWorkId);
        outState.putStringArrayList(IMG_FROM_GALLERY, (ArrayList<String>) mWorkImgFromGallery);
        outState.putStringArrayList(IMG_FROM_SERVICE, (ArrayList<String>) mWorkImgFromService);
        super.onSaveInstanceState(outState);
    }

    private void initView(){
        // The activity is passed both as the host and as the OnCustomClickListener that receives
        // toolbar clicks.
        mToolbar = new ToolbarModule(this, this);
        mLinearName = (LinearLayout) findViewById(R.id.linear_edit_name);
        mTxtvName = (TextView) findViewById(R.id.txtv_edit_name);
        mLinearTime = (LinearLayout) findViewById(R.id.linear_edit_time);
        mTxtvTime = (TextView) findViewById(R.id.txtv_edit_time);
        mLinearBrief = (LinearLayout) findViewById(R.id.linear_edit_brief);
        mTxtvBrief = (TextView) findViewById(R.id.txtv_edit_brief);
        mLinearDelete = (LinearLayout) findViewById(R.id.linear_edit_delete);
        mTxtvDelete = (TextView) findViewById(R.id.txtv_edit_delete);

        mLinearBindNfc = (LinearLayout) findViewById(R.id.linear_bind_nfc);
        mBtnBindNfc = (Button) findViewById(R.id.btn_bind_nfc);

        mGridvPhoto = (GridViewNoScroll) findViewById(R.id.gridv_edit_photo);
        mGridvVideo = (GridView) findViewById(R.id.gridv_edit_video);
        mtvClasses = (Spinner) findViewById(R.id.tv_edit_classes);
        mLinearWriter = (LinearLayout) findViewById(R.id.linear_edit_writer);
        mTxtvWriter = (TextView) findViewById(R.id.txtv_edit_writer);
        mBtnEdit = (Button) findViewById(R.id.btn_edit_sumbit);

        mWorkImgAdapter = new WorkImgAdapter(mContext);
        mGridvPhoto.setAdapter(mWorkImgAdapter);
        // After recreation the grid starts from the saved lists, server images first; otherwise
        // both are still empty here.
        mWorkImgAdapter.addData(mWorkImgFromService);
        mWorkImgAdapter.addData(mWorkImgFromGallery);
    }


    private void initEvent(){
        mToolbar.setTitle("作品编辑");
        mToolbar.showPublish(false);
        mToolbar.hideOperation();

        // Every row and both buttons go to onClick, which dispatches on view id; taps on grid
        // cells go to onItemClick.
        mLinearTime.setOnClickListener(this);
        mLinearName.setOnClickListener(this);
        mLinearWriter.setOnClickListener(this);
        mLinearBrief.setOnClickListener(this);
        mLinearDelete.setOnClickListener(this);
        mBtnBindNfc.setOnClickListener(this);
        mBtnEdit.setOnClickListener(this);

        mGridvPhoto.setOnItemClickListener(this);
    }

    private void initData(Bundle state) {
        if (state != null) {
            // Restoring replaces both list fields, so initView adds the restored lists to the
            // grid.
            isRebuild = true;
            mWorkId = state.getString("intent_work_id");
            mWorkImgFromGallery = state.getStringArrayList(IMG_FROM_GALLERY);
            mWorkImgFromService = state.getStringArrayList(IMG_FROM_SERVICE);
        } else {
            // Without the extra, mWorkId stays empty and isRebuild stays false.
            if (getIntent().getStringExtra("intent_work_id") != null) {
                isRebuild = false;
                mWorkId = getIntent().getStringExtra("intent_work_id");
            }
        }
        mCalendar = Calendar.getInstance();
    }

    private void initDatePicker(){
        // Today and the picked date are each turned into one number by concatenating the year with
        // formatTime of the month (made 1-based by adding one) and of the day. A pick whose number
        // is larger than today's is rejected with a toast and leaves the shown date unchanged.
        mDatePickerDialog = new DatePickerDialog(mContext, new DatePickerDialog.OnDateSetListener(){
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                Long currentDate = Long.valueOf(new StringBuilder(String.valueOf(mCalendar.get(Calendar.YEAR))).append(CommonUtil.formatTime(mCalendar.get(Calendar.MONTH) + 1)).append(CommonUtil.formatTime(mCalendar.get(Calendar.DAY_OF_MONTH))).toString());
                Long selectDate = Long.valueOf(new StringBuilder(String.valueOf(year)).append(CommonUtil.formatTime(monthOfYear + 1)).append(CommonUtil.formatTime(dayOfMonth)).toString());

                if (currentDate < selectDate) {
                    Toast.makeText(mContext, "创作时间不得晚于今天", Toast.LENGTH_SHORT).show();
                } else {
                    // The shown text uses unpadded parts, so month 3 and day 5 give year-3-5, and
                    // submit sends this text as the creation time.
                    mTxtvTime.setText(new StringBuilder(String.valueOf(year)).append("-").append((monthOfYear + 1)).append("-").append(dayOfMonth).toString());
                }
            }
        }, mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH), mCalendar.get(Calendar.DAY_OF_MONTH));
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.linear_edit_name:
                // The name, writer and brief rows open ModifyInfoActivity through setInfo with a
                // type code; the same code returns as ModifyType and picks which TextView is
                // filled. Empty text is passed as an empty string.
                setInfo(2004, (TextUtils.isEmpty(mTxtvName.getText())) ? "" : mTxtvName.getText().toString());
                break;
            case R.id.linear_edit_writer:
                setInfo(2005, (TextUtils.isEmpty(mTxtvWriter.getText())) ? "" : mTxtvWriter.getText().toString());
                break;
            case R.id.linear_edit_time:
                showDatePicker();
                break;
            case R.id.linear_edit_brief:
                setInfo(2006, (TextUtils.isEmpty(mTxtvBrief.getText())) ? "" :  mTxtvBrief.getText().toString());
                break;
            case R.id.btn_bind_nfc:
                // The NFC screen gets the work id and returns under request code 7002 with an
                // NFCBind flag.
                Intent intent = new Intent(mContext, NFCActivity.class);
                intent.putExtra("NFCFunction", 7002);
                intent.putExtra("NFCBind", mWorkId);
                startActivityForResult(intent, 7002);
                break;
            case R.id.btn_edit_sumbit:
                // When offline, the toolbar shows the network error and nothing is checked or
                // sent.
                if (!CommonUtil.isNetworkAvailable(this)) {
                    mToolbar.setNetError(true);
                    return;
                }

                // Checks run in order: name and image both missing, then each alone, then the
                // class. One picked image gives a count of 2, which passes.
                if (TextUtils.isEmpty(mTxtvName.getText()) && mWorkImgAdapter.getCount() <= 1) {
                    Toast.makeText(this, "请完善作品名称及选择至少一张图片", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(mTxtvName.getText())) {
                    Toast.makeText(this, "请完善作品名称", Toast.LENGTH_SHORT).show();
                } else if (mWorkImgAdapter.getCount() <= 1) {
                    Toast.makeText(this, "请选择至少一张图片", Toast.LENGTH_SHORT).show();
                } else if (mtvClasses.getSelectedItem() == null) {
                    Toast.makeText(this, "请选择作品分类", Toast.LENGTH_SHORT).show();
                } else {
                    // The loading state started here ends in the upload error callback or in
                    // either submit callback. Only gallery paths are uploaded, because server
                    // images already have URLs.
                    showLoading();
                    uploadFile(mWorkImgFromGallery);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (parent == mGridvPhoto){
            // Any other cell opens the preview at that position with the grid list and both source
            // lists; the preview returns result 3003 with edited lists.
            if (position == mWorkImgAdapter.getCount() - 1) {
                ChoseImg();
            } else {
                Intent intent = new Intent(mContext, ImgDisplayActivity.class);
                intent.putExtra("intent_img_display_mode", 3002);
                intent.putExtra("intent_img_display_position", position);
                intent.putStringArrayListExtra("intent_img_display_img_list", (ArrayList<String>) mWorkImgAdapter.getData());
                intent.putStringArrayListExtra("intent_img_from_service", (ArrayList<String>) mWorkImgFromService);
                intent.putStringArrayListExtra("intent_img_from_gallery", (ArrayList<String>) mWorkImgFromGallery);
                startActivityForResult(intent, 3003);
            }
        }
    }

    /**
     * 获取作品分类
     */
    private void getClasses() {
        // On failure the spinner stays empty, so the class check in onClick blocks submitting.
        com.android.volley.Response.ErrorListener errorListener = new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(mContext, "获取作品分类失败", Toast.LENGTH_SHORT).show();
            }
        };
        com.android.volley.Response.Listener<String> respListener = new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Each successful response appends its classes to both lists and rebuilds the
                // spinner.
                mAuthorClasses = new Gson().fromJson(response, AuthorClassesModel.class);
                initAuthorClassesAdapter(mAuthorClasses);
            }
        };

        UserConfig userConfig = UserConfig.getInstance();
        // A null wechat id is sent as an empty string; getWorkInfo and submit do the same.
        ConnectHelper.getInstance().getClasses(userConfig.getUserInfo().getWechaId() == null ? "":userConfig.getUserInfo().getWechaId(), respListener, errorListener);
    }

    /**
     * 设置 作品标签 分类 Adapter
     * @param authorClassesModel
     */
    private void initAuthorClassesAdapter(AuthorClassesModel authorClassesModel){
        if (authorClassesModel == null || mClassesNameList == null || mClassesIdList == null) {
            return;
        }

        for (AuthorClassesModel.AuthorClassesDataModel classes : authorClassesModel.data) {
            mClassesNameList.add(classes.name);
            mClassesIdList.add(classes.id);
        }

        mtvClasses.setAdapter(new ArrayAdapter(mContext, android.R.layout.simple_spinner_dropdown_item, mClassesNameList));

        // Covers the case where the work info arrived first; otherwise the getWorkInfo response
        // selects the class.
        if (mAuthorWrokInfo != null && mAuthorWrokInfo.data != null && mClassesNameList.size() > 0) {
            mtvClasses.setSelection(mClassesNameList.indexOf(mAuthorWrokInfo.data.classname));
        }
    }

    /**
     * 获取作品信息
     */
    private void getWorkInfo(){

        com.android.volley.Response.ErrorListener errorListener = new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(mContext, "获取作品详情失败", Toast.LENGTH_SHORT).show();
            }
        };
        com.android.volley.Response.Listener<String> respListener = new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // If the response or its data is null, the screen returns and keeps its empty
                // fields without a message.
                mAuthorWrokInfo = new Gson().fromJson(response, AuthorWorkInfoModel.class);
                if(mAuthorWrokInfo == null || mAuthorWrokInfo.data == null) {
                    return;
                }

                Log.e("获取作品详情", response);
                mTxtvName.setText(mAuthorWrokInfo.data.title);
                mTxtvWriter.setText(mAuthorWrokInfo.data.writer);
                mTxtvTime.setText(mAuthorWrokInfo.data.create_prod_time);
                mTxtvBrief.setText(mAuthorWrokInfo.data.info);
                // After recreation the restored lists already hold the server images, so adding
                // pic_arr again would show them twice.
                if (!isRebuild) {
                    mWorkImgAdapter.addData(mAuthorWrokInfo.data.pic_arr);
                    mWorkImgFromService.addAll(mAuthorWrokInfo.data.pic_arr);
                }

                String StrIsBind = mAuthorWrokInfo.data.is_bind;
                // Only "0" and "1" change the button; for any other value it keeps its layout
                // state. "1" also disables the button, so a bound work cannot be bound again.
                if ("0".equals(StrIsBind)) {
                    mBtnBindNfc.setText("未绑定");
                    mBtnBindNfc.setBackgroundResource(R.drawable.shape_green_light);
                } else if ("1".equals(StrIsBind)) {
                    mBtnBindNfc.setText("已绑定");
                    mBtnBindNfc.setBackgroundResource(R.drawable.shape_btn_gray);
                    mBtnBindNfc.setEnabled(false);
                }
                // Covers the case where the classes arrived first; the index comes from the name
                // list, as in initAuthorClassesAdapter.
                if (mClassesNameList != null && mClassesIdList != null
                        && mClassesNameList.size() > 0 && mClassesIdList.size() > 0) {
                    mtvClasses.setSelection(mClassesNameList.indexOf(mAuthorWrokInfo.data.classname));
                }
            }
        };

        UserConfig userConfig = UserConfig.getInstance();
        ConnectHelper.getInstance().getAuthorWorkInfo(userConfig.getUserInfo().getWechaId() == null ? "":userConfig.getUserInfo().getWechaId(),
                mWorkId,
                respListener, errorListener);
    }


    /**
     * 跳转到信息修改界面
     * @param modifyType
     * @param modifyInfo
     */
    private void setInfo(int modifyType, String modifyInfo){
        Intent intent = new Intent(mContext, ModifyInfoActivity.class);
        intent.putExtra("ModifyType", modifyType);
        intent.putExtra("ModifyInfo", modifyInfo);
        // All three edit types share request code 2000, and ModifyType tells them apart in
        // onActivityResult.
        startActivityForResult(intent, 2000);
    }

    /**
     * 上传文件到远程服务器
     * @param url
     */
    private void uploadFile(List<String> url) {
        Log.e("开始上传图片--->uploadFile", url.toString());
        // Cleared so a retried submit does not keep URLs from an earlier attempt.
        mWorkImgToSubmit.clear();
        // With no new gallery images, the server URLs are sent directly without an upload.
        if (url.size() <= 0) {
            mWorkImgToSubmit.addAll(mWorkImgFromService);
            submit(mWorkImgToSubmit);
        } else {
            FileUploadUtils fileUploadUtils = new FileUploadUtils();
            fileUploadUtils.uploadFile(url);
            fileUploadUtils.setUpLoadCallback(new FileUploadUtils.UploadCallback() {
                @Override
                public void uploadSuccess(List<String> result) {
                    Log.e("从FileUploadUtils中返回的图片", result.toString());
                    // Server URLs go first, so when the work keeps server images the first of them
                    // becomes the cover sent as pic.
                    mWorkImgToSubmit.addAll(mWorkImgFromService);
                    mWorkImgToSubmit.addAll(result);
                    submit(mWorkImgToSubmit);
                }

                @Override
                public void uploadError() {
                    Log.e("图片上传失败", "图片上传失败");
                    // An upload failure only logs and ends loading; the user sees no message and
                    // can press submit again.
                    cancelLoading();
                }
            });
        }
    }

    private void submit(List<String> imgUrlList){
        com.android.volley.Response.ErrorListener errorListener = new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(mContext, "编辑失败，请重试", Toast.LENGTH_SHORT).show();
                cancelLoading();
            }
        };

        com.android.volley.Response.Listener<String> respListener = new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                WrokPublishResultModel wrokPublishResultModel = new Gson().fromJson(response, WrokPublishResultModel.class);
                // Only status "0" is treated as success. The caller then receives result code 5000
                // and this screen closes. Any other status is told as a failure.
                if("0".equals(wrokPublishResultModel.status)) {
                    Toast.makeText(mContext, "编辑成功", Toast.LENGTH_SHORT).show();
                    setResult(5000);
                    finish();
                } else {
                    Toast.makeText(mContext, "编辑失败，请重试", Toast.LENGTH_SHORT).show();
                }
                cancelLoading();
            }
        };

        // The class id is found through the selected name's index; when two classes share a name,
        // lastIndexOf picks the id of the later one.
        int classIndex = mClassesNameList.lastIndexOf(mtvClasses.getSelectedItem().toString());
        // The cover picture is the first URL, or an empty string when the list is empty.
        String strUrl = (imgUrlList.size() > 0) ? imgUrlList.get(0) : "";
        String strUrlList = "";
        // Joins the URLs with commas and no trailing comma: [a, b, c] gives "a,b,c", and an empty
        // list gives "".
        for (int index = 0; index < imgUrlList.size(); index++) {
            if (index == imgUrlList.size() - 1) {
                strUrlList += imgUrlList.get(index);
            } else {
                strUrlList += imgUrlList.get(index) + ",";
            }
        }

        UserConfig userConfig = UserConfig.getInstance();
        ConnectHelper.getInstance().editAuthorWork(userConfig.getUserInfo().getWechaId() == null ? "":userConfig.getUserInfo().getWechaId(),
                mClassesIdList.get(classIndex),
                mtvClasses.getSelectedItem().toString(),
                strUrl, /* pic */
                mTxtvBrief.getText().toString(), /* 描述 */
                mTxtvName.getText().toString(),/* 标题title */
                mTxtvWriter.getText().toString(), /* writer */
                mWorkId,  /* 作品ID */
                mTxtvTime.getText().toString(), /* createprodtime */
                strUrlList,  /* pic_list */
                respListener, errorListener);
    }



    private void showDatePicker() {
        if(mTxtvTime.getText() != null) {
            mTxtvTime.getText().toString().split("-");
        }
        // Opens the dialog built in initDatePicker, which starts at the date read into mCalendar.
        mDatePickerDialog.show();
    }

    private void ChoseImg() {
        // Asks any app that can return openable image content to pick one image.
        Intent getAlbum = new Intent(Intent.ACTION_GET_CONTENT);
        getAlbum.addCategory(Intent.CATEGORY_OPENABLE);
        getAlbum.setType("image/*");
        // The two request codes choose between the path lookups in UriUtils when
        // the result comes back.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            startActivityForResult(getAlbum, SELECT_PIC_KITKAT);
        } else {
            startActivityForResult(getAlbum, SELECT_PIC);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The image preview returns 3003 instead of RESULT_OK, so that result is
        // handled after this switch.
        if (data != null && resultCode == RESULT_OK) {
            switch (requestCode){
            case SELECT_PIC:
                Uri selectedImage = data.getData();
                String path = UriUtils.getPath(this, selectedImage);
                // The local path is kept in the gallery list, which is what submit uploads.
                mWorkImgFromGallery.add(path);
                // After recreation the grid is set again to both saved lists, server images
                // first, followed by the gallery ones.
                if (isRebuild) {
                    mWorkImgAdapter.setData(mWorkImgFromService);
                    mWorkImgAdapter.addData(mWorkImgFromGallery);
                } else {
                    // On first creation the grid already holds the earlier images, so only the new
                    // path is appended.
                    mWorkImgAdapter.addData(path);
                }
                break;

            case SELECT_PIC_KITKAT:
                Uri selectedImageKitKat = data.getData();
                String strKitKat = UriUtils.getPathKitkat(this, selectedImageKitKat);
                mWorkImgFromGallery.add(strKitKat);
                if (isRebuild) {
                    mWorkImgAdapter.setData(mWorkImgFromService);
                    mWorkImgAdapter.addData(mWorkImgFromGallery);
                } else {
                    mWorkImgAdapter.addData(strKitKat);
                }
                break;
            case 2000: {
                // 修改名称等信息返回修改后的信息
                switch (data.getIntExtra("ModifyType", 0)) {
                    case 2004:
                        mTxtvName.setText(data.getStringExtra("ModifyInfo"));
                        break;
                    case 2005:
                        mTxtvWriter.setText(data.getStringExtra("ModifyInfo"));
                        break;
                    case 2006:
                        mTxtvBrief.setText(data.getStringExtra("ModifyInfo"));
                        break;
                    default:
                        break;
                }
            }
            break;

            case 7002:
                //绑定NFC
                boolean nfcBind = data.getBooleanExtra("NFCBind", false);
                if (nfcBind) {
                    mBtnBindNfc.setText("已绑定");
                    mBtnBindNfc.setBackgroundResource(R.drawable.shape_btn_gray);
                    mBtnBindNfc.setEnabled(false);
                } else {
                    String strError = data.getStringExtra("NFCBindError");
                    if (strError != null && !"".equals(strError)) {
                        Toast.makeText(mContext, strError, Toast.LENGTH_LONG).show();
                    }
                }
                break;

            default:
                break;
            }
        }

        // A result without data after recreation, for example a cancelled pick, still sets the
        // grid to the saved lists.
        if (data == null && isRebuild){
            mWorkImgAdapter.setData(mWorkImgFromService);
            mWorkImgAdapter.addData(mWorkImgFromGallery);
        }

        //保存从图片浏览返回的数据
        if (data != null && requestCode == 3003 && resultCode == 3003){
            // The preview's lists replace the grid data and both source lists, so images removed
            // in the preview are also left out of the next submit.
            mWorkImgAdapter.setData(data.getStringArrayListExtra("intent_img_display_img_list"));
            mWorkImgFromGallery = data.getStringArrayListExtra("intent_img_from_gallery");
            mWorkImgFromService = data.getStringArrayListExtra("intent_img_from_service");
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCustomClick(int type) {

    }
}
