/*
 * Stores scenes in the localScene SQLite table and reads them back as LocalSceneModel objects. The
 * token column is the key for duplicate checks, updates, lookups and deletes. Writes go through
 * makeLocalScene, which maps a model to every column except mId and mTest, so each update
 * overwrites all of those columns with the model's values. Batch writes run inside one transaction
 * on the mDB handle, and reads build models straight from cursors. mHasUpload holds 0 for scenes
 * not yet sent and 1 once modifySceneUpload has marked them.
 */
package com.example.iland.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.example.iland.model.LocalSceneModel;

import java.util.ArrayList;

public class LocalSceneDao{

	private Context mContext;
	private SQLiteDatabase mDB;
	
	/**
	 * mDB is taken from DBHelper after init has been given the context, and every method below
	 * runs its SQL on that handle.
	 */
	public LocalSceneDao(Context context){
		mContext = context;
		DBHelper.init(mContext);
        mDB = DBHelper.getDatabase();
    }
	
	public final static String DATABASE_TABLE = "localScene";
	/**
	 * The column names in this statement must match the KEY_ constants below, because every query,
	 * cursor read and ContentValues map finds columns by those strings.
	 */
	public final static String SQL_CREATE_TABLE = "create table "+DATABASE_TABLE+"( mId integer primary key autoincrement, mPrefix varcher not null" +
			", mToken varcher not null" +  
			", mTitle varcher not null" +
			", mHasUpload integer not null" +
			", mSceneType integer" +
			", mSceneIcon varcher" +
			", mTest varcher)";
	
	public final String KEY_ID = "mId";           		          	//主键id
	public final String KEY_PREFIX = "mPrefix";
	public final String KEY_TOKEN = "mToken";

	public final String KEY_TITLE = "mTitle";
	public final String KEY_HAS_UPLOAD = "mHasUpload";
	public final String KEY_SCENE_TYPE = "mSceneType";
	public final String KEY_SCENE_ICON = "mSceneIcon";
    public final String KEY_TEST_ALTER = "mTest";

    /**
     * Puts six model fields into a ContentValues. mId is left out so that insert lets the
     * autoincrement key assign it, and mTest is never written here.
     */
    private ContentValues makeLocalScene(LocalSceneModel model){
    	
    	ContentValues cv = new ContentValues();
    	
		cv.put(KEY_PREFIX, model.getPrefix());
		cv.put(KEY_TOKEN, model.getToken());
		cv.put(KEY_TITLE, model.getTitle());  
		cv.put(KEY_HAS_UPLOAD, model.getHasUpload());
		cv.put(KEY_SCENE_TYPE, model.getSceneType());
		cv.put(KEY_SCENE_ICON, model.getSceneIcon());
                
        return cv;
	}
	
	/**
	 * Does the reverse of makeLocalScene and also reads mId from the values.
	 */
	private LocalSceneModel parseValues(ContentValues values) {
		LocalSceneModel sceneModel = new LocalSceneModel();
		
		sceneModel.setId(values.getAsInteger(KEY_ID));
		sceneModel.setPrefix(values.getAsString(KEY_PREFIX));
		sceneModel.setToken(values.getAsString(KEY_TOKEN));
		sceneModel.setTitle(values.getAsString(KEY_TITLE));
		sceneModel.setHasUpload(values.getAsInteger(KEY_HAS_UPLOAD));
		sceneModel.setSceneType(values.getAsInteger(KEY_SCENE_TYPE));
		sceneModel.setSceneIcon(values.getAsString(KEY_SCENE_ICON));
		
		return sceneModel;
    }
	
	/**
	 * Skips the insert when a row with the same token already exists, and still reports true in
	 * that case. Otherwise the result is true when insert returns a row id rather than -1.
	 */
	public boolean insertNewScene(LocalSceneModel model){
		
		boolean isOk = false;
		
		if(!hasInserted(model)){
    		
    	    ContentValues cv = makeLocalScene(model);
    	    if(mDB.insert(DATABASE_TABLE, null, cv) >= 0){
    	    	isOk = true;
    	    }
		}
		else{
			isOk = true;
		}
		
		return isOk;
	}
	
