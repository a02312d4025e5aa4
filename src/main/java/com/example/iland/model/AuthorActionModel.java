/*
 * List holder: data carries zero or more AuthorActionDataModel items, each with the same fields as
 * the single item in AuthorActionInfoModel, while token, tel and in sit beside the inherited
 * status and error. An unset data stays null rather than empty, so callers must check it before
 * iterating.
 */
package com.example.iland.model;

import java.util.List;

public class AuthorActionModel extends DataBaseModel{

	public List<AuthorActionDataModel> data;

	public String token;
	public String tel;
	public String in;
	
	public static class AuthorActionDataModel {
		public String id;		
		public String  classid;		
		public String  title;		
		public String  info;		
		public String  text;		
		public String  texttype;		
		public String  uname;		
		public String  writer;		
		public String  pic;		
		public List<String>  pic_arr;		
		public String  createtime;		
		public String  uptatetime;		
		public String  media_id;		
		public String  uid;		
		public String  wechat_group;		
		public String  pinglun;		
		public String  click;		
		public String  latitude;		
		public String  longitude;		
		public String  type;		
		public String  url;		
		public String  showpic;		
		public String  is_focus;		
		public String  usort;		
		public String  usorts;		
		public String  create_prod_time;		
		public String  classname;		
		public String  token;		
		public String  keyword;	
		public String  precisions;	
	}

}
