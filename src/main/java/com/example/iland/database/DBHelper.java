/*
 * Owns the app's single SQLite database. init opens it once and stores it in a static field, which
 * getDatabase hands to DAOs such as HistoryDao. onCreate builds the version-4 schema directly,
 * while onUpgrade brings older databases forward step by step, so both must describe the same
 * final tables.
 */
package com.example.iland.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.widget.Toast;

public class DBHelper extends SQLiteOpenHelper
{
	private static final String DATABASE_NAME = "ILandDB";
	/**
	 * Raising this number makes Android call onUpgrade on existing databases. A matching step must
	 * then be added there, and the table updated in onCreate.
	 */
	private static final int VERSION = 4;
	
	private static Context mContext = null;
	private static SQLiteDatabase db = null;
	
	private DBHelper(Context context)
	{
		super(context, DATABASE_NAME, null, VERSION);
	}
	
	public static SQLiteDatabase getDatabase()
	{
		return db;
	}
	
	/**
	 * Only the first call takes effect; later calls, even with another context, keep the first
	 * database and context. mContext is set before getWritableDatabase because that call may run
	 * onUpgrade, which shows a Toast using mContext.
	 */
	public static void init ( Context c )
	{
		if ( db == null )
		{
			mContext = c;
			db = new DBHelper(c).getWritableDatabase();
		}
	}
	
	@Override
	public void onCreate(SQLiteDatabase db)
	{
		// Fresh installs get localScene already holding the columns that upgrade steps 2 and 3
		// add, so no upgrade runs for them.
		db.execSQL("create table localScene( mId integer" 
					   + " primary key autoincrement, mPrefix varcher not null, mToken varcher not null, "
					   + "mTitle varcher not null, mHasUpload integer not null, mSceneType integer, mSceneIcon varcher, mTest varcher"
					   + ")");
		
		db.execSQL("create table history( mId integer" 
				   + " primary key autoincrement, mHistoryName varcher not null, mHistoryUrl varcher not null, "
				   + "mHistoryTime varcher not null, mHistoryToken varcher not null"
				   + ")");
		
		db.execSQL("create table message( mId integer" 
				   + " primary key autoincrement, mUserId varcher not null, mUserName varcher not null, "
				   + "mDate varcher not null, mContent varcher not null, mHeadUrl varcher, "
				   + "mContentUrl varcher not null, mHasRead integer not null, mCount integer not null, mType integer"
				   + ")");
		
		db.execSQL("create table userInfo( mToken varcher "
				   +", mWechatId varcher "
				   +", mUserIdentity integer "
				   +", mTelNumb varcher "
				   +", mTrueName varcher "
				   +", mSex integer"
				   +", mAge integer "
				   +", mUserName varcher "
				   +", mCity varcher "
				   +", mProvince varcher "
				   +", pic  varcher "
				   +", signature varcher"
				   +")");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		// These checks are independent ifs, not else-ifs, so a version-1 database runs all three
		// steps in order.
		if ( oldVersion < 2 )
		{
			String ALTER_SCENE_TYPE = "ALTER TABLE localScene ADD mSceneType integer default 0";
			String ALTER_SCENE_ICON = "ALTER TABLE localScene ADD mSceneIcon varcher";
			
			db.execSQL(ALTER_SCENE_TYPE);
			db.execSQL(ALTER_SCENE_ICON);
			Toast.makeText(mContext, "更新数据库表成功", Toast.LENGTH_SHORT).show();
		}
		if ( oldVersion < 3 )
		{
			String ALTER_TEST = "ALTER TABLE localScene ADD mTest varcher default '这是防伪功能！'";
			db.execSQL(ALTER_TEST);
		}
		if ( oldVersion < 4 )
		{
			db.execSQL("create table userInfo( mToken varcher "
					   +", mWechatId varcher "
					   +", mUserIdentity integer "
					   +", mTelNumb varcher "
					   +", mTrueName varcher "
					   +", mSex integer"
					   +", mAge integer "
					   +", mUserName varcher "
					   +", mCity varcher "
					   +", mProvince varcher "
					   +", pic  varcher "
					   +", signature varcher"
					   +")");
		}
	}
	
	/**
	 * Requires init to have run first. It clears the rows of three tables and keeps the rows in
	 * userInfo.
	 */
	public static void cleanAllDb()
	{
		db.delete("localScene", null, null);
		db.delete("history", null, null);
		db.delete("message", null, null);
	}
}
