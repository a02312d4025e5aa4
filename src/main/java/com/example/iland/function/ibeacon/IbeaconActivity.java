/*
 * Runs the shake-to-find screen: a shake plays a sound, hides the old results and animates the two
 * halves of the picture, and after BLeManager.SHAKE_WAIT_TIME it reads the scanned iBeacon string
 * from BLeManager and sends it to the server through ConnectHelper. The server reply is parsed
 * into mIbeaconModelArray, and up to three entries are shown as clickable scenes. Tapping a scene
 * finishes the activity with its URL as the result. The shake guard mIsShaking, the match flag
 * mIsShakeMatch and the sound switch mSoundType are shared between the shake callbacks and the
 * Volley listeners. onCreate must create the broadcast receiver before onResume registers it, and
 * onPause undoes what onResume starts.
 */
package com.example.iland.function.ibeacon;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.example.iland.R;
import com.example.iland.common.BaseActivity;
import com.example.iland.common.UserConfig;
import com.example.iland.data.ConnectHelper;
import com.example.iland.data.ConnectResponseParser;
import com.example.iland.model.IbeaconModel;
import com.example.iland.util.ImageUtil;

import java.util.ArrayList;

/**
 * 与服务端进行交互，摇一摇之后向服务器请求附近的iBeacon情况
 */
@SuppressLint("NewApi")
public class IbeaconActivity extends BaseActivity implements ShakeListener.OnShakeListener,View.OnClickListener{
    /**
     * Holds this activity itself, so onResume can cast it back to Activity to start the
     * enable-Bluetooth request.
     */
    private Context             mContext;       //上下文

    /**
     * The two halves that startAnim moves apart and back during a shake.
     */
    private ImageView           mImgvIbeaconUp,mImgvIbeaconDown;
    /**
     * Intent extra key; its string is sent to the server once from initData, so the screen can
     * open with results already shown.
     */
    public  static final String INTENT_FROM_MAIN        = "intent_from_main";

    private static final long   BLUETOOTH_SCAN_TIME     = 60*1000;
    /**
     * Created in initData, registered in every onResume and unregistered in every onPause, so it
     * must exist before the first onResume.
     */
    private BleBroadcastReceiver mBleBroadcastReceiver;
    //三个场景

    private LinearLayout mLinearIbeaconScene1,mLinearIbeaconScene2,mLinearIbeaconScene3;
    /**
     * Slot 1, 2 and 3 widgets show entries 0, 1 and 2 of mIbeaconModelArray; any further entries
     * are not shown.
     */
    private ImageView           mImgIbaconIcon1,mImgIbaconIcon2,mImgIbaconIcon3;  //图标
    private TextView            mTxtvIbeaconName1,mTxtvIbeaconName2,mTxtvIbeaconName3;  //名字
    private TextView            mTxtvIbeaconBeizhu1,mTxtvIbeaconBeizhu2,mTxtvIbeaconBeizhu3;  //备注
    private TextView            mTxtvIbeaconUrl1,mTxtvIbeaconUrl2,mTxtvIbeaconUrl3;  //URL

    private LinearLayout        mLinearBack;
    private TextView            mName,mTxtvTitle;
    private LinearLayout        mLinearOperation;
    private ImageView           mImgvOperation;

    /**
     * Filled by ConnectResponseParser in the response listener; onClick reads the URL by the same
     * index as the scene slot, after checking the list size.
     */
    private ArrayList<IbeaconModel> mIbeaconModelArray = new ArrayList<>();

