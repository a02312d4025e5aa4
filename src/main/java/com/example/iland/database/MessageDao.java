/*
 * Keeps messages in the message SQLite table, tracking for each one a read flag (mHasRead, 0 or 1)
 * and a counter (mCount). Existence checks, repeat arrivals and updateNoToReaded find a message by
 * its content URL; updateNoToReadedNew finds it by mId. A repeat arrival goes through
 * updateNoReadInfo, which reloads the stored row, marks it unread and bumps its count. Marking a
 * message read sets the flag to 1 and the count to 0. Read messages are capped:
 * updateNoToReadedNew calls getReadedCount and, at 200 or more, calls deleteLastMSG to remove one
 * before marking the next read. Lists are paged newest id first.
 */
package com.example.iland.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.example.iland.model.MessageModel;

import java.util.ArrayList;

public class MessageDao{

	private Context mContext;
	private SQLiteDatabase mDB;
	
	/**
	 * mDB comes from DBHelper after init receives the context, and every query below uses it.
	 */
	public MessageDao(Context context){
		mContext = context;
		DBHelper.init(mContext);
        mDB = DBHelper.getDatabase();
    }
	
	public final static String DATABASE_TABLE = "message";
	public final static String SQL_CREATE_TABLE = "create table "+DATABASE_TABLE+"( mId integer primary key autoincrement" 
			+ ", mUserId varcher not null" 
			+ ", mUserName varcher not null"
			+ ", mDate varcher not null"
			+ ", mContent varcher not null"
			+ ", mHeadUrl varcher"
			+ ", mContentUrl varcher not null"
			+ ", mHasRead integer not null"
			+ ", mCount integer not null"
			+ ", mType integer)";
	
	public final String KEY_ID = "mId";           		          	//主键id
	public final String KEY_USER_ID = "mUserId";
	public final String KEY_USERNAME = "mUserName";	    		//用户名称
	public final String KEY_DATE = "mDate";  		        //时间
	public final String KEY_CONTENT = "mContent";  	
	public final String KEY_HEAD_URL = "mHeadUrl";              //发件人头像
	public final String KEY_CONTENT_URL = "mContentUrl";              //内容url
	public final String KEY_HAS_READ = "mHasRead";	//是否已读
	public final String KEY_COUNT = "mCount";
	public final String KEY_TYPE = "mType";

    /**
     * Maps every model field except mId. Inserts therefore get a fresh autoincrement id, and
     * updates overwrite all other columns with the model's values.
     */
    private ContentValues makeMessage(MessageModel model){
    	
    	ContentValues cv = new ContentValues();
    	
		cv.put(KEY_USER_ID, model.getUserId());
		cv.put(KEY_USERNAME, model.getUserName());
		cv.put(KEY_DATE, model.getDate());  
		cv.put(KEY_CONTENT, model.getContent());
		cv.put(KEY_HEAD_URL, model.getHeadUrl());
		cv.put(KEY_CONTENT_URL, model.getContentUrl());
		cv.put(KEY_HAS_READ, model.getHasRead());
		cv.put(KEY_COUNT, model.getCount());
		cv.put(KEY_TYPE, model.getType());
                
        return cv;
	}
	
	private MessageModel parseValues(ContentValues values) {
		MessageModel messageModel = new MessageModel();
		
		messageModel.setId(values.getAsInteger(KEY_ID));
		messageModel.setUserId(values.getAsString(KEY_USER_ID));
		messageModel.setUserName(values.getAsString(KEY_USERNAME));
		messageModel.setDate(values.getAsString(KEY_DATE));
		messageModel.setContent(values.getAsString(KEY_CONTENT));
		messageModel.setHeadUrl(values.getAsString(KEY_HEAD_URL));
		messageModel.setContentUrl(values.getAsString(KEY_CONTENT_URL));
		messageModel.setHasRead(values.getAsInteger(KEY_HAS_READ));
		messageModel.setCount(values.getAsInteger(KEY_COUNT));
		messageModel.setType(values.getAsInteger(KEY_TYPE));
		
		return messageModel;
    }
	

	
	/**
	 * Passes straight through to insertNewNoReadInfo without a duplicate check, so a second call
	 * with the same content URL adds a second row.
	 */
	public boolean insertNoReadInfo(MessageModel model){
		
		return insertNewNoReadInfo(model);
    }
	
