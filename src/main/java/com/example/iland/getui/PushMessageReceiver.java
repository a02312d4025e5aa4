/*
 * Handles broadcasts from a push service. onReceive rereads the notification preferences into
 * fields, then dealGeTui branches on the "action" extra. For a payload broadcast, the bytes are
 * parsed into a PushMSGModel, insertMessage stores the parsed activity and tells the listener, and
 * initNotification posts a system notification whose tap intent comes from getDefalutIntent. For a
 * client-ID broadcast, the ID is sent to the server through upPushCID when it is usable, then
 * saved locally. State is per instance except mMSGComeListener, which is static and so shared by
 * every instance.
 */
package com.example.iland.getui;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.example.iland.R;
import com.example.iland.common.SharedPreferenceHelp;
import com.example.iland.common.UserConfig;
import com.example.iland.data.ConnectHelper;
import com.example.iland.data.ConnectResponseParser;
import com.example.iland.data.MessageInfoParser;
import com.example.iland.database.MessageDao;
import com.example.iland.function.message.NotificationReceiver;
import com.example.iland.model.MessageModel;
import com.example.iland.model.PushMSGModel;
import com.example.iland.util.CommonUtil;

public class PushMessageReceiver extends BroadcastReceiver {
	
	private PushMSGModel mPushMSG;
	private NotificationManager mManager;
	private boolean mIsSoundOpen;
	private boolean mIsShakeOpen;
	private boolean mIsWorkOpen;
	private boolean mIsAuctionOpen;
	private boolean mIsCommentOpen;
	private boolean mIsSystemOpen;
	private android.support.v4.app.NotificationCompat.Builder mNotifiBuilder;
	private Notification mNotification;
	private Context mContext;
	/**
	 * Static, so the one listener set through setOnMSGComeListener is reached from whichever
	 * receiver instance handles a broadcast; setting a new one replaces the old, and null turns
	 * the callback off.
	 */
	public static onMSGComeListener mMSGComeListener;
	private SharedPreferences mSP;	
	
	
	
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.e("收到了个推消息", "收到了个推消息");
		mContext = context;
		mManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// 读取消息设置
		initMSG();
		// 处理个推消息
        dealGeTui(context, intent);
	}
	
    /**
     * Rereads the settings on every broadcast, so a change saved to the preferences applies to the
     * next message; a key never written counts as enabled.
     */
    private void initMSG() {
        mSP = new SharedPreferenceHelp(mContext).getSharedPreference();

        mIsSoundOpen = mSP.getBoolean("SoundMSG", true);
        mIsShakeOpen = mSP.getBoolean("ShakeMSG", true);
        mIsWorkOpen = mSP.getBoolean("WorkMSG", true);
        mIsCommentOpen = mSP.getBoolean("CommentMSG", true);
        mIsAuctionOpen = mSP.getBoolean("AuctionMSG", true);
        mIsSystemOpen = mSP.getBoolean("SystemMSG", true);
	}



	private void dealGeTui(Context context, Intent intent) {
		
        Bundle bundle = intent.getExtras();

        switch (bundle.getInt("action")) {

            case 10001:
                // 获取透传数据
            	Log.d("接收到消息推送", "接收到了");
                bundle.getString("taskid");
                bundle.getString("messageid");
                byte[] payload = bundle.getByteArray("payload");
                 
                if (payload != null) {
                	// No charset is given, so the bytes are decoded with the platform default
                	// charset.
                	String data = new String(payload);
                    
                    mPushMSG = new PushMSGModel();
                    
    				ConnectResponseParser connectParser = new ConnectResponseParser();
    				connectParser.parserGetuiInfo(data, mPushMSG);
    				
    				// insertMessage runs before initNotification, so the listener hears of the
    				// message before the system notification is posted; both read the fields the
    				// parser has just filled.
    				insertMessage(mPushMSG);
    				
    				initNotification(mPushMSG);	
    				
                }
                break;

            case 10002:
                // 获取ClientID(CID)
                String cid = bundle.getString("clientid");
                
                UserConfig.getInstance().getCID(mContext);
                
                // Upload is skipped for an empty ID or the literal text "null", but the ID is
                // still saved locally just below.
                if(!"".equals(cid) && !"null".equals(cid)){
                	upPushCID(cid);
                }                
                
                UserConfig.getInstance().saveCID(mContext, cid);

                Log.e("个推的CID==============>", cid);
                
                break;

            // Other action values are ignored.
            default:
                break;
        }

    }

    /**
     * Shortens the part before the first "】" to six characters plus "...". Example:
     * "【ABCDEFGHIJ】hello" splits into "【ABCDEFGHIJ" and "hello"; the first part has 11 characters,
     * becomes "【ABCDE...", and the text shown is "【ABCDE...】hello". Content with no "】" gives a
     * one-element array and is shown unchanged.
     */
    private void initNotification(PushMSGModel pushModel) {
    	
    	// 获得要显示的正文
    	String[] strNotifiContent = pushModel.getNotifiContent().split("】", 2);
    	String strContent = pushModel.getNotifiContent();
    	if(strNotifiContent != null && strNotifiContent.length > 1){
    		String strName = strNotifiContent[0];
    		if(strName != null && strName.length() > 6){
    			strName = strName.substring(0, 6) + "...";
    		}
        	strContent = strName + "】" + strNotifiContent[1];
    	}
    	
    	mNotifiBuilder = new NotificationCompat.Builder(mContext);
        mNotifiBuilder.setContentTitle(pushModel.getNotifiTitle())
                .setContentText(strContent)
                .setTicker("示例应用")
                .setWhen(System.currentTimeMillis())
                .setPriority(Notification.PRIORITY_DEFAULT)
                .setOngoing(false)
                .setSmallIcon(R.drawable.iland_logo);
        mNotification = mNotifiBuilder.build();
        // Sound and vibration are set on the Notification after build(), from the preferences read
        // in initMSG; assigning defaults replaces any default flags rather than adding to them.
        if(mIsSoundOpen){
        	mNotification.sound = Uri.parse("android.resource://com.example.iland/" + R.raw.message_come);
        }
        if(mIsShakeOpen){
        	mNotification.defaults = Notification.DEFAULT_VIBRATE;
        }
        mNotification.flags = Notification.FLAG_AUTO_CANCEL;
        mNotification.contentIntent = getDefalutIntent(pushModel, Notification.FLAG_AUTO_CANCEL);
       
        // Every notification uses id 1, so a new message replaces the one still shown instead of
        // adding another.
        mManager.notify(1, mNotification);
		
	}
    
    /**
     * Only the activity name "MessageActivity" yields an intent aimed at NotificationReceiver; any
     * other name, including null, gives an empty Intent, so a PendingIntent is still built.
     */
    public PendingIntent getDefalutIntent(PushMSGModel pushMSG,int flags){
        Intent intent = null;
        
        if("MessageActivity".equals(pushMSG.getActivityName())){
        	intent = new Intent(mContext, NotificationReceiver.class);
        }
        if(intent == null){
        	intent = new Intent();
        }
        PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext, 1, intent, flags);
        return pendingIntent;
        }

	/**
	 * Parses the activity content, stores it as unread, then tells the registered listener. The
	 * parser returns a MessageModel, or null (nothing stored) for another activity or bad content.
	 */
	public void insertMessage(PushMSGModel MsgModel){
		MessageInfoParser infoParser = new MessageInfoParser();
		MessageModel messageModel = (MessageModel) infoParser.getActivityInfo(MsgModel.getActivityName(), MsgModel.getActivityContent());
		MessageDao messageDao = new MessageDao(mContext);
		if(messageModel != null) messageDao.insertNoReadInfo(messageModel);
		// 有消息来了就直接向各个细观察者通知
		if(mMSGComeListener != null){
			mMSGComeListener.onMSGCome();
		}
	}
	
	/**
	 * Shared by every request this instance sends; a failure is only logged.
	 */
	private Response.ErrorListener mErrorListener = new Response.ErrorListener(){
        @Override  
        public void onErrorResponse(VolleyError error) {  
            Log.e("请求错误", error.getMessage(), error); 
        }  
    };

	/**
	 * Sends nothing when the ID from getWechatID is null or empty, so a CID received before that
	 * ID is stored is only saved locally. The request carries the app version code; in the
	 * response handler a parsed result of 0 is logged as success, other values pass silently, and
	 * parser exceptions are caught so they do not escape the callback.
	 */
	public void upPushCID(String strCID) {
		// 向服务器绑定CID的回调
		Response.Listener<String> pushCIDListener = new Response.Listener<String>() {  
			@Override
	        public void onResponse(String response) {
	        	Log.d("个推绑定返回值(推送广播的接收器)", response);
	        	try {
	        		ConnectResponseParser connectResponseParser = new ConnectResponseParser();
					int iError = connectResponseParser.parserGetPushCID(response);
					if(iError == 0){
						Log.d("个推绑定CID(推送广播的接收器)", "个推绑定CID成功");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
	        }  
	    };
	    String strWechatID = UserConfig.getInstance().getWechatID(mContext);
	    if(strWechatID != null && !"".equals(strWechatID)){
			ConnectHelper.getInstance().getPushCID(
					strWechatID, 
					strCID, 
					CommonUtil.getVersionCode(mContext),
					pushCIDListener, 
					mErrorListener);
	    }
	}

	public static void setOnMSGComeListener(onMSGComeListener MSGComeListener){
		mMSGComeListener = MSGComeListener;
	}
	
	public interface onMSGComeListener{
		void onMSGCome();
	}

}