    private Response.ErrorListener mErrorListener = new Response.ErrorListener() {
        @Override public void onErrorResponse(VolleyError error) {
            Log.e("请求错误", error.getMessage(), error);
            Toast.makeText(IbeaconActivity.this, "操作失败", Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Becomes true only when a server reply has at least one entry; EndShake reads it to choose
     * between the match and no-match sound.
     */
    boolean mIsShakeMatch = false;
    /**
     * Set when a shake is accepted and cleared by EndShake or by the delayed lookup, so shakes
     * that arrive meanwhile are ignored.
     */
    boolean mIsShaking = false; //防止多次摇一摇
    /**
     * True between onResume and onPause; EndShake restarts the scan only while this is true.
     */
    boolean mIsResumed = false; //暂停后不再重启扫描

    /**
     * Kept from the launching intent; it may be null when the extra is absent, which
     * getIbeaconInfo tolerates.
     */
    private String mStrIbeacon;

    /**
     * initView must run before initEvent, which sets listeners on the views it finds, and initData
     * runs last because it builds the receiver that onResume needs.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_ibeacon);
        mContext = this;
        initView();
        initEvent();
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set first so that an EndShake arriving during this call is allowed to restart the scan.
        mIsResumed = true;

        // 检验重力感应是否可用
        SensorManager manager = (SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE);		// 传感器管理对象

        // finish() only schedules the close, so the rest of onResume still runs in this call.
        if (manager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) == null) {
            Toast.makeText(mContext, "手机重力感应不可用", Toast.LENGTH_SHORT).show();
            finish();
        }

        if (!mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            Toast.makeText(mContext, "设备不支持蓝牙BLE", Toast.LENGTH_SHORT).show();
            finish();
        }

        // Paired with the unregister call in onPause, so each resume registers the receiver once.
        mBleBroadcastReceiver.registerBlueToothBoradcastReceiver();
        //启动摇一摇监听
        BLeManager.getInstance().startShakeListener();
        BLeManager.getInstance().setCurrentLayout(false);

        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        // Bluetooth is handled only when the device has an adapter and the user has the iBeacon
        // function switched on in UserConfig.
        if(null != bluetoothAdapter && UserConfig.getInstance().isIbeaconFuncitonOpen()) {
            // The status tells whether the device lacks Bluetooth or BLE; in those cases no enable
            // request is made.
            int nStatus = BLeManager.getInstance().getBLeStatus();

            if(!bluetoothAdapter.isEnabled()) {
                // 202：不支持蓝牙，203：不支持蓝牙BLE
                if(BLeListener.BLE_STATUS_NO_BT != nStatus && BLeListener.BLE_STATUS_NO_LE != nStatus) {
                    // The request code must match the check in onActivityResult.
                    Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    ((Activity) mContext).startActivityForResult(enableBtIntent, BLeListener.BLUETOOTH_REQUESTCODE);
                }
            } else {
                // Bluetooth is already on, so the status is marked OK, which makes the delayed
                // lookup in OnShake read the scan data.
                BLeManager.getInstance().setBLeStatus(BLeListener.BLE_STATUS_OK);
                BLeManager.getInstance().startScanDevice();
            }
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cleared so a shake that ends after this point does not restart the scan; scanning and
        // shake detection both stop until the next onResume.
        mIsResumed = false;
        //关闭摇一摇监听
        mBleBroadcastReceiver.unRegisterBlueToothBoradcastReceiver();
        BLeManager.getInstance().stopScanDevice();
        BLeManager.getInstance().stopShakeListener();
    }

    /**
     * 初始化控件
     */
    private void initView() {
        mName = (TextView)findViewById(R.id.act_ibeacon_name);
        mImgvIbeaconUp = (ImageView)findViewById(R.id.imgv_ibeacon_up);
        mImgvIbeaconDown = (ImageView)findViewById(R.id.imgv_ibeacon_down);
        // Each scene is a LinearLayout holding an icon, a name, a remark and a URL text.
        mLinearIbeaconScene1 = (LinearLayout)findViewById(R.id.linear_ibeacon_scene1);

        mImgIbaconIcon1 = (ImageView)findViewById(R.id.img_ibeacon1);
        mTxtvIbeaconName1 = (TextView)findViewById(R.id.txtv_ibeacon_name1);
        mTxtvIbeaconBeizhu1 = (TextView)findViewById(R.id.txtv_ibeacon_beizhu1);
        mTxtvIbeaconUrl1 = (TextView)findViewById(R.id.txtv_ibeacon_url1);

        mLinearIbeaconScene2 = (LinearLayout)findViewById(R.id.linear_ibeacon_scene2);

        mImgIbaconIcon2 = (ImageView)findViewById(R.id.img_ibeacon2);
        mTxtvIbeaconName2 = (TextView)findViewById(R.id.txtv_ibeacon_name2);
        mTxtvIbeaconBeizhu2 = (TextView)findViewById(R.id.txtv_ibeacon_beizhu2);
        mTxtvIbeaconUrl2 = (TextView)findViewById(R.id.txtv_ibeacon_url2);

        mLinearIbeaconScene3 = (LinearLayout)findViewById(R.id.linear_ibeacon_scene3);

        mImgIbaconIcon3 = (ImageView)findViewById(R.id.img_ibeacon3);
        mTxtvIbeaconName3 = (TextView)findViewById(R.id.txtv_ibeacon_name3);
        mTxtvIbeaconBeizhu3 = (TextView)findViewById(R.id.txtv_ibeacon_beizhu3);
        mTxtvIbeaconUrl3 = (TextView)findViewById(R.id.txtv_ibeacon_url3);

        mLinearBack = (LinearLayout)findViewById(R.id.linear_action_back);
        mTxtvTitle  = (TextView)findViewById(R.id.txtv_action_title);
        mLinearOperation = (LinearLayout)findViewById(R.id.linear_action_operation);
        mImgvOperation = (ImageView)findViewById(R.id.imgv_action_operation);

    }

    private void initEvent() {
        // Makes this activity receive OnShake, BeginShake and EndShake from BLeManager.
        BLeManager.getInstance().setOnShackListener(this);
        mTxtvTitle.setText("摇一摇");
        mImgvOperation.setImageResource(R.drawable.select_icon_set);
        mLinearBack.setOnClickListener(this);
        mLinearOperation.setOnClickListener(this);
        mLinearIbeaconScene1.setOnClickListener(this);
        mLinearIbeaconScene2.setOnClickListener(this);
        mLinearIbeaconScene3.setOnClickListener(this);

    }

    /**
     * Sends any iBeacon string passed in by the caller straight away, without a shake.
     */
    private void initData() {
        mBleBroadcastReceiver = new BleBroadcastReceiver(mContext);
        mStrIbeacon = this.getIntent().getStringExtra(INTENT_FROM_MAIN);
        getIbeaconInfo(mStrIbeacon);
    }

    /**
     * 向服务器请求Ibeacon信息
     */
    private void getIbeaconInfo(String strIbeacons) {
        // A network failure counts as no match, so EndShake plays the no-match sound, restarts the
        // scan and clears the shake guard.
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mIsShakeMatch = false;
                EndShake();

                Log.e("IbeaconActivity->请检查网络连接", error.getMessage(), error);
                Toast.makeText(IbeaconActivity.this, "请检查网络连接", Toast.LENGTH_SHORT).show();
            }
        };

        // Parses the reply into mIbeaconModelArray and fills up to three scene slots, then always
        // ends the shake, even when parsing throws.
        Response.Listener<String> ibeaconListener = new Response.Listener<String>(){
            @Override
            public void onResponse(String response) {
                try{
                    Log.v("Ibeacon",response);
                    ConnectResponseParser connectResponseParser = new ConnectResponseParser();
                    // A fresh one-element array each reply; the parser writes the sound switch
                    // into element 0, and from then on sounds play only when that value is 1 and
                    // the user has sound on.
                    mSoundType = new int[1];
                    connectResponseParser.parserIbeacon(response,mIbeaconModelArray, mSoundType);
                    // Entries 0, 1 and 2 go to scenes 1, 2 and 3; for a reply with five entries,
                    // the loop breaks at index 3.
                    if(mIbeaconModelArray.size()>0){

                        for(int i=0; i< mIbeaconModelArray.size(); i++){
                            IbeaconModel ibeacon = mIbeaconModelArray.get(i);
                            if(i==0){
                                mLinearIbeaconScene1.setVisibility(View.VISIBLE);
                                // When no bitmap is returned, the icon falls back to a built-in
                                // drawable chosen by the entry's type through choseIcon.
                                Bitmap iconBmp = ImageUtil.getHttpBitmap(ibeacon.getIconUrl());
                                if(null != iconBmp){
                                    mImgIbaconIcon1.setImageBitmap(iconBmp);
                                } else {
                                    mImgIbaconIcon1.setImageResource(choseIcon(ibeacon.getType()));
                                }
                                mTxtvIbeaconName1.setText(ibeacon.getTitle());
                                mTxtvIbeaconBeizhu1.setText(ibeacon.getBeiZhu());
                                mTxtvIbeaconUrl1.setText(ibeacon.getLongURL());
                            }else if(1==i){
                                mLinearIbeaconScene2.setVisibility(View.VISIBLE);
                                Bitmap iconBmp = ImageUtil.getHttpBitmap(ibeacon.getIconUrl());
                                if(null != iconBmp){
                                    mImgIbaconIcon2.setImageBitmap(iconBmp);
                                } else {
                                    mImgIbaconIcon2.setImageResource(choseIcon(ibeacon.getType()));
                                }
                                mTxtvIbeaconName2.setText(ibeacon.getTitle());
                                mTxtvIbeaconBeizhu2.setText(ibeacon.getBeiZhu());
                                mTxtvIbeaconUrl2.setText(ibeacon.getLongURL());
                            }else if(2==i){
                                mLinearIbeaconScene3.setVisibility(View.VISIBLE);
                                Bitmap iconBmp = ImageUtil.getHttpBitmap(ibeacon.getIconUrl());
                                if(null != iconBmp){
                                    mImgIbaconIcon3.setImageBitmap(iconBmp);
                                } else {
                                    mImgIbaconIcon3.setImageResource(choseIcon(ibeacon.getType()));
                                }
                                mTxtvIbeaconName3.setText(ibeacon.getTitle());
                                mTxtvIbeaconBeizhu3.setText(ibeacon.getBeiZhu());
                                mTxtvIbeaconUrl3.setText(ibeacon.getLongURL());
                            }else {
                                break;
                            }
                        }

                        // This must be set before EndShake, which picks sound 2 for a match
                        // and sound 3 otherwise.
                        mIsShakeMatch = true;

                    } else {
                        // An empty reply is a no-match, so EndShake plays the no-match sound.
                        mIsShakeMatch = false;
                        Toast.makeText(IbeaconActivity.this,"没有找到附近的场景",Toast.LENGTH_SHORT).show();
                    }

                    EndShake();
                }catch(Exception e){
                    e.printStackTrace();
                    EndShake();
                }
            }
        };

        // Null, the empty string and the literal text "null" send nothing, so no listener runs and
        // the shake is not ended by this path.
        if (strIbeacons != null && !"".equals(strIbeacons) && !"null".equals(strIbeacons)) {
            ConnectHelper.getInstance().getIbeaconInfo(strIbeacons, ibeaconListener, errorListener);
        }
    }

    /**
     * Null until the first server reply; while null, sounds depend only on the user's sound
     * setting.
     */
    private int mSoundType[];

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // BLUETOOTH_REQUESTCODE matches the enable-Bluetooth request sent in onResume.
        if (requestCode == BLeListener.BLUETOOTH_REQUESTCODE) {
            if (resultCode == Activity.RESULT_OK) {
                Toast.makeText(this, "蓝牙已经开启", Toast.LENGTH_SHORT).show();
                BLeManager.getInstance().setBLeStatus(BLeListener.BLE_STATUS_OK);
                BLeManager.getInstance().startScanDevice();
            } else if(resultCode == Activity.RESULT_CANCELED) {
                Toast.makeText(this, "不允许蓝牙开启", Toast.LENGTH_SHORT).show();
                UserConfig.getInstance().setIbeaconFuncitonOpen(false);
                BLeManager.getInstance().setBLeStatus(BLeListener.BLE_STATUS_CANCEL);
            }
        }
    }

