/*
 * Runs the app's main screen. A bottom bar switches among web, message, personal-center and an
 * optional test fragment, all stacked in one container. A radial menu and an author dialog launch
 * the NFC, shake, QR and author screens. Activity results, new intents (NFC tags, push messages),
 * shake scans and drawer taps are all turned into Message objects posted to mHandler, which picks
 * the fragment to show and loads the URL into mWebFragment. Bluetooth scanning, the shake listener
 * and NFC foreground dispatch start in onResume and stop in onPause, and mFragmentStatusBackup
 * holds the last real page so button highlights can be restored.
 */
package com.example.iland.function.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.example.iland.R;
import com.example.iland.common.BaseActivity;
import com.example.iland.common.CommonDefind;
import com.example.iland.common.DrawerModule;
import com.example.iland.common.SharedPreferenceHelp;
import com.example.iland.common.UserConfig;
import com.example.iland.data.ConnectHelper;
import com.example.iland.data.ConnectResponseParser;
import com.example.iland.function.author.ActionManagementActivity;
import com.example.iland.function.author.AuctionSelectionActivity;
import com.example.iland.function.author.WorkManagementActivtiy;
import com.example.iland.function.fragment.TestFragment;
import com.example.iland.function.ibeacon.BLeListener;
import com.example.iland.function.ibeacon.BLeManager;
import com.example.iland.function.ibeacon.BleBroadcastReceiver;
import com.example.iland.function.ibeacon.IbeaconActivity;
import com.example.iland.function.ibeacon.ShakeListener;
import com.example.iland.function.me.MeFragment;
import com.example.iland.function.message.MessageFragment;
import com.example.iland.function.nfc.NFCActivity;
import com.example.iland.function.nfc.NFCparser;
import com.example.iland.function.radar.RadarActivity;
import com.example.iland.function.sweep.QRCodeActivity;
import com.example.iland.function.web.WebFragment;
import com.example.iland.model.AntiCheckModel;
import com.example.iland.model.IbeaconModel;
import com.example.iland.model.UserModel;
import com.example.iland.util.UpdateHelper;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.qihoo.appstore.updatelib.UpdateManager;
import com.test.tryndk.Hello;
import com.touchmenotapps.widget.radialmenu.menu.v1.RadialMenuItem;
import com.touchmenotapps.widget.radialmenu.menu.v1.RadialMenuWidget;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Also acts as the shake callback and as the single click listener for the bottom bar, the author
 * dialog and the logout dialog, so onClick dispatches on the view id.
 */
public class MainActivity extends BaseActivity  implements ShakeListener.OnShakeListener, View.OnClickListener
{	
	private LinearLayout mLinearMain;
	private LinearLayout mLinearFake;
	private LinearLayout mLinearAdd;
	private LinearLayout mLinearFunction;
	private LinearLayout mLinearMe;
	private LinearLayout mLinearAddAdd;
	
	private ImageView mImgvMain;
	private ImageView mImgvFake;
	private ImageView mImgvFunction;
	private ImageView mImgvMe;
	private ImageView mImgvAdd;
	private ImageView mImgvAddAdd;
	
	/**
	 * Last page actually shown (web, message, me or test); SHOW_OTHER and SHOW_INSERT_FRAGMENT
	 * never overwrite it, so dismissing the radial menu or the author dialog re-highlights the
	 * page underneath.
	 */
	private FragmentStatus mFragmentStatusBackup;
	/**
	 * Static handle to mHandler, assigned just before QRCodeActivity is started; it stays null
	 * until the first scan is launched.
	 */
	public static Handler g_handler=null;
	
	/**
	 * Radial menu opened from the function button; its items are built in initView and wired in
	 * initEvent, so initView must run first.
	 */
	private RadialMenuWidget mFunctionMenu;
	private RadialMenuItem mNFCMenu;
	private RadialMenuItem mShakeMenu;
	private RadialMenuItem mSweepMenu;
	private RadialMenuItem mCloseMenu;
	private RadialMenuItem mFakeMenu;
	
	private NfcAdapter mNFCAdapter;
	/**
	 * Built in initEvent and reused for NFC foreground dispatch on every onResume.
	 */
	private PendingIntent mPendingIntent;
	
	private DrawerModule mDrawerModule;		// 侧边栏Module
	private Dialog mDialog;					// 登出Dialog
	private WebFragment mWebFragment;			// Web主页面框
	private MeFragment mMeFragment;				// 个人中心页面框
	private MessageFragment mMsgFragment;  // 消息页面框
	private BleBroadcastReceiver mBleBroadcastReceiver;
	
	private Context mContext;
	/**
	 * Created lazily on the first onResume and kept for the activity's lifetime, so its listeners
	 * are set only once.
	 */
	private AlertDialog mAuthorFuncDialog;
	/**
	 * Null until the first iBeacon response; after that, shake sounds play only when element 0
	 * equals 1 and sound is enabled in UserConfig.
	 */
	private int[] mSoundType;
	private String mRadarUrl;
	
	/**
	 * 1 after setFragmentBtn matched its fixed token, else 0; decides whether the fake button
	 * opens the test fragment or the message fragment, and which icon it shows.
	 */
	private int mFragType;

	private TestFragment mTestFragment;
	
	/**
	 * Shared Volley error callback for anti-check requests, also called directly with a ParseError
	 * when a reply cannot be read.
	 */
	private Response.ErrorListener mErrorListener = new Response.ErrorListener()
	{
		@Override
		public void onErrorResponse(VolleyError error)
		{
			Log.e("请求错误", error.getMessage(), error);
			Toast.makeText(mContext, "操作失败", Toast.LENGTH_SHORT).show();
		}
	};
	
	/**
	 * SHOW_OTHER and SHOW_INSERT_FRAGMENT only change button icons; each other value maps to
	 * exactly one visible fragment.
	 */
	private enum FragmentStatus {
		SHOW_WEB_FRAGMENT,	    // 主页面WebView网页展示页
		SHOW_MSG_FRAGMENT,
		SHOW_ME_FRAGMENT,	 	// 我的个人信息
		SHOW_INSERT_FRAGMENT, 	// 插入功能界面
		SHOW_OTHER, 			// 创作者悬浮按钮浮现
		SHOW_TEST_FRAGMENT
	};
	
