/*
 * Plain holder for an auction item: from and to strings plus one AuctionInfoDataModel, whose
 * auction field nests an AuctionModel of prices and times. Every leaf field is a String apart from
 * pic_arr, a list, so prices such as startprice must be parsed before arithmetic, and any unset
 * field stays null. It does not extend DataBaseModel, so it carries no status or error.
 */
package com.example.iland.model;

import java.util.List;

public class AuctionInfoModel {
	public String from;
	public String to;
	
	public AuctionInfoDataModel data;
	
	public static class AuctionInfoDataModel{
		public String id;
		public String classid;
		public String auction_status;
		public String auction_type;
		public String title;
		public String info;
		public String text;
		public String texttype;
		public String uname;
		public String writer;
		public String pic;
		public List<String> pic_arr;
		public String createtime;
		public String updatetime;
		public String media_id;
		public String uid;
		public String wechat_group;
		public String pinglun;
		public String click;
		public String latitude;
		public String longitude;
		public String type;
		public String url;
		public String showpic;
		public String is_focus;
		public String usort;
		public String usorts;
		public String create_prod_time;
		public String classname;
		public String token;
		public String keywork;
		public String precisions;
		
		public AuctionModel auction;
		
	}
	
	public static class AuctionModel{
		public String wxtitle;
		public String wxinfo;
		public String startprice;
		public String addprice;
		public String start;
		public String end;
	}

}