    @Override
    public void BeginShake() {
        // Cleared at the start of each shake, so a match from an earlier shake cannot pick the
        // match sound for this one.
        mIsShakeMatch = false;  //设置为false

        // With mSoundType[0] other than 1, the shake sound is silent even when the user setting is
        // on.
        if( null != mSoundType){
            if(mSoundType[0] == 1 && UserConfig.getInstance().isIbeaconSoundOpen()){
                BLeManager.getInstance().playSound(BLeManager.SHAKE_SOUND_NORMAL, 0);
            }
        }else{
            if(UserConfig.getInstance().isIbeaconSoundOpen()) {
                BLeManager.getInstance().playSound(BLeManager.SHAKE_SOUND_NORMAL, 0);
            }
        }

        //摇到场景后应该还原一下
        mLinearIbeaconScene1.setVisibility(View.INVISIBLE);
        mLinearIbeaconScene2.setVisibility(View.INVISIBLE);
        mLinearIbeaconScene3.setVisibility(View.INVISIBLE);
        //开启动画
        startAnim();
    }

    @Override
    public void EndShake() {
        // The device scan is stopped and started again after every shake, so the next shake works
        // from a new scan. A shake that ends after onPause leaves the scan to onResume.
        if (mIsResumed) {
            BLeManager.getInstance().stopScanDevice();
            BLeManager.getInstance().startScanDevice();
        }

        // 匹配成功播放音效2，否则播放音效3
        if( null != mSoundType){
            if(mSoundType[0] == 1 && UserConfig.getInstance().isIbeaconSoundOpen()){
                BLeManager.getInstance().playSound(mIsShakeMatch?BLeManager.SHAKE_SOUND_MATCH:BLeManager.SHAKE_SOUND_NOMATCH, 0);
            }
        }else{
            if(UserConfig.getInstance().isIbeaconSoundOpen()) {
                BLeManager.getInstance().playSound(mIsShakeMatch ? BLeManager.SHAKE_SOUND_MATCH : BLeManager.SHAKE_SOUND_NOMATCH, 0);
            }
        }

        // Clearing the guard here lets the next shake start once a result, failure or plain end
        // has been handled.
        if(mIsShaking){
            mIsShaking = false;
        }

    }