	/**
	 * count(*) returns one row, so column 0 is the number of messages that share this content URL.
	 */
	public boolean queryMessageExist(MessageModel model){
		
		boolean isOk = false;
		
		String sql = "Select count(*) from "+DATABASE_TABLE+" where "+KEY_CONTENT_URL+" = ?";
    	
    	Cursor cursor = mDB.rawQuery(sql, new String[] {model.getContentUrl()});
    	cursor.moveToFirst();
    	if (cursor.getLong(0) > 0) {  
    		isOk = true;
    	}    
    	cursor.close();
    	
    	return isOk;
	}
	
	/**
	 * When a row with the model's content URL exists, its stored fields replace the model's,
	 * hasRead becomes 0 and mCount becomes the stored count plus one; a stored count of 2 is
	 * written back as 3. The model object is changed in place. When no row exists, the unchanged
	 * model is passed to update, which matches nothing and still yields true because update
	 * returns 0.
	 */
	public boolean updateNoReadInfo(MessageModel model){
		
		boolean isOk = false;
		
		Cursor cursor = mDB.query(DATABASE_TABLE, null, " "+KEY_CONTENT_URL+" = ? ", new String[]{model.getContentUrl()}, null, null, null);
		if (cursor.moveToNext()) {  
			
			model.setUserId(cursor.getString(cursor.getColumnIndex(KEY_USER_ID)));
			model.setUserName(cursor.getString(cursor.getColumnIndex(KEY_USERNAME)));
			model.setDate(cursor.getString(cursor.getColumnIndex(KEY_DATE)));  
			model.setContent(cursor.getString(cursor.getColumnIndex(KEY_CONTENT)));
			model.setHeadUrl(cursor.getString(cursor.getColumnIndex(KEY_HEAD_URL)));
			model.setContentUrl(cursor.getString(cursor.getColumnIndex(KEY_CONTENT_URL)));
			model.setHasRead(0);
			model.setCount(cursor.getInt(cursor.getColumnIndex(KEY_COUNT))+1);
			model.setType(cursor.getInt(cursor.getColumnIndex(KEY_TYPE)));
		}
		
		
    	// Built after the cursor read so that the incremented count and reset flag go into the
    	// update.
    	ContentValues cv = makeMessage(model);
    	
    	if(mDB.update(DATABASE_TABLE, cv, " "+KEY_CONTENT_URL+" = ? ", new String[]{model.getContentUrl()}) >= 0){
			isOk = true;
		}
		
		cursor.close();

		return isOk;
	}
	
	/**
	 * Returns true when insert gives a row id and false when it returns -1.
	 */
	public boolean insertNewNoReadInfo(MessageModel model){
		
		boolean isOk = false;
		
    	ContentValues cv = makeMessage(model);
    	if(mDB.insert(DATABASE_TABLE, null, cv) >= 0){
			isOk = true;
		}
		
		return isOk;
	}
	
	/**
	 * Appends the limit and offset to the ORDER BY text. With count 20 and start 40 it becomes
	 * "mId desc limit 20 offset 40", which gives unread rows 41 to 60 counted from the highest id.
	 */
	public ArrayList<MessageModel> queryAllNoReadInfo(int count, int start){
		
		ArrayList<MessageModel> messageList = new ArrayList<MessageModel>();
		
		String strLimit = " limit "+count+" offset "+start;
		// 0 = unread
		Cursor cursor = mDB.query(DATABASE_TABLE, null, " "+KEY_HAS_READ+" = ?", new String[]{"0"}, null, null, KEY_ID+" desc"+strLimit);
		while (cursor.moveToNext()) {  
			MessageModel messageModel = new MessageModel();
			
			messageModel.setId(cursor.getInt(cursor.getColumnIndex(KEY_ID)));
			messageModel.setUserId(cursor.getString(cursor.getColumnIndex(KEY_USER_ID)));
			messageModel.setUserName(cursor.getString(cursor.getColumnIndex(KEY_USERNAME)));
			messageModel.setDate(cursor.getString(cursor.getColumnIndex(KEY_DATE)));
			messageModel.setContent(cursor.getString(cursor.getColumnIndex(KEY_CONTENT)));
			messageModel.setHeadUrl(cursor.getString(cursor.getColumnIndex(KEY_HEAD_URL)));
			messageModel.setContentUrl(cursor.getString(cursor.getColumnIndex(KEY_CONTENT_URL)));
			messageModel.setHasRead(cursor.getInt(cursor.getColumnIndex(KEY_HAS_READ)));
			messageModel.setCount(cursor.getInt(cursor.getColumnIndex(KEY_COUNT)));
			messageModel.setType(cursor.getInt(cursor.getColumnIndex(KEY_TYPE)));
			
			messageList.add(messageModel);
		}  
		cursor.close();
		
		return messageList;
	}
	
