/*
 * Result holder with a nested Info (title, pic) plus url, author_url and verifyResult strings,
 * over the inherited status and error.
 */
package com.example.iland.model;

import java.io.Serializable;

public class AntiCheckModel extends DataBaseModel implements Serializable{
	
	public Info info;
	
	public String url;
	
	public String author_url;
	
	public String verifyResult;
	
	
	public static class Info{
		public String title;
		public String pic;
	}


}