	/**
	 * Inserts each model whose token is not yet stored, all in one transaction. hasInserted runs
	 * on the same connection inside that transaction, so it sees rows added earlier in the loop:
	 * two list entries with token "a" give one row. No result is reported to the caller.
	 */
	public void insertNewScene(ArrayList<LocalSceneModel> modelList){
		
		mDB.beginTransaction();
		for(int i=0; i<modelList.size(); i++){
        	if(!hasInserted(modelList.get(i))){
            	ContentValues cv = makeLocalScene(modelList.get(i));
            	mDB.insert(DATABASE_TABLE, null, cv);
        	}
		}
		mDB.setTransactionSuccessful();
        mDB.endTransaction();
	}
	
	public ArrayList<LocalSceneModel> queryAllLocalScene(){
		ArrayList<LocalSceneModel> localSceneList = new ArrayList<LocalSceneModel>();
		
		// Reads all columns of all rows, in no stated order.
		Cursor cursor = mDB.query(DATABASE_TABLE, null, null, null, null, null, null);
		while (cursor.moveToNext()) {  
			LocalSceneModel localScene = new LocalSceneModel();
			
			localScene.setId(cursor.getInt(cursor.getColumnIndex(KEY_ID)));
			localScene.setPrefix(cursor.getString(cursor.getColumnIndex(KEY_PREFIX)));
			localScene.setTitle(cursor.getString(cursor.getColumnIndex(KEY_TITLE)));
			localScene.setToken(cursor.getString(cursor.getColumnIndex(KEY_TOKEN)));
			localScene.setHasUpload(cursor.getInt(cursor.getColumnIndex(KEY_HAS_UPLOAD)));
			localScene.setSceneType(cursor.getInt(cursor.getColumnIndex(KEY_SCENE_TYPE)));
			localScene.setSceneIcon(cursor.getString(cursor.getColumnIndex(KEY_SCENE_ICON)));
			
			localSceneList.add(localScene);
		}  
		cursor.close();
		
		return localSceneList;
	}
	
/**
 * Uses the same cursor-to-model mapping as queryAllLocalScene, limited to rows whose mHasUpload is
 * 0.
 */
public ArrayList<LocalSceneModel> queryNotUploadScene(){
		
		ArrayList<LocalSceneModel> localSceneList = new ArrayList<LocalSceneModel>();
		
		// 0 = not uploaded yet
		Cursor cursor = mDB.query(DATABASE_TABLE, null, KEY_HAS_UPLOAD+" = ?", new String[]{"0"}, null, null, null);
		while (cursor.moveToNext()) {  
			LocalSceneModel localScene = new LocalSceneModel();
			
			localScene.setId(cursor.getInt(cursor.getColumnIndex(KEY_ID)));
			localScene.setPrefix(cursor.getString(cursor.getColumnIndex(KEY_PREFIX)));
			localScene.setTitle(cursor.getString(cursor.getColumnIndex(KEY_TITLE)));
			localScene.setToken(cursor.getString(cursor.getColumnIndex(KEY_TOKEN)));
			localScene.setHasUpload(cursor.getInt(cursor.getColumnIndex(KEY_HAS_UPLOAD)));
			localScene.setSceneType(cursor.getInt(cursor.getColumnIndex(KEY_SCENE_TYPE)));
			localScene.setSceneIcon(cursor.getString(cursor.getColumnIndex(KEY_SCENE_ICON)));
			
			localSceneList.add(localScene);
		}  
		cursor.close();
		
		return localSceneList;
	}
	
	/**
	 * delete returns the number of rows removed, so the result is true even when no row carried
	 * this token.
	 */
	public boolean deleteSceneByToken(String strToken) {
		
		boolean isOk = false;
		if(mDB.delete(DATABASE_TABLE, KEY_TOKEN+" = ?", new String[]{strToken}) >= 0){
			isOk = true;
		}
		
		return isOk;
	}
	
