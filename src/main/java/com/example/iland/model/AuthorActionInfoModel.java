/*
 * Holds one item in data under the inherited status and error; AuthorActionModel carries a list of
 * items with the same field set. Names are kept exactly as written, such as uptatetime and
 * keyword, which differ from updatetime and keywork in the work models, so code copying between
 * these classes cannot rely on matching names for those two.
 */
package com.example.iland.model;

import java.util.List;

public class AuthorActionInfoModel extends DataBaseModel{
	
	public AuthorActionInfoDataModel data;
	
	
	public static class AuthorActionInfoDataModel {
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