	@Override
    protected void onCreate(Bundle savedInstanceState)
    {
    	super.onCreate(savedInstanceState);
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
    	setContentView(R.layout.activity_main);
        mContext = this;
    	// Fragments are created before the DrawerModule because it is handed mWebFragment.
    	mMeFragment = new MeFragment();
        mWebFragment = new WebFragment();
        mMsgFragment = new MessageFragment();
        mTestFragment = new TestFragment();
        mDrawerModule = new DrawerModule(MainActivity.this, mHandler, mWebFragment);

        // Order matters: initView finds the views and builds the menu that initEvent wires up, and
        // initData creates the receiver that onResume registers.
        initView();
        initDefaultFragment();
        initEvent();
        initData();
        UpdateManager.checkUpdate(this);//检查更新
    	
     // 启动时携带的跳转网址
 		if(getIntent() != null && getIntent().hasExtra("radarUrl"))
 		{
 			// A non-empty radarUrl extra is posted as message 1006 and, being queued, is handled
 			// only after onCreate returns; a null extra passes the empty check and ends in the
 			// handler's not-found toast.
 			String webUrl = getIntent().getStringExtra("radarUrl");
 			if(!"".equals(webUrl))
 			{
 				Log.e("NFC网址", webUrl);
 				Message msg = new Message();
 	    		msg.what = 1006;
 	    		msg.obj = webUrl;
 	    		mHandler.sendMessage(msg);
 			}
 		}
    }
    
    @Override
    protected void onResume() 
    {
        super.onResume();
        
		// 初始化创作者功能的Dialog  
        if (mAuthorFuncDialog == null) initDialog();
        
        // Receiver and BLe manager are set up on every resume and torn down in onPause; init
        // receives mHandler, and this activity becomes the shake callback.
        mBleBroadcastReceiver.registerBlueToothBoradcastReceiver();
        BLeManager.getInstance().init(mContext,mHandler);
        BLeManager.getInstance().setCurrentLayout(true);
        BLeManager.getInstance().startShakeListener();
        BLeManager.getInstance().setOnShackListener(this);
        
		BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		
		// Bluetooth work happens only when the device has an adapter and the iBeacon feature is
		// switched on.
		if(null != bluetoothAdapter && UserConfig.getInstance().isIbeaconFuncitonOpen())
		{
			// Status is read first so a device flagged as lacking Bluetooth or BLE is never
			// prompted; the user's answer to the prompt comes back in onActivityResult under
			// BLUETOOTH_REQUESTCODE.
			int nStatus = BLeManager.getInstance().getBLeStatus();
			if(null != bluetoothAdapter && !bluetoothAdapter.isEnabled())
			{
				// 202/203: 设备不支持蓝牙或BLE时不请求
				if(BLeListener.BLE_STATUS_NO_BT != nStatus && BLeListener.BLE_STATUS_NO_LE != nStatus)
				{
					// 请求打开蓝牙 
					Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
					((Activity)mContext).startActivityForResult(intent, BLeListener.BLUETOOTH_REQUESTCODE);
				}
			}
			else
			{
				// Adapter already on: mark the status OK and start scanning at once.
				BLeManager.getInstance().setBLeStatus(BLeListener.BLE_STATUS_OK);
				BLeManager.getInstance().startScanDevice();
			}
		}

        // 开启NFC前台调度
        if (mNFCAdapter != null){
            // Null filters and tech lists send every tag to this activity while it is in front;
            // because mPendingIntent uses SINGLE_TOP, the tag arrives in onNewIntent.
            mNFCAdapter.enableForegroundDispatch(this, mPendingIntent, null, null);
        }
    }
    
