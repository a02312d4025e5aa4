/*
 * Shows the signed-in user's profile (nickname, gender, area, phone, signature, avatar) read from
 * UserConfig and lets each row be edited in another activity, in a dialog or through the gallery.
 * Edited values come back through onActivityResult or onClick and are gathered in mUserDataBac and
 * the mUser* fields. updateUserInfo then sends the full profile, falling back to current values
 * for anything not changed. On success it refreshes the row chosen by mType and writes the profile
 * into UserConfig. When the stored province and city are both empty, a single location fix uploads
 * them through their own listeners. After a phone change is saved, the server's scenes are copied
 * into the local database.
 */
package com.example.iland.function.me;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.example.iland.R;
import com.example.iland.common.BaseFragmentActivity;
import com.example.iland.common.CommonDefind;
import com.example.iland.common.ImageLoadHelper;
import com.example.iland.common.UserConfig;
import com.example.iland.data.ConnectHelper;
import com.example.iland.data.ConnectResponseParser;
import com.example.iland.database.LocalSceneDao;
import com.example.iland.function.modify.ModifyAreaActivity;
import com.example.iland.function.modify.ModifyInfoActivity;
import com.example.iland.function.showBigImg.ShowBigImageActivity;
import com.example.iland.model.LocalSceneModel;
import com.example.iland.model.UpdateUserInfoModel;
import com.example.iland.model.UserModel;
import com.example.iland.util.BaiduMapUtil;
import com.example.iland.util.FileUploadUtils;
import com.example.iland.util.MediaPickHelper;
import com.example.iland.util.UriUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 个人详情
 * 
 */
public class MeDetailActivity extends BaseFragmentActivity implements View.OnClickListener {

    /**
     * The activity itself, used as the context for intents, dialogs, toasts, image loading and the
     * scene DAO.
     */
    private Context mContext;

    // 上方标题
    private LinearLayout mLinearBack, mLinearOperation;
    private TextView mTxtvTitle;

    // 个人信息
    private ImageView mImgvDetailHead;
    private RelativeLayout mRelatDetailHead, mRelatDetailNickname, mRelatDetailGender, mRelatDetailArea, mRelatDetailTel;
    private LinearLayout mRelatDetailSignature;
    private TextView mTxtvDetailNickname, mTxtvDetailGender, mTxtvDetailArea, mTxtvDetailTel, mTxtvDetailSignature;

    /**
     * Current profile values, seeded in initEvent and replaced as edits return; updateUserInfo
     * falls back on them, and its success handler writes them to the rows and to UserConfig.
     */
    private String mUserHead, mUserNickName;
    private int mUserGender;
    private String mUserProvince, mUserCity;
    private String mUserTel, mUserSignature;

    /**
     * Recreated on every choiceGender call; the gender cases in onClick dismiss it, which works
     * because their views exist only inside this dialog.
     */
    private Dialog mDialog;

