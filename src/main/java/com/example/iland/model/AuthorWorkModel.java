/*
 * List holder: data carries AuthorWorkDataModel items under the inherited status and error, with
 * no list-level fields of its own. Each item has auction_status, which the single-item
 * AuthorWorkInfoDataModel lacks, and spells keywork and updatetime as written, unlike keyword and
 * uptatetime in the action models.
 */
package com.example.iland.model;

import java.util.List;

public class AuthorWorkModel extends DataBaseModel{

	public List<AuthorWorkDataModel> data;
	
	
	public static class AuthorWorkDataModel {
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
		public String  updatetime;		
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
		public String  keywork;
		public String  precisions;
		public String  auction_status;
	}
}