    /**
     * Builds the author dialog whose three rows are handled by onClick; its dismiss listener
     * restores the highlight of the page recorded in mFragmentStatusBackup.
     */
    private void initDialog() {
		View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_author_function, null);
		LinearLayout layoutWork = (LinearLayout)view.findViewById(R.id.layout_work_dialog_author_func);
		LinearLayout layoutAuction = (LinearLayout)view.findViewById(R.id.layout_auction_dialog_author_func);
		LinearLayout layoutAction = (LinearLayout)view.findViewById(R.id.layout_action_dialog_author_func);
		layoutWork.setOnClickListener(this);
		layoutAuction.setOnClickListener(this);
		layoutAction.setOnClickListener(this);
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setView(view);
		mAuthorFuncDialog = builder.create();
		mAuthorFuncDialog.setOnDismissListener(new DialogInterface.OnDismissListener(){
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (mFragmentStatusBackup != null)
				{
					setBtnStatus(mFragmentStatusBackup);
				}
			}
		});
	}
    
    /**
     * Gets the NFC adapter, which is null on devices without NFC, and the bottom bar views, then
     * builds the radial menu and its five items.
     */
    private void initView()
    {
    	/*-----------------NFC设备的检测--------------------*/
    	mNFCAdapter = NfcAdapter.getDefaultAdapter(mContext);
    	/*-------------底功能按钮-----------------*/
    	// 点按钮对应的布局
    	mLinearMain = (LinearLayout)findViewById(R.id.linear_btn_main);
    	mLinearFake = (LinearLayout)findViewById(R.id.linear_btn_fake);
    	mLinearAdd = (LinearLayout)findViewById(R.id.linear_btn_add);
    	mLinearAddAdd = (LinearLayout)findViewById(R.id.linear_btn_add_add);
    	mLinearFunction = (LinearLayout)findViewById(R.id.linear_btn_function);
    	mLinearMe = (LinearLayout)findViewById(R.id.linear_btn_me);
    	
    	// 点完按钮之后按钮改变图片
    	mImgvMain = (ImageView)findViewById(R.id.imgv_btn_main);
    	mImgvFake = (ImageView)findViewById(R.id.imgv_btn_fake);
    	mImgvFunction = (ImageView)findViewById(R.id.imgv_btn_function);
    	mImgvMe = (ImageView)findViewById(R.id.imgv_btn_me);
    	mImgvAdd = (ImageView)findViewById(R.id.imgv_btn_add);
    	mImgvAddAdd = (ImageView)findViewById(R.id.imgv_btn_add_add);
    	
    	/**
		 * 初始化RadialMenuItem选项的一些属性及布局
		 */
		mFunctionMenu = new RadialMenuWidget(mContext);
		mNFCMenu = new RadialMenuItem("FirstMenu", "碰一碰");
		mNFCMenu.setDisplayIcon(R.drawable.select_icon_nfc);
		mShakeMenu = new RadialMenuItem("SecondMenu", "摇一摇");
		mShakeMenu.setDisplayIcon(R.drawable.select_icon_shake);
		mSweepMenu = new RadialMenuItem("ThirdMenu", "扫一扫");
		mSweepMenu.setDisplayIcon(R.drawable.select_icon_sweep);
		mFakeMenu = new RadialMenuItem("ForthMenu", "防伪");
		mFakeMenu.setDisplayIcon(R.drawable.select_icon_nfc);
		// The close item has a null label and becomes the centre circle below rather than a ring
		// entry.
		mCloseMenu = new RadialMenuItem("CloseMenu", null);
		mCloseMenu.setDisplayIcon(R.drawable.icon_close);

		// 设置RadialMenuWidget的属性
		mFunctionMenu.setBackgroundColor(0x99000000);
		mFunctionMenu.setAnimationSpeed(0L);
		mFunctionMenu.setIconSize(25, 35);
		mFunctionMenu.setTextSize(13);
		mFunctionMenu.setOutlineColor(0xFFFFFF, 225);
		mFunctionMenu.setInnerRingColor(0xC6E2FF, 180);
		mFunctionMenu.setOuterRingColor(0x99CC, 180);
		mFunctionMenu.setCenterCircle(mCloseMenu);

		// 布局设置
		mFunctionMenu.addMenuEntry(new ArrayList<RadialMenuItem>()
		{
			{
				add(mNFCMenu);
				add(mShakeMenu);
				add(mSweepMenu);
				add(mFakeMenu);
			}
		});
    }
    
    private void initDefaultFragment() 
	{
        // 添加默认的Fragment的显示样式
        FragmentManager fm = getSupportFragmentManager();
        //开启Fragment事务
        FragmentTransaction transaction = fm.beginTransaction();
        // All three main fragments share the container frag_me and are added once; mTestFragment
        // is added later, by setFragmentBtn.
        transaction.add(R.id.frag_me,mWebFragment);
        transaction.add(R.id.frag_me,mMeFragment);
        transaction.add(R.id.frag_me,mMsgFragment);
        transaction.show(mWebFragment);
        transaction.hide(mMeFragment);
        transaction.hide(mMsgFragment);
        transaction.commit();
        // Matches the visible web fragment so later dismissals restore the web button.
        mFragmentStatusBackup = FragmentStatus.SHOW_WEB_FRAGMENT;
    }
    
    private void initUpdate()
    {
    	// 执行检查版本更新
        UpdateHelper.update(mContext);
    }
    
    private void initEvent()
    {
    	// Request code 0 with SINGLE_TOP, so an NFC tag reaches this same instance instead of
    	// starting a new one.
    	mPendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
    	
    	// 如果是创作者,则使用mLinearAdd,其他使用mLinearAddAdd
    	UserModel user = UserConfig.getInstance().getUserInfo();
    	// Authors get the add button that opens the author dialog; everyone else, including when
    	// no user is stored, gets the one that opens RadarActivity.
    	if (user != null && user.getUserIdentity() == CommonDefind.E_USER_IDENTITY.E_IDENTITY_AUTHOR)
		{
    		mLinearAdd.setVisibility(View.VISIBLE);
    		mLinearAddAdd.setVisibility(View.GONE);
		}
    	else
    	{
    		mLinearAdd.setVisibility(View.GONE);
    		mLinearAddAdd.setVisibility(View.VISIBLE);
    	}
    	
    	mLinearMain.setOnClickListener(this);
    	mLinearFake.setOnClickListener(this);
    	mLinearAdd.setOnClickListener(this);
    	mLinearFunction.setOnClickListener(this);
    	mLinearMe.setOnClickListener(this);
    	mLinearAddAdd.setOnClickListener(this);
    	
    	// When the menu reports dismissal, the bottom bar goes back to the page in
    	// mFragmentStatusBackup.
    	mFunctionMenu.setOnRadiaDismiss(new RadialMenuWidget.OnRadiaDismissListener() 
    	{
			@Override
			public void whenDismiss() 
			{
				if (mFragmentStatusBackup != null)
				{
					setBtnStatus(mFragmentStatusBackup);
				}
			}
		});
    	
    	mSweepMenu.setOnMenuItemPressed(new RadialMenuItem.RadialMenuItemClickListener()
		{
			@Override
			public void execute()
			{
				Intent myIntent = new Intent(mContext, QRCodeActivity.class);
				// g_handler is set right before launching; the scanned URL also returns through
				// onActivityResult under request code 1000.
				MainActivity.g_handler = mHandler;
				startActivityForResult(myIntent, 1000);
	    		mFunctionMenu.dismiss();
			}
		});
    	
    	mShakeMenu.setOnMenuItemPressed(new RadialMenuItem.RadialMenuItemClickListener()
		{
			@Override
			public void execute()
			{
				Intent myIntent = new Intent(mContext, IbeaconActivity.class);
				// The result comes back under request code 1006 and is re-posted with the same
				// message code.
				startActivityForResult(myIntent, 1006);
				mFunctionMenu.dismiss();
			}
		});
    	
    	mNFCMenu.setOnMenuItemPressed(new RadialMenuItem.RadialMenuItemClickListener() 
    	{
			@Override
			public void execute() 
			{
				Intent myIntent = new Intent(mContext, NFCActivity.class);
	    		// Started without expecting a result; NFCActivity gets 7001 as its mode.
	    		myIntent.putExtra("NFCFunction", 7001);
	    		startActivity(myIntent);
				mFunctionMenu.dismiss();
			}
		});
    	
    	mFakeMenu.setOnMenuItemPressed(new RadialMenuItem.RadialMenuItemClickListener()
		{
			@Override
			public void execute()
			{
				Intent myIntent = new Intent(mContext, NFCActivity.class);
				// Same activity in mode 7003; this time its NFCCheck result returns under request
				// code 7003.
				myIntent.putExtra("NFCFunction", 7003);
	    		startActivityForResult(myIntent, 7003);
				mFunctionMenu.dismiss();
			}
		});
    	
    	mCloseMenu.setOnMenuItemPressed(new RadialMenuItem.RadialMenuItemClickListener()
		{
			@Override
			public void execute()
			{
				mFunctionMenu.dismiss();
			}
		});
    }
    
    private void initData()
    {
    	// Created once here, then registered and unregistered on each resume and pause.
    	mBleBroadcastReceiver = new BleBroadcastReceiver(mContext);
    }
    
    public void popDrawer()
    {
    	// A fresh DrawerModule replaces the current one each time the drawer is popped, so later
    	// handler paths use the newest instance.
    	mDrawerModule = new DrawerModule(MainActivity.this, mHandler, mWebFragment);
    	mDrawerModule.openDrawer();
    }
    
    public void changePage(int type)
    {
    	// Lets other components jump by page type: message 1002 carries the type in arg1, and the
    	// handler resolves the URL with getUrl(-1, type).
    	Message msg = new Message();
		msg.what = 1002;
		msg.arg1 = type;
		mHandler.sendMessage(msg);
    }
    
    @Override
    public void onClick(View view) 
    {
    	// One transaction is opened for every click and committed at the end, even for branches
    	// that launch activities or only dismiss dialogs and so leave it empty.
    	FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
    	
    	switch (view.getId()) 
    	{
			case R.id.linear_btn_main:
			{
				// Tapping the main button while the web page is already showing reloads the home
				// page instead of switching.
				if (mWebFragment.isVisible())
				{
					mWebFragment.jumpToUrl(UserConfig.getInstance().getHomePage());
					setBtnStatus(FragmentStatus.SHOW_WEB_FRAGMENT);
				}
				else
				{
					setFragmentStatus(transaction, FragmentStatus.SHOW_WEB_FRAGMENT);
				}
			}
				break;
			case R.id.linear_btn_fake:
			{
				// mFragType picks the target: 1, set by setFragmentBtn, opens the test fragment;
				// anything else opens the message list.
				if(mFragType == 1)
				{
					setFragmentStatus(transaction, FragmentStatus.SHOW_TEST_FRAGMENT);
				}
				else
				{
					setFragmentStatus(transaction, FragmentStatus.SHOW_MSG_FRAGMENT);
				}
			}
				break;
			case R.id.linear_btn_add:
			{
				// Only changes icons; the current fragment stays visible under the author dialog,
				// whose dismissal restores the old highlight.
				setFragmentStatus(transaction, FragmentStatus.SHOW_OTHER);
				choseAuthorFunc();
			}
				break;
			case R.id.linear_btn_add_add:
			{
				Intent intent = new Intent(mContext,RadarActivity.class);
				// The radar result comes back under request code 1004 and is shown through message
				// 1006.
				startActivityForResult(intent, 1004);
			}
				break;
			case R.id.linear_btn_function:
			{
				// Toggles the menu, then highlights the function button; mFragmentStatusBackup is
				// untouched, so dismissing restores the page icon.
				if (mFunctionMenu.isShown()) 
				{
					mFunctionMenu.dismiss();
				} 
				else 
				{
					mFunctionMenu.show(view);
				}
				setBtnStatus(FragmentStatus.SHOW_INSERT_FRAGMENT);
			}
				break;
			case R.id.linear_btn_me:
				setFragmentStatus(transaction, FragmentStatus.SHOW_ME_FRAGMENT);
				break;
			case R.id.layout_work_dialog_author_func:
			{
				// Each author row first closes the dialog, which fires its dismiss listener and
				// restores the bottom bar, then opens its screen.
				mAuthorFuncDialog.dismiss();
				Intent intent = new Intent(mContext, WorkManagementActivtiy.class);
				startActivity(intent);
			}
				break;
			case R.id.layout_auction_dialog_author_func:
			{
				mAuthorFuncDialog.dismiss();
				Intent intent = new Intent(mContext, AuctionSelectionActivity.class);
				startActivity(intent);
			}
				break;
			case R.id.layout_action_dialog_author_func:
			{
				mAuthorFuncDialog.dismiss();
				Intent intent = new Intent(mContext, ActionManagementActivity.class);
				startActivity(intent);
			}
				break;
			case R.id.btn_logout_yes:
			{
				// mDialog is the latest one built by logoutApp; confirming logs out through
				// UserConfig and finishes this activity.
				mDialog.dismiss(); 
				UserConfig.getInstance().logout(mContext);
				finish();
			}
				break;
			case R.id.btn_logout_no:
				mDialog.dismiss();
				break;
			default:
				break;
		}
    	transaction.commit();
    }
    
    private void choseAuthorFunc()
    {
    	mAuthorFuncDialog.show();
    }

    @Override  
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {  
        super.onActivityResult(requestCode, resultCode, data);  
        String webUrl = null;
        // Everything in this switch runs only for RESULT_OK; each request code's URL is re-posted
        // to mHandler, so fragment switching lives in one place.
        if(resultCode == RESULT_OK)
        {
        	switch (requestCode) 
        	{
				case 1000:
				{
						// An empty string is dropped here, but a null extra passes the check and
						// reaches the handler, which toasts for message 1000.
						webUrl = data.getStringExtra("WebUrl");
						if(!"".equals(webUrl))
						{
							Log.e("扫一扫网址", webUrl);
				    		Message msg = new Message();
				    		msg.what = 1000;
				    		msg.obj = webUrl;
				    		mHandler.sendMessage(msg);
						}
				}
					break;
					
				case 7003:
				{
					// Message 7003 is loaded by the handler without a null check.
					webUrl = data.getStringExtra("NFCCheck");
					if(!"".equals(webUrl))
					{
						Message msg = new Message();
			    		msg.what = 7003;
			    		msg.obj = webUrl;
			    		mHandler.sendMessage(msg);
					}
				}
					break;
				case 1006:
				{
					webUrl = data.getStringExtra("WebUrl");
					if(!"".equals(webUrl))
					{
						Message msg = new Message();
			    		msg.what = 1006;
			    		msg.obj = webUrl;
			    		mHandler.sendMessage(msg);
					}
				}
					break;
					case 1004:
					{
						// Radar results reuse message 1006, so they share the iBeacon null
						// handling and toast.
						webUrl = data.getStringExtra("WebUrl");
						if(!"".equals(webUrl))
						{
							Log.d("雷达扫描的网址", "=====================" + webUrl);
							Message msg = new Message();
				    		msg.what = 1006;
				    		msg.obj = webUrl;
				    		mHandler.sendMessage(msg);
						}
					}
					break;
        	
				// 点击广播消息的跳转地址
					case 1008:
					{
						// URLs from tapped broadcast messages; the handler toasts on null for
						// 1008.
						webUrl = data.getStringExtra("WebUrl");
						if(!"".equals(webUrl))
						{
							Message msg = new Message();
				    		msg.what = 1008;
				    		msg.obj = webUrl;
				    		mHandler.sendMessage(msg);
						}
					}
						break;
						
					case 1009:
					{
						// 1009 is passed on, and the handler loads it without a null check.
						webUrl = data.getStringExtra("WebUrl");
						if(!"".equals(webUrl))
						{
							Message msg = new Message();
				    		msg.what = 1009;
				    		msg.obj = webUrl;
				    		mHandler.sendMessage(msg);
						}
					}
					break;
			default:
				break;
			}
        }
        
        // Checked outside the RESULT_OK switch because a refusal arrives as RESULT_CANCELED and
        // must also be recorded.
        if (requestCode == BLeListener.BLUETOOTH_REQUESTCODE)
		{
			if (resultCode == RESULT_OK)
			{
				// 执行开启蓝牙动作
				Toast.makeText(this, "蓝牙已经开启", Toast.LENGTH_SHORT).show();
				
				BLeManager.getInstance().setBLeStatus(BLeListener.BLE_STATUS_OK);
				
				BLeManager.getInstance().startScanDevice();
			}
			else if (resultCode == RESULT_CANCELED)
			{
				// 取消打开蓝牙动作
				Toast.makeText(this, "不允许蓝牙开启", Toast.LENGTH_SHORT).show();
				
				// Refusing turns the iBeacon feature off in UserConfig, so later onResume calls
				// skip the Bluetooth prompt.
				UserConfig.getInstance().setIbeaconFuncitonOpen(false);
				BLeManager.getInstance().setBLeStatus(BLeListener.BLE_STATUS_CANCEL);
			}
		}
        
        // Every result, whatever its code, is also forwarded to the web fragment.
        mWebFragment.onActivityResult(requestCode, resultCode, data);
    } 
    
    @Override
	public void BeginShake() 
    {
    	// Clears the match flag and plays the normal sound if sound is enabled, also requiring
    	// mSoundType[0] == 1 once a server response has set mSoundType.
    	mIsShakeMatch = false;
		if (null != mSoundType)
		{
			if (mSoundType[0] == 1 && UserConfig.getInstance().isIbeaconSoundOpen())
				BLeManager.getInstance().playSound(BLeManager.SHAKE_SOUND_NORMAL, 0);
		}
		else
		{
			if (UserConfig.getInstance().isIbeaconSoundOpen())
				BLeManager.getInstance().playSound(BLeManager.SHAKE_SOUND_NORMAL, 0);
		}
	}

	/**
	 * Set by the iBeacon response listener; chooses the match or no-match sound in EndShake.
	 */
	boolean mIsShakeMatch = false;
    @Override
	public void EndShake() 
    {
    	// Acts only while a shake is in progress, so repeat calls after the first are silent;
    	// clears mIsShaking at the end.
    	if (mIsShaking)
		{
			if (null != mSoundType)
			{	
				if (mSoundType[0] == 1 && UserConfig.getInstance().isIbeaconSoundOpen())
					BLeManager.getInstance().playSound(mIsShakeMatch ? BLeManager.SHAKE_SOUND_MATCH : BLeManager.SHAKE_SOUND_NOMATCH, 0);
			}
			else
			{
				if (UserConfig.getInstance().isIbeaconSoundOpen())
					BLeManager.getInstance().playSound(mIsShakeMatch ? BLeManager.SHAKE_SOUND_MATCH : BLeManager.SHAKE_SOUND_NOMATCH, 0);
			}
			mIsShaking = false;
		}
	}

    /**
     * True from OnShake until EndShake; blocks overlapping shakes.
     */
    boolean mIsShaking = false;
    @Override
	public void OnShake()
    {
    	// A shake is acted on only when both iBeacon and auto jump are enabled and no shake is
    	// already running.
    	if(UserConfig.getInstance().isIbeaconFuncitonOpen() && UserConfig.getInstance().isIbeaconAutoJump() && !mIsShaking)
		{
    		mIsShaking = true;
	    	BLeManager.getInstance().startScanDevice();
	    	BeginShake();
	    	
	    	// The scan runs for SHAKE_WAIT_TIME before the runnable reads the status and the
	    	// beacon data.
	    	Handler waitHandler = new Handler();
	    	Runnable wait = new Runnable()
	    	{
				@Override
				public void run() 
				{
					boolean bWaitResult = false;
					// 200 蓝牙未开启, 201 蓝牙已开启, 202 不支持蓝牙, 203 不支持蓝牙BLE
					switch (BLeManager.getInstance().getBLeStatus())
					{
					case BLeListener.BLE_STATUS_CANCEL:
					{
						Toast.makeText(mContext, "请先打开蓝牙", Toast.LENGTH_SHORT).show();
					}
						break;
					case BLeListener.BLE_STATUS_OK:
					{
						// A non-empty beacon string leads to a server lookup, and the shake is
						// then ended by that lookup's callbacks, not here.
						String strIbeacon = BLeManager.getInstance().getIBeaconData();
						if (null != strIbeacon && strIbeacon.length() > 0)
						{
							getIbeaconInfo(strIbeacon);
							bWaitResult = true;
						}
						else
						{
							Toast.makeText(mContext, "未摇到场景", Toast.LENGTH_SHORT).show();
						}
					}
						break;
					case BLeListener.BLE_STATUS_NO_BT:
					{
						Toast.makeText(mContext, "当前设备不支持蓝牙", Toast.LENGTH_SHORT).show();
					}
						break;
					case BLeListener.BLE_STATUS_NO_LE:
					{
						Toast.makeText(mContext, "当前设备不支持蓝牙BLE", Toast.LENGTH_SHORT).show();
					}
						break;
					default:
						break;
					}
					
					// Every other outcome ends the shake right away.
					if (!bWaitResult)
					{
						EndShake();
					}
					// Stays true only while waiting for getIbeaconInfo; on the other paths
					// EndShake has already cleared it and this keeps it false.
					mIsShaking = bWaitResult; // 等待查询结果时由EndShake结束摇一摇
				}
			};
			waitHandler.postDelayed(wait, BLeManager.SHAKE_WAIT_TIME);
		}
	}
  
    /**
     * Looks up the beacon string on the server: a non-empty list posts the first model's long URL
     * as 1006 and ends with the match sound, while an empty list or an error ends with the
     * no-match sound.
     */
    private void getIbeaconInfo(String strIbeacon)
    {
    	Response.ErrorListener errorListener = new Response.ErrorListener() 
    	{
			@Override
			public void onErrorResponse(VolleyError error) 
			{
				mIsShakeMatch = false;
				EndShake();
				Toast.makeText(mContext, "操作失败", Toast.LENGTH_SHORT).show();
			}
		};
		
		Response.Listener<String> ibeaconListener = new Response.Listener<String>()
        {
            @Override
            public void onResponse(String responses) 
            {
            	try 
            	{
            		Log.v("Ibeacon", responses);
            		ConnectResponseParser connectResponseParser = new ConnectResponseParser();
            		ArrayList<IbeaconModel> ibeaconModelArray = new ArrayList<IbeaconModel>();
            		// Replaced before parsing so parserIbeacon can fill its single element, which
            		// the sound checks then read.
            		mSoundType = new int[1];
					connectResponseParser.parserIbeacon(responses,ibeaconModelArray,mSoundType);

					if(ibeaconModelArray.size() > 0)
					{
						Message msg = new Message();
			    		msg.what = 1006;
			    		// Only the first model is used when several come back.
			    		msg.obj = ibeaconModelArray.get(0).getLongURL();
			    		mHandler.sendMessage(msg);
			    		mIsShakeMatch = true;
					}
					else
					{
						mIsShakeMatch = false;
						Toast.makeText(MainActivity.this, "未找到场景", Toast.LENGTH_SHORT).show();
					}
					
					EndShake();
				} 
            	catch (Exception e) 
            	{
					e.printStackTrace();
				}
            }
        };
        
        ConnectHelper.getInstance().getIbeaconInfo(strIbeacon, ibeaconListener, errorListener);
    }
    
    /**
     * Central dispatcher: each what code carries a URL in obj, or a position or type in arg1,
     * shows the web fragment (the message fragment for 1011) and loads the URL.
     */
    private final Handler mHandler = new Handler()
    {
    	@Override
    	public void handleMessage(Message msg) 
    	{
    		super.handleMessage(msg);
    		
    		// 判断获取到的Msg状态行为
    		FragmentManager fm = getSupportFragmentManager();
    		// Early returns on a null URL leave this transaction uncommitted, so nothing changes
    		// on screen.
    		FragmentTransaction transaction = fm.beginTransaction();
    		if(msg.what == 1000)		// 把扫一扫的结果显示出来
    		{
    			String webUrl = (String)msg.obj;
    			if(webUrl == null)
    			{
    				Toast.makeText(mContext, "未找到场景", Toast.LENGTH_SHORT).show();
    				return ;
    			}
    			
    			setFragmentStatus(transaction, FragmentStatus.SHOW_WEB_FRAGMENT);
    			mWebFragment.jumpToUrl(webUrl);
    		}
    		else if (msg.what == 1006) //把Ibeacon的结果显示出来
    		{
    			String webUrl = (String)msg.obj;
    			if(webUrl == null)
    			{
    				Toast.makeText(mContext, "未摇到场景", Toast.LENGTH_SHORT).show();
    				return ;
    			}

    			setFragmentStatus(transaction, FragmentStatus.SHOW_WEB_FRAGMENT);
    			mWebFragment.jumpToUrl(webUrl);
    		} 
    		else if (msg.what == 7001) //把NFC的结果显示出来
    		{
    			String webUrl = (String)msg.obj;
    			if(webUrl == null)
    			{
    				Toast.makeText(mContext, "未找到场景", Toast.LENGTH_SHORT).show();
    				return ;
    			}

    			setFragmentStatus(transaction, FragmentStatus.SHOW_WEB_FRAGMENT);
    			mWebFragment.jumpToUrl(webUrl);
    		}
    		else if (msg.what == 1001) // 点击侧边栏的ListView跳转到Web页面
    		{
    			int position = msg.arg1;
    			// 1001 resolves the URL by drawer position with type -1; 1002 below does the
    			// reverse with position -1.
    			String webUrl = mDrawerModule.getUrl(position, -1);
    			mDrawerModule.getToken(position);
    			
	    		setFragmentStatus(transaction, FragmentStatus.SHOW_WEB_FRAGMENT);
	    		mWebFragment.jumpToUrl(webUrl);
	    		mDrawerModule.closeDrawer();
    		}
    		else if (msg.what == 1008) // 点击广播跳转的地址
    		{
    			String webUrl = (String)msg.obj;
    			if(webUrl == null)
    			{
    				Toast.makeText(mContext, "获取网页出错", Toast.LENGTH_SHORT).show();
    				return ;
    			}
    			
    			setFragmentStatus(transaction, FragmentStatus.SHOW_WEB_FRAGMENT);
    			mWebFragment.jumpToUrl(webUrl);
    		}
    		else if (msg.what == 1002) // 按类型跳转到Web页面
    		{
    			int type = msg.arg1;
    			String webUrl = mDrawerModule.getUrl(-1, type);
    			
    			setFragmentStatus(transaction, FragmentStatus.SHOW_WEB_FRAGMENT);
    			mWebFragment.jumpToUrl(webUrl);
    		}
    		else if (msg.what == 1003) // 点击侧边栏的ListView跳转到Web页面
    		{
    			String webUrl = (String)msg.obj;
    			setFragmentStatus(transaction, FragmentStatus.SHOW_WEB_FRAGMENT);
    			mWebFragment.jumpToUrl(webUrl);
    			mDrawerModule.closeDrawer();
    		}
    		else if (msg.what == 1009) // 点击广播Action
    		{
    			String webUrl = (String)msg.obj;
    			setFragmentStatus(transaction, FragmentStatus.SHOW_WEB_FRAGMENT);
    			mWebFragment.jumpToUrl(webUrl);
    		}
    		else if (msg.what == 7003) // 点击NFC防伪的网址
    		{
    			String webUrl = (String)msg.obj;
    			setFragmentStatus(transaction, FragmentStatus.SHOW_WEB_FRAGMENT);
    			mWebFragment.jumpToUrl(webUrl);
    			Log.e("NFC", "调用防伪的NFC(Handler)");
    		}
    		//当别的推送消息到手机后,此页面显示
    		else if (msg.what == 1011) 
    		{
    			setFragmentStatus(transaction, FragmentStatus.SHOW_MSG_FRAGMENT);
    		}
    		// commitAllowingStateLoss because messages can arrive after state was saved, for
    		// example from onActivityResult or network callbacks, where a plain commit would
    		// throw.
    		transaction.commitAllowingStateLoss();
    	}
    };
    
    public void closeDrawer()
    {
    	mDrawerModule.closeDrawer();
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) 
    {
    	// Returns true only when the key closed the drawer; on every other path the key is
    	// reported as not consumed.
    	boolean bIsDrawerKeyBack = false;
    	if(mDrawerModule.isDrawerOpen()) // 如果侧边栏是打开
    	{
    		mDrawerModule.closeDrawer(); // 关闭侧边栏
    		bIsDrawerKeyBack = true;
    	}
    	else if (mWebFragment.isVisible()) // 否者,不是的关闭侧边栏,判断如果Webfragment是可见的情况下
    	{
			// Back on the web page walks the WebView history first and offers the logout dialog
			// only when there is none.
			if(keyCode == KeyEvent.KEYCODE_BACK && mWebFragment.mWebvMain!=null){ //按返回键并且主页面WebView的跳转有效
				if (mWebFragment.mWebvMain .canGoBack()) {      //存在上一条URL记录
					mWebFragment.mWebvMain.goBack();       // 跳转到上一条URL记录的网页
				}else	//  当上一条URL记录的网页不存在时，执行退出APP的过程
				{
					logoutApp();
				}
			}
		}
    	else if (mMeFragment.isVisible()) // 否者,不是的关闭侧边栏,判断如果MeFragment是可见的情况下,退出APP
    	{
    		// On the me or message page, back goes straight to the logout dialog.
    		if(keyCode == KeyEvent.KEYCODE_BACK){
	    		logoutApp();
    		}
		}
    	else if (mMsgFragment.isVisible()) // 否者,不是的关闭侧边栏,判断如果MsgFragment是可见的情况下,退出APP
    	{
    		if(keyCode == KeyEvent.KEYCODE_BACK){
	    		logoutApp();
    		}
		}
		return bIsDrawerKeyBack;
    }
    
    @Override
	protected void onPause() 
	{
		super.onPause();
		// Mirrors onResume: receiver, scanning (only if the iBeacon feature is on), shake listener
		// and NFC dispatch are stopped, and scene data is uploaded through UserConfig.
		mBleBroadcastReceiver.unRegisterBlueToothBoradcastReceiver();
		if (UserConfig.getInstance().isIbeaconFuncitonOpen())
		{
			BLeManager.getInstance().stopScanDevice();
		}
		BLeManager.getInstance().stopShakeListener();
		UserConfig.getInstance().uploadScene(mContext);
		// 程序进入后台，禁用前端调度
		if (mNFCAdapter!=null){
		   // Foreground dispatch has to be turned off before the activity leaves the foreground.
		   mNFCAdapter.disableForegroundDispatch(this);
		 }
	}
    
    @Override
	protected void onStop() {
		super.onStop();
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
	}

    public void logoutApp()
    {

		// A new dialog is built on each call and stored in mDialog; its two buttons are routed to
		// onClick by id.
		View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_logout_app, null);
    	Button btnOK = (Button)view.findViewById(R.id.btn_logout_yes);
    	Button btnCancel = (Button)view.findViewById(R.id.btn_logout_no);
    	btnOK.setOnClickListener(this);
    	btnCancel.setOnClickListener(this);

    	mDialog = new Dialog(mContext, R.style.myDialog);
    	mDialog.setContentView(view);
    	mDialog.show();
    	
    }
       
    /**
	 * @param status
	 * 设置Fragment的显示状态及底部按钮状态
	 */
	private void setFragmentStatus (FragmentTransaction transaction,FragmentStatus status){
		// Records the page in mFragmentStatusBackup (except for SHOW_OTHER), updates icons and
		// stages the hide and show calls; the caller commits the transaction.
		switch (status) 
    	{
			case SHOW_WEB_FRAGMENT: // Web框
			{
				mFragmentStatusBackup = FragmentStatus.SHOW_WEB_FRAGMENT;
				setBtnStatus(FragmentStatus.SHOW_WEB_FRAGMENT);
				transaction.hide(mMsgFragment);
				transaction.hide(mMeFragment);
				transaction.hide(mTestFragment);
				transaction.show(mWebFragment);
			}
				break;
				
			case SHOW_MSG_FRAGMENT: // 消息框
			{
				mFragmentStatusBackup = FragmentStatus.SHOW_MSG_FRAGMENT;
				setBtnStatus(FragmentStatus.SHOW_MSG_FRAGMENT);
				transaction.show(mMsgFragment);
				transaction.hide(mWebFragment);
				transaction.hide(mMeFragment);
				transaction.hide(mTestFragment);
			}
				break;
			case SHOW_ME_FRAGMENT: // Me框
			{
				mFragmentStatusBackup = FragmentStatus.SHOW_ME_FRAGMENT;
				setBtnStatus(FragmentStatus.SHOW_ME_FRAGMENT);
				transaction.hide(mMsgFragment);
				transaction.hide(mWebFragment);
				transaction.show(mMeFragment);
				transaction.hide(mTestFragment);
			}
				break;
			case SHOW_OTHER:
				// Leaves the fragments and the backup untouched.
				setBtnStatus(FragmentStatus.SHOW_OTHER);
				break;
			case SHOW_TEST_FRAGMENT:
			{
				mFragmentStatusBackup = FragmentStatus.SHOW_TEST_FRAGMENT;
				setBtnStatus(FragmentStatus.SHOW_TEST_FRAGMENT);
				transaction.hide(mMsgFragment);
				transaction.hide(mWebFragment);
				transaction.hide(mMeFragment); 
				transaction.show(mTestFragment);
			}
				break;
			default:
				break;
		}
	}
	
	private void setBtnStatus(FragmentStatus status)
	{
		// Resets all six icons first, then marks one as pressed; SHOW_TEST_FRAGMENT has no case,
		// so it leaves every icon unpressed.
		setBtnImg();
		switch (status)
		{
			case SHOW_WEB_FRAGMENT:
				mImgvMain.setImageResource(R.drawable.icon_main_main_pressed);
				break;
			case SHOW_MSG_FRAGMENT:
				mImgvFake.setImageResource(R.drawable.icon_main_fake_pressed);
				break;
			case SHOW_ME_FRAGMENT:
				mImgvMe.setImageResource(R.drawable.icon_main_me_pressed);
				break;
			case SHOW_INSERT_FRAGMENT:
				mImgvFunction.setImageResource(R.drawable.icon_main_function_pressed);
				break;
			case SHOW_OTHER:
				mImgvAdd.setImageResource(R.drawable.select_main_pressed);
				mImgvAddAdd.setImageResource(R.drawable.select_main_pressed);
				break;
			default:
				break;
		}
    }
	
	public void setBtnImg()
	{
		// The two branches differ only in the fake button icon, which shows the follow icon when
		// mFragType is 1.
		if(mFragType == 1)
		{
			mImgvMain.setImageResource(R.drawable.icon_main_main_press);
			mImgvFake.setImageResource(R.drawable.icon_msg_follow);
			mImgvFunction.setImageResource(R.drawable.icon_main_function_press);
			mImgvMe.setImageResource(R.drawable.icon_main_me_press);
			mImgvAdd.setImageResource(R.drawable.select_main_add);
			mImgvAddAdd.setImageResource(R.drawable.select_main_add);
		}
		else
		{
			mImgvMain.setImageResource(R.drawable.icon_main_main_press);
			mImgvFake.setImageResource(R.drawable.icon_main_fake_press);
			mImgvFunction.setImageResource(R.drawable.icon_main_function_press);
			mImgvMe.setImageResource(R.drawable.icon_main_me_press);
			mImgvAdd.setImageResource(R.drawable.select_main_add);
			mImgvAddAdd.setImageResource(R.drawable.select_main_add);
			
		}
	}
	
	public void setFragmentBtn (String strToken)
	{
		// A token equal to this fixed string switches the fake button to test mode and adds that
		// fragment hidden, once, guarded by isAdded; any other token, null included, resets to
		// message mode.
		if("mjdcie1447385587".equals(strToken))
		{
			mFragType = 1;
			mImgvFake.setImageResource(R.drawable.icon_msg_follow);
			if(!mTestFragment.isAdded())
			{
				FragmentManager fm = getSupportFragmentManager();
		        FragmentTransaction transaction = fm.beginTransaction();
		        transaction.add(R.id.frag_me,mTestFragment);
		        transaction.hide(mTestFragment);
		        transaction.commit();
			}
		}
		else
		{
			mFragType = 0;
			setBtnImg();
		}
	}
	
	@Override
	protected void onNewIntent(Intent intent) 
	{
		// Reached for push intents and, through SINGLE_TOP foreground dispatch, for NFC tags.
		super.onNewIntent(intent);
		if(intent.hasExtra("NFCWebUrl"))
		{
			// 推送消息处理的NFC
			String webUrl = intent.getStringExtra("NFCWebUrl");
			// A non-empty NFCWebUrl is shown through 7001; a NewMessage extra instead switches to
			// the message page through 1011.
			if(!"".equals(webUrl))
			{
				Log.e("NFC网址", webUrl);
				Message msg = new Message();
	    		msg.what = 7001;
	    		msg.obj = webUrl;
	    		mHandler.sendMessage(msg);
			}
		}
		else if(intent.hasExtra("NewMessage"))
		{
			// 收到新消息时切换到消息页面
			Message msg = new Message();
    		msg.what = 1011;
    		mHandler.sendMessage(msg);
		}
		
		// Runs for every new intent, not only when neither extra is present; when the parser
		// returns a map, its URL and UID go to the anti-check request with isPush 0.
		NFCparser nfcParser =new NFCparser();
		HashMap<String, String> mNFCMap = nfcParser.parseNFC(intent);	// 解析NFC标签中的内容
		if (mNFCMap != null)
		{
			doAntiCheck(mNFCMap.get("TrueUrl"), mNFCMap.get("StrUID"), 0);
		}
	}
	
	private void doAntiCheck(String strURL, String strUID, final int isPush)
	{
		// Both the URL and the UID are required; if either is missing the check is dropped without
		// a message.
		if (strURL == null || strUID == null)
			return;
		
		// Takes everything after the first "&chk=", which is 5 characters long:
		// "...?id=7&chk=ab12" yields "ab12", and a URL without it yields an empty string.
		String strChk = strURL.contains("&chk=") ? strURL.substring(strURL.indexOf("&chk=")+5) : "";
		// Value derived from the tag UID through Hello.getHello and sent along with the request.
		String hello = Hello.getHello(strUID, 0);    // ndk调用相关函数
		
		Response.Listener<String> antiCheckListener = new Response.Listener<String>()
        {
            @Override
            public void onResponse(String response) 
            {
            	Log.e("nFC防伪结果", response);
            	AntiCheckModel antiCheckModel;
            	try {
            		antiCheckModel = new Gson().fromJson(response, AntiCheckModel.class);
            	} catch (JsonSyntaxException e) {
            		antiCheckModel = null;
            	}
            	// 不是带status的JSON对象的回复按请求错误处理
            	if (antiCheckModel == null || antiCheckModel.status == null) {
            		// A non-JSON or status-less reply goes through the shared error listener and
            		// shows the same failure toast as a network error.
            		mErrorListener.onErrorResponse(new ParseError());
            		return;
            	}
            	// Status "0" jumps to author_url; an empty or literal "null" author_url, and any
            	// other status, fall back to a home page built from the system property
            	// iland.host.app (or its default host) plus the user's wecha id.
            	if (antiCheckModel.status.equals("0"))
            	{	
            		String strLoginId = UserConfig.getInstance().getUserInfo().getWechaId();
            		String trueNFCURL = antiCheckModel.url + "&wecha_id=" + strLoginId;
            		String jumpUrl = antiCheckModel.author_url;
            		if (TextUtils.isEmpty(jumpUrl) || jumpUrl.equals("null"))
					{
						// UserConfig is re-initialised before the fallback URL reads the user's
						// wecha id.
						UserConfig.getInstance().init(mContext);
						jumpUrl = System.getProperty("iland.host.app", "http://portal.example") + "/index.php?g=Wap&m=Index&a=index&token=article&wecha_id=" + UserConfig.getInstance().getUserInfo().getWechaId(); 
					}
            		Log.e("NFC网址", jumpUrl);
            		Message msg = new Message();
		    		msg.what = 7001;
		    		msg.obj = jumpUrl;
		    		// Posted as 7001, so the handler shows the web fragment and loads the chosen
		    		// URL.
		    		mHandler.sendMessage(msg);
            	}
            	else
            	{
            		UserConfig.getInstance().init(mContext);
            		String jumpUrl = System.getProperty("iland.host.app", "http://portal.example") + "/index.php?g=Wap&m=Index&a=index&token=article&wecha_id=" + UserConfig.getInstance().getUserInfo().getWechaId(); 
            		Log.e("NFC网址", jumpUrl);
            		Message msg = new Message();
		    		msg.what = 7001;
		    		msg.obj = jumpUrl;
		    		mHandler.sendMessage(msg);
            	}
            }
        };
        // The request is sent only when a user with a wecha id is stored; otherwise the tag is
        // ignored.
        if (UserConfig.getInstance().getUserInfo() != null && UserConfig.getInstance().getUserInfo().getWechaId() != null)
        {
        	ConnectHelper.getInstance().getAntiCheck(UserConfig.getInstance().getUserInfo().getWechaId(), strChk, hello, isPush, antiCheckListener, mErrorListener);
        }
	}
	
	//保存主页面webView的URL
		@Override
		protected void onSaveInstanceState(Bundle outState) {
			// Saves the web fragment's current URL to shared preferences under SaveUrl, using a
			// synchronous commit.
			SharedPreferenceHelp shareHelp = new SharedPreferenceHelp(mContext);
			SharedPreferences.Editor shareEidt = shareHelp.getEditor();
			shareEidt.putString("SaveUrl", mWebFragment.getCurrentURL());
			shareEidt.commit();
		}
}