    @Override
    public void OnShake() {
        // The guard is set before BeginShake so that repeated shake events during the wait start
        // only one lookup.
        if(!mIsShaking){ //如果已经在摇一摇的过程中了，不摇
            mIsShaking = true;
            BeginShake();

            //等两秒钟后进行查找操作
            Handler handler = new Handler();
            // The lookup runs SHAKE_WAIT_TIME (2 s) after the shake, the same length as the two one-second
            // halves of startAnim, so the result arrives when the animation ends. When bWaitResult
            // is true, EndShake is left to the network callbacks instead of being called here.
            handler.postDelayed(new Runnable() {
                public void run() {
                    // Becomes true only when a request was sent; otherwise the shake is ended at
                    // once below.
                    boolean bWaitResult = false;
                    // The BLE_STATUS_* codes are the same Bluetooth states set in onResume and
                    // onActivityResult. Any other value shows nothing and simply ends the shake.
                    switch (BLeManager.getInstance().getBLeStatus()) {
                        case BLeListener.BLE_STATUS_CANCEL://蓝牙未开启
                            Toast.makeText(mContext, "请检查蓝牙是否打开", Toast.LENGTH_SHORT).show();
                            break;
                        case BLeListener.BLE_STATUS_OK://用户已经开启蓝牙的详细操作
                            String strIbeacons = BLeManager.getInstance().getIBeaconData();
                            // A non-empty string is sent to the server; an empty one means nothing
                            // was found; null shows the Bluetooth hint only when the iBeacon
                            // function is off in UserConfig.
                            if(null != strIbeacons && strIbeacons.length()>0){
                                //获取到了ibeacon，并且有且返回了至少一条
                                getIbeaconInfo(strIbeacons);
                                bWaitResult = true;
                            } else if(null != strIbeacons && 0 == strIbeacons.length()) { //如果长度为0，说明没有有效的数据
                                Toast.makeText(mContext, "没有找到附近的场景", Toast.LENGTH_SHORT).show();
                            } else {
                                if(!UserConfig.getInstance().isIbeaconFuncitonOpen()){
                                    Toast.makeText(mContext, "请检查蓝牙是否打开", Toast.LENGTH_SHORT).show();
                                }
                            }
                            break;
                        case BLeListener.BLE_STATUS_NO_BT://不支持蓝牙
                            Toast.makeText(mContext, "当前设备不支持蓝牙", Toast.LENGTH_SHORT).show();
                            break;
                        case BLeListener.BLE_STATUS_NO_LE://不支持蓝牙BLE
                            Toast.makeText(mContext, "当前设备不支持蓝牙BLE", Toast.LENGTH_SHORT).show();
                            break;
                    }

                    if (!bWaitResult) {
                        EndShake();
                    }

                    // Cleared even when a request is still pending, so a new shake can start
                    // before the previous response arrives.
                    mIsShaking = false;
                }
            }, BLeManager.SHAKE_WAIT_TIME);
        }
    }

