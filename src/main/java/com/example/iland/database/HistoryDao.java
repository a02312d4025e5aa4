/*
 * Stores visited pages in the history table and reads them back, either all at once grouped by
 * their time string or just the newest row. Inserts go through insertNewHistory, which calls
 * queryLastHistory and isRepeatOneday to skip a token already recorded for the current time. The
 * class shares the one database opened by DBHelper, so its constructor triggers that
 * initialization.
 */
package com.example.iland.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.example.iland.model.HistoryPageModel;
import com.example.iland.util.DateUtil;

import java.util.ArrayList;

public class HistoryDao
{
	public static final String DATABASE_TABLE = "history";
	
	/**
	 * Same statement as the history table in DBHelper.onCreate; the two must stay identical.
	 */
	public static final String SQL_CREATE_TABLE = 
			"create table history( mId integer"
				+ " primary key autoincrement, mHistoryName varcher not null, mHistoryUrl varcher not null, "
				+ "mHistoryTime varcher not null, mHistoryToken varcher not null"
				+ ")";

	private Context mContext;
	private SQLiteDatabase mDB;
	
	public final String KEY_ID = "mId";
	public final String KEY_HISTORY_NAME = "mHistoryName";
	public final String KEY_HISTORY_URL = "mHistoryUrl";
	public final String KEY_HISTORY_TIME = "mHistoryTime";
	public final String KEY_HISTORY_TOKEN = "mHistoryToken";
	
	/**
	 * DBHelper.init must come before getDatabase, which returns null until init has run.
	 */
	public HistoryDao(Context context)
	{
		mContext = context;
		DBHelper.init(mContext);
		mDB = DBHelper.getDatabase();
	}
	
	/**
	 * Leaves out mId so that SQLite assigns it through autoincrement.
	 */
	private ContentValues makeHistoryPage( HistoryPageModel hpm )
	{
		ContentValues historyValues = new ContentValues();
		historyValues.put(KEY_HISTORY_NAME, hpm.getHistoryName());
		historyValues.put(KEY_HISTORY_URL, hpm.getHistoryUrl());
		historyValues.put(KEY_HISTORY_TIME, hpm.getHistoryTime());
		historyValues.put(KEY_HISTORY_TOKEN, hpm.getHistoryToken());
		
		return historyValues;
	}
	
	private HistoryPageModel parseValues( ContentValues values )
	{
		HistoryPageModel hpm = new HistoryPageModel();
		hpm.setId( values.getAsInteger(KEY_ID));
		hpm.setHistoryName( values.getAsString(KEY_HISTORY_NAME));
		hpm.setHistoryTime( values.getAsString(KEY_HISTORY_TIME));
		hpm.setHistoryToken( values.getAsString(KEY_HISTORY_TOKEN) );
		hpm.setHistoryUrl( values.getAsString(KEY_HISTORY_URL) );

		return hpm;
	}
	
	/**
	 * get all the history
	 * @return
	 */
	public ArrayList< ArrayList< HistoryPageModel > > queryAllHistory()
	{
		ArrayList< ArrayList< HistoryPageModel > > allHistorylist = new ArrayList<ArrayList<HistoryPageModel>>();
		// Rows come back with the highest time string first. Grouping depends on equal times
		// sitting next to each other, which this sort ensures.
		String sortBy = "mHistoryTime desc";
		Cursor cursor = mDB.query(DATABASE_TABLE, null, null, null, null, null, sortBy);
		
		ArrayList< HistoryPageModel > dayHistory = null;
		String lastTime = "";
		while (cursor.moveToNext())
		{
			// Starts a new group whenever the time changes; for example, times T2, T2, T1 give a
			// group of two rows and a group of one. A row with an empty time gets a list that is
			// never added, so such rows are left out. The else-if also covers empty times that
			// come first, which would otherwise add to a null list.
			if (!cursor.getString( cursor.getColumnIndex("mHistoryTime")).equals(lastTime))
			{
				lastTime = cursor.getString( cursor.getColumnIndex("mHistoryTime"));
				dayHistory = new ArrayList< HistoryPageModel >();
				if (!"".equals(lastTime))
				{
					allHistorylist.add(dayHistory);
				}
			}
			else if ("".equals(lastTime))
			{
				dayHistory = new ArrayList< HistoryPageModel >();
			}
			
	        // The row's mId is not copied into the model.
	        HistoryPageModel historyModel = new HistoryPageModel();
	        historyModel.setHistoryName( cursor.getString(cursor.getColumnIndex("mHistoryName")));
	        historyModel.setHistoryTime( cursor.getString(cursor.getColumnIndex("mHistoryTime")));
	        historyModel.setHistoryToken( cursor.getString(cursor.getColumnIndex("mHistoryToken")));
	        historyModel.setHistoryUrl( cursor.getString(cursor.getColumnIndex("mHistoryUrl")));
	        dayHistory.add(historyModel);
		}
		cursor.close();
		return allHistorylist;
	}
	
