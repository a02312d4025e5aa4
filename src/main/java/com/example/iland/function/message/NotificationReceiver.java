/*
 * Turns the broadcast sent when a message notification is tapped into a launch of MainActivity
 * carrying the "NewMessage" flag.
 */
package com.example.iland.function.message;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.example.iland.function.main.MainActivity;

/**
 * 点击推送消息的通知时收到广播（PushMessageReceiver的PendingIntent），打开MainActivity并带上"NewMessage"，
 * MainActivity在onNewIntent中据此切换到消息页面。
 */
public class NotificationReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Intent mainIntent = new Intent(context, MainActivity.class);
		mainIntent.putExtra("NewMessage", true);
		// 已打开的MainActivity回到前台并收到onNewIntent
		mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// NEW_TASK is required because a receiver's Context is not an Activity.
		context.startActivity(mainIntent);
	}
}
