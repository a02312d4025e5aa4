/*
 * Single-item holder: data is one AuthorWorkInfoDataModel under the inherited status and error.
 * Its fields match the list items of AuthorWorkModel except that it adds is_bind and lacks
 * auction_status; every field but pic_arr is a String and stays null until filled.
 */
package com.example.iland.model;

import java.util.List;

public class AuthorWorkInfoModel extends DataBaseModel{
	
	public AuthorWorkInfoDataModel data;
	
	public static class AuthorWorkInfoDataModel{
		public String id;
		public String token;
		public String title;
		public String info;
		public String usorts;
	    public String keywork;
	    public String precisions;	    
		public String createtime;
		public String updatetime;
		public String type;
		public String pic;
		public List<String> pic_arr;
		public String showpic;
		public String texttype;
		public String text;

		public String media_id;
		public String click;
		public String pinglun;
		public String is_focus;
		public String writer;
		public String url;

		
		public String uid;
		public String uname;
		public String classid;
		public String classname;
		public String is_bind;
		public String wechat_group;
		
		public String latitude;
		public String longitude;
		public String create_prod_time;
		public String usort;
	}

}