	/**
	 * 当日是否已经储存过场景
	 * @param strToken
	 * @return
	 */
	public boolean isRepeatOneday( String strToken )
	{
		boolean isOk =false;
		
		// Compares against DateUtil's current-time string, not the time stored on any model. A
		// match means this token was already saved under that value.
		String dateTime = DateUtil.getIntance().getCurrentTime();
		
		Cursor cursor = 
				mDB.query(DATABASE_TABLE, null,
						"mHistoryToken = ? and mHistoryTime = ?", new String[] { strToken , dateTime }, null , null, null );
	    if(cursor.moveToNext())
	    {
	    	isOk = true;
	    }
	    cursor.close();
	    
		return isOk;
	}
	
	/**
	 * 获取最新的一条历史记录
	 * @return
	 */
	public HistoryPageModel queryLastHistory()
	{
		HistoryPageModel historyModel = null;
		String sortBy = "mHistoryTime desc , mId desc";
		// Limit 1, with mId desc as the tie-breaker, picks the latest-inserted row among those
		// sharing the highest time. Returns null when the table is empty.
		Cursor cursor = mDB.query(DATABASE_TABLE, null, null, null, null, null, sortBy,"1");
		while (cursor.moveToNext())
		{
			historyModel = new HistoryPageModel();
	        historyModel.setHistoryName( cursor.getString(cursor.getColumnIndex("mHistoryName")));
	        historyModel.setHistoryTime( cursor.getString(cursor.getColumnIndex("mHistoryTime")));
	        historyModel.setHistoryToken( cursor.getString(cursor.getColumnIndex("mHistoryToken")));
	        historyModel.setHistoryUrl( cursor.getString(cursor.getColumnIndex("mHistoryUrl")));
		}
		cursor.close();
		return historyModel;
	}
	
	/**
	 * insert History
	 * @return
	 */
	public boolean insertNewHistory( HistoryPageModel hpm )
	{
		boolean isOk = false;
		long count = -1;
		
		HistoryPageModel lastHistory = queryLastHistory();
		
		if ( lastHistory == null )
		{
			ContentValues node = makeHistoryPage(hpm);
			count = mDB.insert(DATABASE_TABLE, null, node);
		}
		else if ( lastHistory.getHistoryTime().equals(hpm.getHistoryTime() )) 
		{
			// A duplicate token is looked up only when the newest row has hpm's time; in every
			// other case the row is inserted without a check. A skipped insert leaves count at -1,
			// so the method returns false.
			if ( !isRepeatOneday(hpm.getHistoryToken()) )
	        {
				ContentValues node = makeHistoryPage(hpm);
				count = mDB.insert(DATABASE_TABLE, null, node);
	        }
		}
		else
		{
			ContentValues node = makeHistoryPage(hpm);
			count = mDB.insert(DATABASE_TABLE, null, node);
		}
		
		// insert returns -1 on failure, so any row id counts as success.
		if ( count >= 0 )
		{
			isOk = true;
		}
		return isOk;
	}
	
	/**
	 * delete All History
	 * @return
	 */
	public boolean deleteAllHistory()
	{
		boolean isOk = false;
		
        int count = mDB.delete(DATABASE_TABLE, null, null);
        
        // delete returns the number of rows removed, zero for an empty table, so this returns true
        // whenever the call completes.
        if ( count >= 0 )
        {
        	isOk = true;
        }
	
		return isOk;
	}
}
