/*
 * Turns a JSON message payload into a MessageModel when the caller names the message activity. It
 * returns null for any other name and for input that fails to parse.
 */
package com.example.iland.data;

import android.util.Log;

import com.example.iland.model.MessageModel;

import org.json.JSONObject;

public class MessageInfoParser
{
	public static final String ACTIVITY_MESSAGE = "MessageActivity";
	
	public static final String STRING_USER_ID = "UserId";
	public static final String STRING_USER_NAME = "UserName";
	public static final String STRING_DATE = "Date";
	public static final String STRING_HEAD_URL = "HeadUrl";
	public static final String STRING_CONTENT_URL = "ContentUrl";
	public static final String STRING_TYPE = "Type";
	public static final String STRING_CONTENT = "Content";
	
	public MessageInfoParser()
	{
	}
	
	/**
	 * Dispatches on strActivityName. Only an exact match with ACTIVITY_MESSAGE parses; null or any
	 * other name returns null without reading strDataJson.
	 */
	public Object getActivityInfo ( String strActivityName , String strDataJson )
	{
		if ( strActivityName != null && strActivityName.equals(ACTIVITY_MESSAGE) )
		{
			return parserMessageModel(strDataJson);
		}
		return null;
	}

	private MessageModel parserMessageModel(String strDataJson)
	{
		MessageModel messageModel = null;
		try
		{
			// Each key is optional, and a missing key leaves its setter uncalled. A present Type
			// value that is not numeric makes getInt throw, and the catch then yields null.
			JSONObject jsonObj = new JSONObject(strDataJson);
			messageModel = new MessageModel();
			if ( jsonObj.has(STRING_USER_ID) )
			{
				messageModel.setUserId( jsonObj.getString(STRING_USER_ID) );
			}
			if ( jsonObj.has(STRING_USER_NAME) )
			{
				messageModel.setUserName( jsonObj.getString(STRING_USER_NAME)  );
			}
			if ( jsonObj.has(STRING_DATE) )
			{
				messageModel.setDate( jsonObj.getString(STRING_DATE)  );
			}
			if ( jsonObj.has(STRING_HEAD_URL) )
			{
				messageModel.setHeadUrl( jsonObj.getString(STRING_HEAD_URL) );
			}
			if ( jsonObj.has(STRING_CONTENT_URL) )
			{
				messageModel.setContentUrl( jsonObj.getString(STRING_CONTENT_URL) );
			}
			if ( jsonObj.has(STRING_TYPE) )
			{
				messageModel.setType( jsonObj.getInt(STRING_TYPE) );
			}
			if ( jsonObj.has(STRING_CONTENT) )
			{
				messageModel.setContent( jsonObj.getString(STRING_CONTENT) );
			}
			// Every parsed message starts as unread with a count of one, whatever the payload
			// contains.
			messageModel.setHasRead(0);
			messageModel.setCount(1);
		}
		catch ( Exception e )
		{
			Log.e("parserMessageModel", e.getMessage().toString());
			e.printStackTrace();
			messageModel = null;
		}
		return messageModel;
	}
}