    /**
     * Set before each save so the success handler knows which row to refresh: 2001 nickname, 2002
     * phone, 2003 signature, 2010 gender, 1007 area. An avatar upload leaves it unchanged, so the
     * previously edited row is simply re-set from its field.
     */
    private int mType;// 修改信息类型
    /**
     * Province and city from the location fix, kept so mResponseListener can store exactly what
     * was sent.
     */
    private String mLocProvince,mLocCity;
    private int mAge;
    /**
     * The UserConfig model captured when the location fix arrives; mResponseListener edits it and
     * writes it back.
     */
    private UserModel mUserInfo;
    /**
     * Raised when a phone edit returns and cleared only after a successful save has started the
     * scene sync; if that save fails, the flag stays raised and the next successful save triggers
     * the sync.
     */
    private boolean mHasModifyTel = false;
    /**
     * The SMS code typed with the new phone number; the server checks it when the number is saved.
     */
    private String mTelCode;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android rejects window features requested after
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_me_detail);

        mContext = this;
        // initView must run first, since initEvent fills and wires the views it looks up.
        initView();
        initEvent();
    }

    private void initView() {
        // 标题
        mLinearBack = (LinearLayout) findViewById(R.id.linear_action_back);
        mTxtvTitle = (TextView) findViewById(R.id.txtv_action_title);
        mLinearOperation = (LinearLayout) findViewById(R.id.linear_action_operation);

        // 个人信息
        mImgvDetailHead = (ImageView) findViewById(R.id.imgv_detail_head);
        mRelatDetailHead = (RelativeLayout) findViewById(R.id.relat_detail_head);
        mRelatDetailNickname = (RelativeLayout) findViewById(R.id.relat_detail_nickname);
        mRelatDetailGender = (RelativeLayout) findViewById(R.id.relat_detail_gender);
        mRelatDetailArea = (RelativeLayout) findViewById(R.id.relat_detail_area);
        mRelatDetailTel = (RelativeLayout) findViewById(R.id.relat_detail_tel);
        mRelatDetailSignature = (LinearLayout) findViewById(R.id.relat_detail_signature);
        mTxtvDetailNickname = (TextView) findViewById(R.id.txtv_detail_nickname);
        mTxtvDetailGender = (TextView) findViewById(R.id.txtv_detail_gender);
        mTxtvDetailArea = (TextView) findViewById(R.id.txtv_detail_area);
        mTxtvDetailTel = (TextView) findViewById(R.id.txtv_detail_tel);
        mTxtvDetailSignature = (TextView) findViewById(R.id.txtv_detail_signature);

    }

    private void initEvent() {

        // The operation button on the right of the title bar is hidden but keeps its space; it
        // still gets a click listener, which falls through to the default case in onClick.
        mTxtvTitle.setText("个人详情");
        mLinearOperation.setVisibility(View.INVISIBLE);

        if (UserConfig.getInstance().getUserInfo() != null) {
            mUserNickName = UserConfig.getInstance().getUserInfo().getTrueName();
            mUserGender = UserConfig.getInstance().getUserInfo().getSex();
            mUserProvince = UserConfig.getInstance().getUserInfo().getProvince();
            mUserCity = UserConfig.getInstance().getUserInfo().getCity();
            mUserTel = UserConfig.getInstance().getUserInfo().getTelNumb();
            mUserSignature = UserConfig.getInstance().getUserInfo().getSignature();

            mTxtvDetailNickname.setText(mUserNickName);
            // Gender 0 shows as 男 and any other value as 女; the save path maps the text back the
            // same way.
            mTxtvDetailGender.setText(mUserGender == 0 ? "男" : "女");
            if ((mUserProvince != null) && (mUserCity != null) ){
                // The area is the plain concatenation of the two names, for example province "A"
                // and city "B" show as "AB"; it stays blank unless both are non-null.
                mTxtvDetailArea.setText(mUserProvince+mUserCity);
            }
            mTxtvDetailTel.setText(mUserTel);
            mTxtvDetailSignature.setText(mUserSignature);
            ImageLoadHelper.showUserIcon(mContext, UserConfig.getInstance().getUserInfo().getPic(), mImgvDetailHead);
        }
        mLinearBack.setOnClickListener(this);
        mLinearOperation.setOnClickListener(this);
        mRelatDetailHead.setOnClickListener(this);
        mImgvDetailHead.setOnClickListener(this);
        mRelatDetailNickname.setOnClickListener(this);
        mRelatDetailGender.setOnClickListener(this);
        mRelatDetailArea.setOnClickListener(this);
        mRelatDetailTel.setOnClickListener(this);
        mRelatDetailSignature.setOnClickListener(this);
        String strProvince = UserConfig.getInstance().getUserInfo().getProvince();
        String strCity = UserConfig.getInstance().getUserInfo().getCity();
        //如果省份与城市为空，定位一次
        if (((strProvince == null) || ("".equals(strProvince))) && ((strCity == null) || ("".equals(strCity)))) {
            // The listener is registered before starting so that the first fix reaches
            // mBDListener, which stops location again.
            BaiduMapUtil.getInstance().registerLocation(mContext, mBDListener);
            BaiduMapUtil.getInstance().startLocation();
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent = null;

        // Text edits all go to ModifyInfoActivity with request code 2000, and a ModifyType extra
        // of 2001, 2002 or 2003 that comes back in the result to say which field changed. The area
        // uses its own request code, 1007.
        switch (v.getId()) {
            case R.id.linear_action_back:// 返回
                finish();
                break;
            case R.id.relat_detail_head:// 更改头像
                ChoseImg();
                break;
            case R.id.imgv_detail_head:// 查看大图
                showBigImg();
                break;
            case R.id.relat_detail_nickname:// 修改昵称
                // The editor is seeded with the text currently shown, which also refreshes the
                // field before the edit.
                mUserNickName = mTxtvDetailNickname.getText().toString();

                intent = new Intent(mContext, ModifyInfoActivity.class);
                intent.putExtra("ModifyType", 2001);
                intent.putExtra("ModifyInfo", mUserNickName);
                startActivityForResult(intent, 2000);
                break;
            case R.id.relat_detail_gender:// 更改性别
                choiceGender();
                break;
            case R.id.relat_detail_area:// 更改地区
                 intent = new Intent(this,ModifyAreaActivity.class);
                 intent.putExtra("UserProvince", mUserProvince);
                 intent.putExtra("UserCity", mUserCity);
                 startActivityForResult(intent, 1007);
                break;
            case R.id.relat_detail_tel:// 更改联系方式
                mUserTel = mTxtvDetailTel.getText().toString();

                intent = new Intent(mContext, ModifyInfoActivity.class);
                intent.putExtra("ModifyType", 2002);
                intent.putExtra("ModifyInfo", mUserTel);
                startActivityForResult(intent, 2000);
                break;
            case R.id.relat_detail_signature:// 更改个性签名
                mUserSignature = mTxtvDetailSignature.getText().toString();
                intent = new Intent(mContext, ModifyInfoActivity.class);
                intent.putExtra("ModifyType", 2003);
                intent.putExtra("ModifyInfo", mUserSignature);
                startActivityForResult(intent, 2000);
                break;
            // A gender choice is saved at once. The chosen sex goes into mUserDataBac so
            // updateUserInfo sends it instead of reading the displayed text, and mType 2010 makes
            // a successful save update the gender row.
            case R.id.linear_gender_male:// 选择性别- 男
                mUserGender = 0;
                mDialog.dismiss();
                mType = 2010;
                mUserDataBac.setSex(0);
                updateUserInfo(mUserDataBac);
                break;
            case R.id.linear_gender_female:// 选择性别- 女
                mUserGender = 1;
                mDialog.dismiss();
                mType = 2010;
                mUserDataBac.setSex(1);
                updateUserInfo(mUserDataBac);
                break;
            default:
                break;
        }
    }

    /**
     * 选择性别
     */
    private void choiceGender() {
        // The dialog is inflated fresh on each call, and the activity is the click listener for
        // both options, so the choice is handled by the gender cases in onClick.
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_choice_gender, null);

        LinearLayout linearGenderMale = (LinearLayout) view.findViewById(R.id.linear_gender_male);
        LinearLayout linearGenderFemale = (LinearLayout) view.findViewById(R.id.linear_gender_female);

        linearGenderMale.setOnClickListener(this);
        linearGenderFemale.setOnClickListener(this);

        mDialog = new Dialog(mContext, R.style.myDialog);
        mDialog.setContentView(view);
        mDialog.show();
    }

    /**
     * Collects changed fields across edits and is never reset, so each later save sends earlier
     * edits again; those match the mUser* fields, so the values do not change. Any field left
     * empty falls back to the current value in updateUserInfo.
     */
    private UserModel mUserDataBac = new UserModel();

    /**
     * 更新用户信息，未修改的项沿用当前值
     * 
     * @param userModel
     */
    private void updateUserInfo( UserModel userModel) {

        // The WeChat id identifies the user to the server and is sent as "" when absent. The
        // avatar argument is always taken from UserConfig, which is why uploadFile stores the new
        // picture there before calling this method.
        UserConfig userConfig = UserConfig.getInstance();

        // Each argument uses the model's value when it is set, otherwise the activity's field. For
        // example, an empty userName sends mUserNickName, a sex of -1 sends 0 if the row shows 男
        // and 1 otherwise, and a province that is empty or the text "null" sends mUserProvince.
        // The date is always 0, and mTelCode from the last phone edit goes with every save.
        ConnectHelper.getInstance().updateUserInfo(
                userConfig.getUserInfo().getWechaId() == null ? "" : userConfig.getUserInfo().getWechaId(),// 微信ID
                TextUtils.isEmpty(userModel.getUserName()) ? mUserNickName : userModel.getUserName(),// 昵称
                0, // date
                userModel.getSex() == -1 ? (mTxtvDetailGender.getText().equals("男") ? 0 : 1) : userModel.getSex(),// gender
                (TextUtils.isEmpty(userModel.getProvince())||(userModel.getProvince().equals("null"))) ? mUserProvince : userModel.getProvince(),// 省份
                (TextUtils.isEmpty(userModel.getCity()))||(userModel.getCity().equals("null")) ? mUserCity : userModel.getCity(),// 城市
                TextUtils.isEmpty(userModel.getTelNumb()) ? mUserTel : userModel.getTelNumb(),//手机号
                mTelCode,//验证码，由服务器核对
                TextUtils.isEmpty(userModel.getSignature()) ? mUserSignature : userModel.getSignature(),//签名
                UserConfig.getInstance().getUserInfo().getPic(),//头像
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {

                        ConnectResponseParser connectResponseParser = new ConnectResponseParser();
                        UpdateUserInfoModel updateUserInfoModel = new UpdateUserInfoModel();
                        // Status 0 means success; the parser also fills updateUserInfoModel, whose
                        // business value is read below.
                        int status = connectResponseParser.parserUpdateUserInfo(response, updateUserInfoModel);

                        Log.e("上传个人信息结果", status+"");
                        if (status == 0) {
                            Toast.makeText(MeDetailActivity.this, "保存个人信息成功", Toast.LENGTH_SHORT).show();

                            // Only the row matching mType is refreshed; any other value, such as
                            // -1 from a result with no ModifyType, refreshes nothing.
                            switch (mType) {
                                case 2001:// 修改昵称
                                    mTxtvDetailNickname.setText(mUserNickName);
                                    break;
                                case 2010:// 修改性别
                                    mTxtvDetailGender.setText(mUserGender == 0 ? "男" : "女");
                                    break;
                                case 1007:// 修改区域
                                    mTxtvDetailArea.setText(mUserProvince + mUserCity);
                                    break;
                                case 2002:// 修改联系方式
                                    mTxtvDetailTel.setText(mUserTel);
                                    break;
                                case 2003:// 修改签名
                                    mTxtvDetailSignature.setText(mUserSignature);
                                    break;
                                default:
                                    break;
                            }

                            // The profile written back to UserConfig is rebuilt from the mUser*
                            // fields, so it holds only these six values plus the identity chosen
                            // below.
                            UserModel mUserModel = new UserModel();
                            mUserModel.setTrueName(mUserNickName);
                            mUserModel.setSex(mUserGender);
                            mUserModel.setProvince(mUserProvince);
                            mUserModel.setCity(mUserCity);
                            mUserModel.setTelNumb(mUserTel);
                            mUserModel.setSignature(mUserSignature);

                            // The business value "art" marks the user as an author; any other
                            // value marks them as a common user.
                            if(updateUserInfoModel.getBusiness().equals("art")){
                                mUserModel.setUserIdentity(CommonDefind.E_USER_IDENTITY.E_IDENTITY_AUTHOR);
                            }else{
                                mUserModel.setUserIdentity(CommonDefind.E_USER_IDENTITY.E_IDENTITY_COMMON);
                            }

                            UserConfig.getInstance().updateInfo(mUserModel);
                            // A saved phone change triggers a scene sync keyed by the WeChat id,
                            // and the flag is cleared so later saves do not sync again.
                            if(mHasModifyTel){
                                getSynchroScene();
                                mHasModifyTel = false;
                            }
                        } else {
                            Toast.makeText(MeDetailActivity.this, "保存个人信息失败", Toast.LENGTH_SHORT).show();

                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network or server errors leave the rows and UserConfig unchanged; the
                        // pending values stay in mUserDataBac and the fields.
                        Toast.makeText(MeDetailActivity.this, "保存个人信息失败", Toast.LENGTH_SHORT).show();
                        Log.e("更新个人信息失败",error.toString());
                    }
                });
    }

    /**
     * 查看大图
     */
    private void showBigImg() {
        Intent intent = new Intent(mContext, ShowBigImageActivity.class);
        // The viewer takes an array of picture addresses; here it holds one element, the stored
        // avatar.
        String[] imgStr = {
                UserConfig.getInstance().getUserInfo().getPic()
        };
        intent.putExtra("ShowBigImg", imgStr);
        startActivity(intent);
    }

    /**
     * 从相册选择图片更改头像
     */
    private void ChoseImg() {

        Intent getAlbum;
        getAlbum = new Intent(Intent.ACTION_GET_CONTENT);
        getAlbum.addCategory(Intent.CATEGORY_OPENABLE);
        // GET_CONTENT with CATEGORY_OPENABLE limits the picker to images that can be opened as a
        // stream.
        getAlbum.setType("image/*");

        // 区分4.4
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Android 4.4 (API 19) and later return document URIs, so the request code chooses
            // which UriUtils resolver onActivityResult uses: 6003 for getPathKitkat, 6002 for
            // getPath.
            startActivityForResult(getAlbum, 6003);
        } else {
            startActivityForResult(getAlbum, 6002);
        }

    }

    /**
     * 裁剪图片方法实现
     * 
     * @param uri
     */
    private void startPhotoZoom(Uri uri) {
        // The cropped result comes back under PHOTO_REQUEST_CUT.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        // crop为true是设置在开启的intent中设置显示的view可以剪裁
        intent.putExtra("crop", "true");

        // aspectX aspectY 是宽高的比例,这里设置的是正方形（长宽比为1:1）
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);

        // outputX,outputY 是剪裁图片的宽高
        intent.putExtra("outputX", 300);
        intent.putExtra("outputY", 300);
        // return-data asks the crop activity to put the cropped bitmap in the result intent
        // itself, and noFaceDetection turns off face-based crop placement.
        intent.putExtra("return-data", true);
        intent.putExtra("noFaceDetection", true);
        // The result arrives in onActivityResult under PHOTO_REQUEST_CUT, which only logs it.
        startActivityForResult(intent, MediaPickHelper.PHOTO_REQUEST_CUT);
    }

    private void uploadFile(String imgLocalPath) {
        FileUploadUtils futils = new FileUploadUtils();
        // Uploads the local file; only the first returned address is used, and a null or empty
        // list changes nothing.
        futils.uploadFile(imgLocalPath, new FileUploadUtils.UploadCallback() {

            @Override
            public void uploadSuccess(List<String> filePaths) {
               if(filePaths != null && filePaths.size() > 0){
                   ImageLoadHelper.show(MeDetailActivity.this,filePaths.get(0),mImgvDetailHead);
                   UserModel mUserModel;
                   mUserModel = UserConfig.getInstance().getUserInfo();
                   // The new address is written into UserConfig's model first, because
                   // updateUserInfo reads the avatar from there.
                   mUserModel.setPic(filePaths.get(0));
                   UserConfig.getInstance().updateInfo(mUserModel);
                   // An empty model makes every other field fall back to its current value, so
                   // only the avatar actually changes.
                   updateUserInfo(new UserModel());
               }
            }

            @Override
            public void uploadError() {
                // The toast is posted to the UI thread so that uploadError can be called from any
                // thread.
                runOnUiThread(
                        new Runnable() {
                            public void run() {
                                Toast.makeText(mContext, "头像修改失败", Toast.LENGTH_SHORT).show();
                            }
                        }
                );
            }
        });
    }

    // 百度Listener
    private BDLocationListener mBDListener = new BDLocationListener() {

        @Override
        public void onReceiveLocation(BDLocation location) {
            // Runs once per fix. The update is sent only when both names are non-null; other
            // fields go as -1 or null so the server can treat them as unchanged.
            mUserInfo = UserConfig.getInstance().getUserInfo();
            mLocProvince = location.getProvince();
            mLocCity = location.getCity();
            Log.e("小米调用上传个人信息","小米调用上传个人信息");
            if((mLocProvince != null) && (mLocCity != null)){
                ConnectHelper.getInstance().updateUserInfo(
                        mUserInfo.getWechaId(),// 微信ID
                        null,// 昵称
                        -1, // 出生年月日
                        -1,// gender
                        mLocProvince,// 省份
                        mLocCity,// 城市
                        null,// 手机号
                        null,//签名
                        null,//头像
                        mResponseListener,
                        mErrorListener);

            }
         
            // Location stops after the first fix whether or not anything was sent, which keeps
            // this to a single lookup.
            BaiduMapUtil.getInstance().stopLocation();
            
        }

    };

    // 更新地理位置返回信息
    private Response.Listener<String> mResponseListener = new Response.Listener<String>() {

        @Override
        public void onResponse(String response) {
            Log.e("地理位置上传成功后",response.toString());
            ConnectResponseParser connectResponseParser = new ConnectResponseParser();
            UpdateUserInfoModel updateUserInfoModel = new UpdateUserInfoModel();
            // As with a manual save, status 0 means success; on any other status the area row and
            // UserConfig are left alone.
            int status = connectResponseParser.parserUpdateUserInfo(response, updateUserInfoModel);
            if (status == 0) {
                    // Only province and city are written into the captured model before it goes
                    // back to UserConfig; the mUserProvince and mUserCity fields are not changed
                    // here.
                    mUserInfo.setProvince(mLocProvince);
                    mUserInfo.setCity(mLocCity);
                    UserConfig.getInstance().updateInfo(mUserInfo);
                    Log.e("地理位置上传成功后",mUserInfo.getWechaId()+mUserInfo.getTrueName());
                    mTxtvDetailArea.setText(mLocProvince+mLocCity);
            }
        }
    };

    // 更新地理位置错误信息
    private Response.ErrorListener mErrorListener = new Response.ErrorListener() {

        @Override
        public void onErrorResponse(VolleyError error) {
            // Shared by the location upload and the scene sync, so either failure shows the same
            // generic toast.
            Log.e("请求错误", error.getMessage(), error);
            Toast.makeText(mContext, "操作失败", Toast.LENGTH_SHORT).show();
        }
    };
    /**
     * 活动结束的返回
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled screens and results without data are ignored, so nothing is saved for them.
        if (resultCode == RESULT_OK && null != data) {
            switch (requestCode) {
                case 2000:// 从修改页面跳转返回
                    // The editor echoes the ModifyType it was launched with, and that value
                    // becomes mType for the save that follows.
                    mType = data.getIntExtra("ModifyType", -1);

                    if (mType == 2001) {// 修改昵称
                        // An empty result keeps the old value, but updateUserInfo is still called
                        // below and resends the current profile.
                        if (!"".equals(data.getStringExtra("ModifyInfo"))) {
                            mUserNickName = data.getStringExtra("ModifyInfo");
                            mUserDataBac.setUserName(mUserNickName);
                        }
                    } else if(mType == 2003){//签名
                        if (!"".equals(data.getStringExtra("ModifyInfo"))) {
                            mUserSignature = data.getStringExtra("ModifyInfo");
                            mUserDataBac.setSignature(mUserSignature);
                        }
                    }else if(mType == 2002){//联系方式
                        // The flag and the SMS code are set even when the returned number is
                        // empty, so the next successful save still syncs scenes.
                        mHasModifyTel = true;
                        mTelCode = data.getStringExtra("ModifyCode");
                        if (!"".equals(data.getStringExtra("ModifyInfo"))) {
                            mUserTel = data.getStringExtra("ModifyInfo");
                            mUserDataBac.setTelNumb(mUserTel);
                        }
                    }

                    updateUserInfo(mUserDataBac);

                    break;
                case 6002:
                    Log.e("4.4选择图片", data.toString());
                    // Pre-KitKat result: a content or file URI resolved with getPath.
                    Uri uri = data.getData();
                    String fileOne = UriUtils.getPath(this, uri);
                    uploadFile(fileOne);
                    break;
                case 6003:
                    Log.e("4.4以上选择图片", data.toString());

                    // KitKat and later result: a document URI resolved with getPathKitkat.
                    Uri uriKitKat = data.getData();
                    String fileKitKat = UriUtils.getPathKitkat(this, uriKitKat);
                    uploadFile(fileKitKat);
                    break;
                case MediaPickHelper.PHOTO_REQUEST_CUT:
                    Log.e("剪裁后获得的图片", data.toString());

                    break;
                case 1007:
                    // The extras are read under the keys "Provice" and "City". The fields take
                    // whatever comes back, but the model is changed only when both are non-null.
                    mType = 1007;
                    mUserProvince = data.getStringExtra("Provice");
                    mUserCity = data.getStringExtra("City");
                    if((mUserProvince != null) && (mUserCity != null)){
                        mUserDataBac.setProvince(mUserProvince);
                        mUserDataBac.setCity(mUserCity);
                    }
                    updateUserInfo(mUserDataBac);
                    break;
                default:
                    break;
            }
        }

    }
    private void getSynchroScene(){
        // Requests the scene list for the user's WeChat id. On status 0 with at least one scene,
        // the scenes are inserted into the local database; an empty list or any other status
        // stores nothing.
        final LocalSceneDao sceneDao = new LocalSceneDao(mContext);

        Response.Listener<String> getSceneListener=new Response.Listener<String>() {
            public void onResponse(String response) {
                try{
                    ConnectResponseParser connectResponseParser = new ConnectResponseParser();
                    ArrayList<LocalSceneModel> scenes = new ArrayList<LocalSceneModel>();
                    int status = connectResponseParser.parserGetSceneToken(response, scenes);
                    if(status==0){
                        if(scenes != null && scenes.size() > 0){
                            Log.e("从服务器同步到的场景", response.toString());
                            sceneDao.insertNewScene(scenes);
                        }

                    }
                    else{
                        Log.e("同步用户场景错误", "错误在SignInActivity");
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                }



            }
        };
        // Failures go to mErrorListener, the same listener the location upload uses.
        ConnectHelper.getInstance().getGetToken(
                UserConfig.getInstance().getUserInfo().getWechaId(),
                getSceneListener, mErrorListener);
    }
}
