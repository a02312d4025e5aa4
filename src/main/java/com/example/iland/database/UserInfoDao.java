/*
 * Holds the current user's profile as a single row in the userInfo table. insertUserinfo clears
 * the table before inserting, and modifyUserInfo updates every row with no where clause, so both
 * rely on there being at most one row. makeUserModel writes only the fields that are set, which
 * lets modifyUserInfo change some columns and leave the rest alone. The identity enum is stored as
 * 0 for author and 1 for anything else, and decoded back on read.
 */
package com.example.iland.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.example.iland.common.CommonDefind;
import com.example.iland.model.UserModel;

public class UserInfoDao{

	private Context mContext;
	private SQLiteDatabase mDB;
	
	public UserInfoDao(Context context){
		mContext = context;
		DBHelper.init(mContext);
        mDB = DBHelper.getDatabase();
    }
	
	public final static String DATABASE_TABLE = "userInfo";
	/**
	 * The table has no primary key, so the single-row rule comes from insertUserinfo rather than
	 * from the schema.
	 */
	public final static String SQL_CREATE_TABLE = "create table "+DATABASE_TABLE+"( mToken varcher " +
			", mWechatId varcher " + 
			", mUserIdentity integer " +
			", mTelNumb varcher " +
			", mTrueName varcher " +
			", mSex integer" +
			", mAge integer " +
			", mUserName varcher " +
			", mCity varcher " +
			", mProvince varcher " +
			", pic  varcher " +
			", signature varcher)";
	
	public final String KEY_TOKEN = "mToken";           		          		 //身份验证token
	public final String KEY_WECHA_ID = "mWechatId";	    		//微信id
	public final String KEY_USER_IDENTITY = "mUserIdentity";	    //用户身份
	public final String KEY_TEL_NUMB = "mTelNumb";                     //电话号码
	public final String KEY_TRUE_NAME = "mTrueName";	    		//真实姓名
	public final String KEY_SEX = "mSex";  		        //性别
	public final String KEY_AGE = "mAge";	//年龄
	public final String KEY_USER_NAME = "mUserName";	    		//用户注册name
	public final String KEY_CTIY = "mCity";  		        //所在城市
	public final String KEY_PROVINCE = "mProvince";	//所在省份
	public final String KEY_PIC = "pic";	//头像地址
	public final String KEY_SIGNATURE = "signature";	//个性签名
	

	
    /**
     * Adds a column only when its field is set: object fields when non-null, sex and age when not
     * -1. An update with this map leaves unset columns as they are; a model carrying only a new
     * city changes mCity alone.
     */
    private ContentValues makeUserModel(UserModel model){
    	
    	ContentValues cv = new ContentValues();
    	
    	if(model.geToken() != null){
    		cv.put(KEY_TOKEN, model.geToken());
    	}
    	
    	if(model.getWechaId() != null){
    		cv.put(KEY_WECHA_ID, model.getWechaId());
    	}
    	
    	if(model.getUserIdentity() != null){
    		// E_IDENTITY_AUTHOR is stored as 0 and every other identity as 1.
    		cv.put(KEY_USER_IDENTITY, model.getUserIdentity() == CommonDefind.E_USER_IDENTITY.E_IDENTITY_AUTHOR?0:1);
    	}
    	
		if(model.getTelNumb() != null){
			cv.put(KEY_TEL_NUMB, model.getTelNumb());
		}
		
		if(model.getTrueName() != null){
			cv.put(KEY_TRUE_NAME, model.getTrueName());
		}
		
		if(model.getSex() != -1){
			cv.put(KEY_SEX, model.getSex());
		}
		
		if(model.getAge() != -1){
			cv.put(KEY_AGE,  model.getAge());
		}
		
		if(model.getUserName() !=null){
			cv.put(KEY_USER_NAME, model.getUserName());
		}
		
		if(model.getCity() != null){
			cv.put(KEY_CTIY, model.getCity());
		}
		
		if(model.getProvince() != null){
			cv.put(KEY_PROVINCE, model.getProvince());
		}
		
		if(model.getPic() != null){
			cv.put(KEY_PIC, model.getPic());
		}
		
		if(model.getSignature() != null){
			cv.put(KEY_SIGNATURE, model.getSignature());
		}
                
        return cv;
	}
	