	/**
	 * Writes each model back over the rows with its token, in one transaction. Returns true only
	 * if every update call returned something other than -1. A model whose token matches no row
	 * still counts, because update then returns 0.
	 */
	public boolean updataSceneInfo(ArrayList<LocalSceneModel> sceneList){
		
		int count = 0;
		boolean isOk = false;
		mDB.beginTransaction();
		for(int i=0; i<sceneList.size(); i++){
			ContentValues cv = makeLocalScene(sceneList.get(i));
			if(mDB.update(DATABASE_TABLE, cv, KEY_TOKEN+" = ?", new String[]{sceneList.get(i).getToken()}) != -1){
				count++;
			}
		}
		mDB.setTransactionSuccessful();
        mDB.endTransaction();
        
        if(count == sceneList.size()){
        	isOk = true;
        }
		
		return isOk;
	}
	
	/**
	 * Sets mHasUpload to 1 on the caller's model objects themselves, then rewrites each matching
	 * row by token in one transaction. The row's other columns also take the model's current
	 * values.
	 */
	public void modifySceneUpload(ArrayList<LocalSceneModel> sceneList){
		
		mDB.beginTransaction();
		for(int i=0; i<sceneList.size(); i++){
			// 1 = uploaded
			sceneList.get(i).setHasUpload(1);
			ContentValues cv = makeLocalScene(sceneList.get(i));
			mDB.update(DATABASE_TABLE, cv, KEY_TOKEN+" = ?", new String[]{sceneList.get(i).getToken()});
		}
		mDB.setTransactionSuccessful();
        mDB.endTransaction();
	}
	
/**
 * count(*) always yields exactly one row, so moveToFirst succeeds and column 0 holds the number of
 * rows with the model's token.
 */
public boolean hasInserted(LocalSceneModel model) {
		
    	boolean isOk = false;
    	
    	String sql = "Select count(*) from "+DATABASE_TABLE+" where "+KEY_TOKEN+" = ?";
    	
    	Cursor cursor = mDB.rawQuery(sql, new String[] {model.getToken()});
    	cursor.moveToFirst();
    	if (cursor.getLong(0) > 0) {  
    		isOk = true;
    	}    
    	cursor.close();
    	
    	return isOk;
	}
	
	/**
	 * Reads every matching row, so when several rows share the token the last one returned wins.
	 * Returns null when none match.
	 */
	public LocalSceneModel findSceneByToken(String strToken){
		
		LocalSceneModel sceneModel = null;
		
		Cursor cursor = mDB.query(DATABASE_TABLE, null, KEY_TOKEN+" = ?", new String[]{strToken}, null, null, null);
		while(cursor.moveToNext()){
			
			sceneModel =new LocalSceneModel();
			
			sceneModel.setId(cursor.getInt(cursor.getColumnIndex(KEY_ID)));
			sceneModel.setPrefix(cursor.getString(cursor.getColumnIndex(KEY_PREFIX)));
			sceneModel.setTitle(cursor.getString(cursor.getColumnIndex(KEY_TITLE)));
			sceneModel.setToken(cursor.getString(cursor.getColumnIndex(KEY_TOKEN)));
			sceneModel.setHasUpload(cursor.getInt(cursor.getColumnIndex(KEY_HAS_UPLOAD)));
			sceneModel.setSceneType(cursor.getInt(cursor.getColumnIndex(KEY_SCENE_TYPE)));
			sceneModel.setSceneIcon(cursor.getString(cursor.getColumnIndex(KEY_SCENE_ICON)));
		}
		cursor.close();
		
		return sceneModel;
	}
	
	/**
	 * Reads mTest from the first row of an unordered query. The initial value is returned when the
	 * table has no rows.
	 */
	public String testNewTable(){
		
		String newWord = "";
		
		Cursor cursor = mDB.query(DATABASE_TABLE, null, null, null, null, null, null);
		if (cursor.moveToNext()) {  
			
			newWord = cursor.getString(cursor.getColumnIndex(KEY_TEST_ALTER));
		}  
		cursor.close();
		
		return newWord;
	}
}
