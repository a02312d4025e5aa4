/*
 * Launch screen that signs the device user in without any input. On creation it sets up push,
 * networking and crash reporting. It then logs in with a password stored in shared preferences,
 * or, if none is stored, registers the device UUID to get one, saves it and chains into login. A
 * successful login saves the user config, syncs scenes, binds the push client ID and routes to the
 * intro, radar or main screen. Login failures go to the login error page, while a failed
 * registration shows a retry text instead. Every request reports network errors to the one shared
 * error listener.
 */
package com.example.iland.function.main;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.example.iland.R;
import com.example.iland.common.BaseActivity;
import com.example.iland.common.CrashHandler;
import com.example.iland.common.SharedPreferenceHelp;
import com.example.iland.common.UserConfig;
import com.example.iland.data.ConnectHelper;
import com.example.iland.data.ConnectResponseParser;
import com.example.iland.database.LocalSceneDao;
import com.example.iland.function.login.LoginErrorActivity;
import com.example.iland.function.radar.RadarActivity;
import com.example.iland.model.LocalSceneModel;
import com.example.iland.model.UserModel;
import com.example.iland.util.CommonUtil;
import com.example.iland.util.ImageUtil;
import com.example.iland.util.SharePreferenceUtils;
import com.igexin.sdk.PushManager;

import java.util.ArrayList;

public class LoadingActivity extends BaseActivity {