    @Override
    public void onClick(View v) {
        // Each scene returns the URL of its own list entry under the extra "WebUrl" with RESULT_OK
        // and closes this screen; the size check leaves a click on an unfilled slot doing nothing.
        switch(v.getId()){
            case R.id.linear_ibeacon_scene1:
                if(mIbeaconModelArray.size() > 0){
                    Intent upIntent = new Intent();
                    upIntent.putExtra("WebUrl",mIbeaconModelArray.get(0).getLongURL());

                    this.setResult(Activity.RESULT_OK,upIntent);
                    finish();
                }
                break;

            case R.id.linear_ibeacon_scene2:
                if(mIbeaconModelArray.size() > 1){
                    Intent upIntent = new Intent();
                    upIntent.putExtra("WebUrl",mIbeaconModelArray.get(1).getLongURL());

                    this.setResult(Activity.RESULT_OK,upIntent);
                    finish();
                }
                break;

            case R.id.linear_ibeacon_scene3:
                if(mIbeaconModelArray.size() > 2){
                    Intent upIntent = new Intent();
                    upIntent.putExtra("WebUrl",mIbeaconModelArray.get(2).getLongURL());

                    this.setResult(Activity.RESULT_OK,upIntent);
                    finish();
                }
                break;

            // Opens the settings screen; this activity stays open under it and pauses, which stops
            // scanning until it resumes.
            case R.id.linear_action_operation:
                Intent intentOperation = new Intent(this, IbeaconSetActivity.class);
                startActivity(intentOperation);
                break;

            case R.id.linear_action_back:
                finish();
                break;

            default:
                break;
        }
    }