	/**
	 * Pages the same way as queryAllNoReadInfo, for rows with mHasRead 1.
	 */
	public ArrayList<MessageModel> queryAllReadedInfo(int count, int start){
		
		ArrayList<MessageModel> messageList = new ArrayList<MessageModel>();
		
		String strLimit = " limit "+count+" offset "+start;
		// 1 = read
		Cursor cursor = mDB.query(DATABASE_TABLE, null, " "+KEY_HAS_READ+" = ?", new String[]{"1"}, null, null, KEY_ID+" desc"+strLimit);
		while (cursor.moveToNext()) { 
			MessageModel messageModel = new MessageModel();
			
			messageModel.setId(cursor.getInt(cursor.getColumnIndex(KEY_ID)));
			messageModel.setUserId(cursor.getString(cursor.getColumnIndex(KEY_USER_ID)));
			messageModel.setUserName(cursor.getString(cursor.getColumnIndex(KEY_USERNAME)));
			messageModel.setDate(cursor.getString(cursor.getColumnIndex(KEY_DATE)));
			messageModel.setContent(cursor.getString(cursor.getColumnIndex(KEY_CONTENT)));
			messageModel.setHeadUrl(cursor.getString(cursor.getColumnIndex(KEY_HEAD_URL)));
			messageModel.setContentUrl(cursor.getString(cursor.getColumnIndex(KEY_CONTENT_URL)));
			messageModel.setHasRead(cursor.getInt(cursor.getColumnIndex(KEY_HAS_READ)));
			messageModel.setCount(cursor.getInt(cursor.getColumnIndex(KEY_COUNT)));
			messageModel.setType(cursor.getInt(cursor.getColumnIndex(KEY_TYPE)));
			
			messageList.add(messageModel);
		}  
		cursor.close();
		
		return messageList;
	}
	
	/**
	 * Sets the caller's model to read with a count of 0, then rewrites every row sharing its
	 * content URL with the model's fields.
	 */
	public boolean updateNoToReaded(MessageModel model){
		
		boolean isOk = false;

		model.setHasRead(1);
		model.setCount(0);
		ContentValues cv = makeMessage(model);
    	if(mDB.update(DATABASE_TABLE, cv, KEY_CONTENT_URL+" = ?", new String[]{model.getContentUrl()}) >= 0){
			isOk = true;
		}
		
		return isOk;
	}
	
	/**
	 * Matches the row by mId rather than content URL. With 200 read rows, one is deleted first,
	 * leaving 199, so marking this message read brings the total back to 200 instead of 201.
	 */
	public boolean updateNoToReadedNew(MessageModel model){
		
		boolean isOk = false;

		// keep at most 200 read messages
		if(getReadedCount() >= 200L){
			deleteLastMSG();
		}
		
		model.setHasRead(1);
		model.setCount(0);
		ContentValues cv = makeMessage(model);
    	if(mDB.update(DATABASE_TABLE, cv, KEY_ID+" = ?", new String[]{model.getId()+""}) >= 0){
			isOk = true;
		}
		
		return isOk;
	}
	
/**
 * Counts rows with mHasRead 1; count(*) always returns one row.
 */
public long getReadedCount() {
		
    	long count = 0;    	
    	String sql = "select count(*) from "+DATABASE_TABLE+" where "+KEY_HAS_READ+" = ?";
    	Cursor cursor = mDB.rawQuery(sql, new String[] {"1"});
    	cursor.moveToFirst();
    	count = cursor.getLong(0);
    	cursor.close();
    	
    	return count;
	}

/**
 * Picks the read row whose mDate sorts first and deletes it by id. mDate is stored as text, so the
 * order is a string comparison and matches message age only when the date format sorts that way.
 */
public void deleteLastMSG() {
	
	int id = -1;
	
	String sql = "Select * from "+DATABASE_TABLE+" where "+KEY_HAS_READ+" = ? order by "+KEY_DATE+" asc";
	
	Cursor cursor = mDB.rawQuery(sql, new String[]{"1"});
	cursor.moveToFirst();
	// Column 0 of select * is mId, the first column in the create statement, so this tests the
	// first row's id.
	if (cursor.getLong(0) > 0) {  
		id = cursor.getInt(cursor.getColumnIndex(KEY_ID));
	}    
	cursor.close();
	
	// id stays -1 when no id was taken, and then nothing is deleted.
	if(id != -1){
		mDB.delete(DATABASE_TABLE, KEY_ID+" = ?", new String[]{""+id});
	}
}
}