    private Context mContext;
    private TextView mTxtvLoadingUUID, mTxtvLoadFailed;
    private ImageView mImgvLoadingBackground;
    private String mPassWord;
    private SharedPreferences mSharedPreferences;
    private SharedPreferences.Editor mEditor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_loading);
        // A launcher MAIN intent delivered to an activity that is not the task root means the task
        // already holds other activities, so this copy finishes at once instead of stacking a
        // second loading screen on top.
        if (!isTaskRoot()) {
            Intent mainIntent = getIntent();
            String action = mainIntent.getAction();
            if (mainIntent.hasCategory(Intent.CATEGORY_LAUNCHER)
                    && action.equals(Intent.ACTION_MAIN)) {
                finish();
                return;
            }
        }
        mContext = this;
        PushManager.getInstance().initialize(this.getApplicationContext());
        // ConnectHelper is initialized here, before initLogin sends the first request through its
        // singleton.
        ConnectHelper.getInstance().init(mContext);
        CrashHandler.getInstance().init(mContext);// 异常处理
        CrashHandler.getInstance().upLoadError();// 上传错误日志
        initView();
        initEvent();
        // Runs last because the response callbacks use mContext and the views set up by initView.
        initLogin();
    }

    private void initView() {

        mTxtvLoadingUUID = (TextView) findViewById(R.id.txtv_loading_uuid);
        mTxtvLoadFailed = (TextView) findViewById(R.id.txtv_loading_failed);
        mImgvLoadingBackground = (ImageView) findViewById(R.id.imgv_loading_background);

        // The retry text becomes visible only after a failed registration. Touching it repeats
        // login or registration, depending on the password loaded at startup.
        mTxtvLoadFailed.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {

                // mPassWord is assigned only in initLogin, with a default of "", so it is never
                // null here. A password saved later by doRegister does not change which branch a
                // retry takes.
                if (!"".equals(mPassWord))
                {
                    doLogin(mPassWord);
                }else
                {
                    doRegister();
                }
                return false;
            }
        });
    }

    private void initEvent() {
        mImgvLoadingBackground.setImageBitmap(ImageUtil.readBitMap(mContext, R.drawable.icon_welcome));
        mTxtvLoadingUUID.setText("手机减点负，生活更丰富");
    }


    private void initLogin()
    {
        // This preference store is assigned before doLogin or doRegister runs; both read or write
        // its "UUID" and "PassWord" keys.
        SharedPreferenceHelp shHelp = new SharedPreferenceHelp(mContext);
        mSharedPreferences = shHelp.getSharedPreference();
        mPassWord = mSharedPreferences.getString("PassWord","");
        // The "" default means no password was ever saved, so the device has to register first.
        if (!"".equals(mPassWord)) {
            this.doLogin(mPassWord);
        } else {
            this.doRegister();

        }
    }

    private void doLogin(String passWord) {
        Response.Listener<String> loginListener = new Response.Listener<String>() {
            @Override
            public void onResponse(String arg0) {
                Log.e("登录返回的信息",arg0);
                try {
                    ConnectResponseParser connectResponseParser = new ConnectResponseParser();
                    UserModel userModel = new UserModel();
                    ArrayList<LocalSceneModel> localScene = new ArrayList<>();
                    // A one-element array serves as an out parameter, which the parser fills with
                    // the homepage value.
                    String[] strHomepage = new String[1];
                    // The parser returns 0 on success and fills userModel, localScene and
                    // strHomepage in place.
                    if (connectResponseParser.parserUserLogin(arg0, userModel, localScene, strHomepage) == 0) {
                        // 登录成功处理业务
                        Log.e("登录成功",arg0);
                        // Must come before getSynchroScene, which reads the WeChat ID back through
                        // UserConfig.getUserInfo().
                        UserConfig.getInstance().init(mContext, userModel);
                        //保存微信ID
                        UserConfig.getInstance().saveWechatID(mContext, userModel.getWechaId());
                        // 同步服务器场景到本地
                        getSynchroScene(localScene);
                        //个推绑定CID
                        upPushCID(userModel);
                        //清楚设置里配置文件保存的上传图片地址
                        SharedPreferenceHelp shareHelp = new SharedPreferenceHelp(mContext);
                        SharedPreferences.Editor shareEidt = shareHelp.getEditor();
                        // The stored upload address is cleared by writing an empty string rather
                        // than by removing the key.
                        shareEidt.putString("SaveUrl", "");
                        shareEidt.commit();
                        // 判断是否是第一次登陆
                        if (CommonUtil.isFirstLogin(mContext)) {
                            if (strHomepage.length >= 1) {
                                // The homepage is saved only when it is neither empty nor the
                                // literal text "null".
                                if (!"".equals(strHomepage[0]) && !"null".equals(strHomepage[0])) {
                                    UserConfig.getInstance().setHomePage(mContext, strHomepage[0]);
                                }
                            }
                            // Routing on a first login: a first run opens the intro with
                            // TO_RADAR_ACTIVITY, otherwise the radar page opens with FromType 1.
                            // Each branch finishes this screen.
                            if(judgeFristRun()){
                                // 跳转到欢迎引导界面
                                Intent intent = new Intent(LoadingActivity.this,IntroduceActivity.class);
                                intent.putExtra("JUMP_TYPE",IntroduceActivity.TO_RADAR_ACTIVITY);
                                startActivity(intent);
                                finish();
                            } else {
                                // 跳转到雷达页
                                Intent intent = new Intent(LoadingActivity.this,
                                        RadarActivity.class);
                                intent.putExtra("FromType", 1);
                                startActivity(intent);
                                finish();
                            }
                        } else {
                            // On a later login, a first run opens the intro with TO_MAIN_ACTIVITY,
                            // otherwise MainActivity opens directly.
                            if (judgeFristRun()){
                                Intent intent = new Intent(LoadingActivity.this, IntroduceActivity.class);
                                intent.putExtra("JUMP_TYPE",IntroduceActivity.TO_MAIN_ACTIVITY);
                                startActivity(intent);
                                finish();
                            } else {
                                Intent intent = new Intent(LoadingActivity.this, MainActivity.class);
                                startActivity(intent);
                                finish();
                            }
                        }
                        Toast.makeText(mContext, "登录成功", Toast.LENGTH_SHORT)
                                .show();
                    } else {
                        // 用户登录失败
                        if (judgeFristRun()) {
                            Intent intent = new Intent(LoadingActivity.this, IntroduceActivity.class);
                            intent.putExtra("JUMP_TYPE",IntroduceActivity.TO_ERROR_ACTIVITY);
                            startActivity(intent);
                            finish();
                        } else {
                            Intent intent = new Intent(LoadingActivity.this,LoginErrorActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    }
                } catch (Exception e) {
                    // Any exception thrown while parsing or in the success steps, including
                    // database work in getSynchroScene, ends on the login error page.
                    e.printStackTrace();
                    Log.d("登录错误", String.valueOf(e.getMessage()));
                    Intent intent = new Intent(LoadingActivity.this,LoginErrorActivity.class);
                    startActivity(intent);
                    finish();
                }
            }
        };
        String strUUID;
        // A UUID saved at registration takes priority. Without one, getMyUUID supplies it, the
        // same call doRegister uses, so both paths send the same identifier.
        if (mSharedPreferences.contains("UUID")) {
            strUUID = mSharedPreferences.getString("UUID", "");
        } else {
            // 获取UUID
            strUUID = CommonUtil.getMyUUID(mContext);
        }
        Log.e("登录接口发送的数据","strUUID--"+strUUID);
        // Network failures go to mErrorListener rather than to loginListener.
        ConnectHelper.getInstance().doUserLogin(strUUID, passWord, loginListener,  mErrorListener);
    }

    private void doRegister() {
        Response.Listener<String> registerListener = new Response.Listener<String>() {
            @Override
            public void onResponse(String arg0) {
                try {
                    ConnectResponseParser connectResponseParser = new ConnectResponseParser();
                    String[] passWord = new String[1];
                    // Registration succeeds when the parser returns 0, and the new password is
                    // then written into passWord[0].
                    if (connectResponseParser.parserUserRegister(arg0, passWord) == 0) {
                        // 用户注册成功,保存用户数据,自动登录
                        mEditor = mSharedPreferences.edit();
                        mEditor.putString("UUID", CommonUtil.getMyUUID(mContext));
                        mEditor.putString("PassWord", passWord[0]);
                        mEditor.commit();
                        // The password is passed directly, so mPassWord keeps its startup value.
                        doLogin(passWord[0]);
                        Toast.makeText(mContext, "注册成功", Toast.LENGTH_SHORT).show();

                    } else {
                        // Shows the retry text, whose touch handler will call doRegister again
                        // because mPassWord is still "".
                        mTxtvLoadFailed.setVisibility(View.VISIBLE);
                        // 用户注册失败
                        Toast.makeText(mContext, "注册错误", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    mTxtvLoadFailed.setVisibility(View.VISIBLE);
                }
            }
        };
        Log.e("注册接口发送的数据",CommonUtil.getMyUUID(mContext));
        ConnectHelper.getInstance().doUserRegister(CommonUtil.getMyUUID(mContext), registerListener, mErrorListener);
    }

    /**
     * Shared by the login, register, scene and CID requests. A network error opens the login
     * error page and finishes this screen, unless the screen has already moved on after a login.
     */
    private Response.ErrorListener mErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError arg0) {
            if (isFinishing()) return; // 登录已成功，场景同步或CID绑定的失败不算登录失败
            // 跳转到登录错误页
            Intent intent = new Intent(LoadingActivity.this, LoginErrorActivity.class);
            startActivity(intent);
            finish();
        }
    };
    private boolean judgeFristRun() {
        // SharePreferenceUtils.get defaults to true, so a missing key counts as a first run.
        // Boolean.parseBoolean turns any text other than "true" (case ignored) into false.
        return Boolean.parseBoolean(SharePreferenceUtils.get(mContext,"IS_FIRST_RUN",true).toString());
    }

    /**
     * 同步服务器场景到本地
     * 直接插入本地的默认场景
     * @param localScene
     */
    private void getSynchroScene(final ArrayList<LocalSceneModel> localScene) {
        final LocalSceneDao sceneDao = new LocalSceneDao(mContext);
        Log.e("LoadingActivity", "开始同步服务器的场景");
        // With an empty local scene table, the scenes are fetched from the server. Otherwise the
        // scenes parsed from the login response are inserted into the existing table, provided
        // there are any.
        if (sceneDao.queryAllLocalScene().size()<=0){
            Response.Listener<String> getSceneListener = new Response.Listener<String>() {
                @Override
                public void onResponse(String arg0) {
                    Log.e("LoadingActivity", "服务器同步到的场景"+arg0.toString());
                    try {
                        ConnectResponseParser connectResponseParser = new ConnectResponseParser();
                        ArrayList<LocalSceneModel> localSceneList = new ArrayList<LocalSceneModel>();
                        if (connectResponseParser.parserGetSceneToken(arg0, localSceneList) == 0) {
                            // Rows are inserted only when the server reply parses with 0 and holds
                            // at least one scene; other replies are only logged.
                            if (localSceneList != null && localSceneList.size() > 0){
                                sceneDao.insertNewScene(localSceneList);
                            }
                        }else{
                            Log.e("同步用户场景错误", "错误在SignInActivity");

                        }
                    } catch (Exception e) {

                        e.printStackTrace();
                    }
                }
            };

            // A network error here reaches mErrorListener after login has already called finish(),
            // so isFinishing() makes it return without navigating.
            ConnectHelper.getInstance().getGetToken(UserConfig.getInstance().getUserInfo().getWechaId(), getSceneListener, mErrorListener);
        }
        else if (localScene.size() > 0)
        {
            Log.e("LoadingActivity", "插入默认的场景");
            sceneDao.insertNewScene(localScene);
        }
    }

    /**
     * 个推绑定CID
     * @param userModel
     */
    public void upPushCID(UserModel userModel) {
        // An empty or null CID here skips the binding request below.
        String strCID = UserConfig.getInstance().getCID(mContext);
        Log.e("个推绑定CID(登录)本地CID",strCID);
        Response.Listener<String> pushCIDListener = new Response.Listener<String>() {
            @Override
            public void onResponse(String arg0) {
                try {
                    ConnectResponseParser connectResponseParser = new ConnectResponseParser();
                    if (connectResponseParser.parserGetPushCID(arg0) == 0) {
                        Log.e("个推绑定CID(登录)", "个推绑定CID成功");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        // Binding is sent only with a user model and a non-empty CID. A successful reply is only
        // logged, and a parse failure is printed and ignored.
        if (userModel != null && strCID != null && !strCID.equals("")) {
            // The app's version code is sent with the WeChat ID and the CID.
            ConnectHelper.getInstance().getPushCID(userModel.getWechaId(),strCID,CommonUtil.getVersionCode(mContext),pushCIDListener,mErrorListener);
            Log.e("个推绑定CID(登录)调用接口","调用接口====================>");
        }
    }

}