	private UserModel parseValues(ContentValues values) {
		UserModel userModel = new UserModel();
		
		userModel.setToken(values.getAsString(KEY_TOKEN));
		userModel.setWechaId(values.getAsString(KEY_WECHA_ID));
		// Integer.valueOf(0).equals tolerates a null value, so a missing or non-zero identity
		// decodes to E_IDENTITY_COMMON; only 0 gives E_IDENTITY_AUTHOR.
		userModel.setUserIdentity(Integer.valueOf(0).equals(values.getAsInteger(KEY_USER_IDENTITY))?CommonDefind.E_USER_IDENTITY.E_IDENTITY_AUTHOR:CommonDefind.E_USER_IDENTITY.E_IDENTITY_COMMON);
		userModel.setTelNumb(values.getAsString(KEY_TEL_NUMB));
		userModel.setTrueName(values.getAsString(KEY_TRUE_NAME));
		userModel.setSex(values.getAsInteger(KEY_SEX));
		userModel.setAge(values.getAsInteger(KEY_AGE));
		userModel.setUserName(values.getAsString(KEY_USER_NAME));
		userModel.setCity(values.getAsString(KEY_CTIY));
		userModel.setProvince(values.getAsString(KEY_PROVINCE));
		userModel.setPic(values.getAsString(KEY_PIC));
		userModel.setSignature(values.getAsString(KEY_SIGNATURE));
		
		return userModel;
    }
	
	/**
	 * Returns a fresh UserModel with its default field values when the table is empty, and never
	 * returns null. Otherwise it fills the model from the first row.
	 */
	public UserModel queryUserInfo(){
		
		UserModel userModel = new UserModel();
		
		Cursor cursor = mDB.query(DATABASE_TABLE, null, null, null, null, null, null);
		if (cursor.moveToNext()) {  
			
			userModel.setToken(cursor.getString(cursor.getColumnIndex(KEY_TOKEN)));
			userModel.setWechaId(cursor.getString(cursor.getColumnIndex(KEY_WECHA_ID)));
			// Reads the integer column as text and compares it with "0", so only a stored 0
			// becomes author; any other value, null included, becomes common.
			userModel.setUserIdentity("0".equals(cursor.getString(cursor.getColumnIndex(KEY_USER_IDENTITY)))?CommonDefind.E_USER_IDENTITY.E_IDENTITY_AUTHOR:CommonDefind.E_USER_IDENTITY.E_IDENTITY_COMMON);
			userModel.setTelNumb(cursor.getString(cursor.getColumnIndex(KEY_TEL_NUMB)));
			userModel.setTrueName(cursor.getString(cursor.getColumnIndex(KEY_TRUE_NAME)));
			userModel.setSex(cursor.getInt(cursor.getColumnIndex(KEY_SEX)));
			userModel.setAge(cursor.getInt(cursor.getColumnIndex(KEY_AGE)));
			userModel.setUserName(cursor.getString(cursor.getColumnIndex(KEY_USER_NAME)));
			userModel.setCity(cursor.getString(cursor.getColumnIndex(KEY_CTIY)));
			userModel.setProvince(cursor.getString(cursor.getColumnIndex(KEY_PROVINCE)));
			userModel.setPic(cursor.getString(cursor.getColumnIndex(KEY_PIC)));
			userModel.setSignature(cursor.getString(cursor.getColumnIndex(KEY_SIGNATURE)));
		}  
		cursor.close();
		
		return userModel;
	}
	
	/**
	 * Deletes the existing rows before inserting, which keeps the table at one row. Returns true
	 * when insert does not return -1.
	 */
	public boolean insertUserinfo(UserModel model){
		boolean isOk = false;
		
		deleteUserInfo();
		
		ContentValues cv = makeUserModel(model);
		if(mDB.insert(DATABASE_TABLE, null, cv) != -1){
			isOk = true;
		}
		
		return isOk;
	}
	
	public void deleteUserInfo(){
		mDB.delete(DATABASE_TABLE, null, null);
	}
	
	
	/**
	 * update with a null where clause applies to every row; the result is true unless update
	 * returns -1.
	 */
	public boolean modifyUserInfo(UserModel model) {
		boolean isOk = false;
		
		ContentValues cv = makeUserModel(model);
		if(mDB.update(DATABASE_TABLE, cv, null, null) != -1){
			isOk = true;
		}
		
		return isOk;
	}
}