    /********************************动画类********************************/
    public void startAnim(){
        // The upper half moves up by half its own height in the first second, and a second move of
        // the same size starting at 1000 ms brings it back; for a 200 px high image that is 100 px
        // up and then down again, 2 s in all, the same length as the lookup delay.
        AnimationSet animup = new AnimationSet(true);
        TranslateAnimation upOut = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF,0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.00f , TranslateAnimation.RELATIVE_TO_SELF,
                0.0f , TranslateAnimation.RELATIVE_TO_SELF, -0.5f );
        upOut.setDuration(1000); //执行的时间


        TranslateAnimation upBack = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF,0f, TranslateAnimation.RELATIVE_TO_SELF, 0f , TranslateAnimation.RELATIVE_TO_SELF, 0.0f , TranslateAnimation.RELATIVE_TO_SELF, 0.5f );
        upBack.setDuration(1000); //执行的时间
        upBack.setStartOffset(1000);
        animup.addAnimation(upOut);
        animup.addAnimation(upBack);
        mImgvIbeaconUp.startAnimation(animup);

        // Mirror of the upper half: the lower half moves down by half its height for one second,
        // then back up during the next second.
        AnimationSet animdn = new AnimationSet(true);
        TranslateAnimation downOut = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF,0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.00f , TranslateAnimation.RELATIVE_TO_SELF,
                0.0f , TranslateAnimation.RELATIVE_TO_SELF, 0.5f );
        downOut.setDuration(1000); //执行的时间


        TranslateAnimation downBack = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF,0f, TranslateAnimation.RELATIVE_TO_SELF, 0f , TranslateAnimation.RELATIVE_TO_SELF, 0.0f , TranslateAnimation.RELATIVE_TO_SELF, -0.5f );
        downBack.setDuration(1000); //执行的时间
        downBack.setStartOffset(1000);

        animdn.addAnimation(downOut);
        animdn.addAnimation(downBack);
        mImgvIbeaconDown.startAnimation(animdn);
    }

    /**
     * 辅助方法，选取图标时使用
     * @param position
     */
    private int choseIcon(String position) {
        // 顺序：巴士、医疗、酒店、社区、园区、艺术、餐饮、银行、商场、旅游、体育、教育
        return "1".equals(position)? R.drawable.iconfont_gongjiao :
                "2".equals(position)? R.drawable.iconfont_yiliao :
                        "3".equals(position)? R.drawable.iconfont_jiudian :
                                "4".equals(position)? R.drawable.iconfont_shequ :
                                        "5".equals(position)? R.drawable.iconfont_yuanqu :
                                                "6".equals(position)? R.drawable.iconfont_yishu :
                                                        "7".equals(position)? R.drawable.iconfont_canyin :
                                                                "8".equals(position)? R.drawable.iconfont_yinhang :
                                                                        "9".equals(position) ? R.drawable.iconfont_shangchang :
                                                                                "10".equals(position)? R.drawable.iconfont_lvyou :
                                                                                        "11".equals(position)? R.drawable.iconfont_tiyu :
                                                                                                "12".equals(position) ? R.drawable.iconfont_jiaoyu :
                                                                                                        -1;
    }

}
