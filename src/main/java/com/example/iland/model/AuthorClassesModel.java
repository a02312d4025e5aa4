/*
 * List of id and name pairs in data, over the inherited status and error.
 */
package com.example.iland.model;

import java.util.List;

public class AuthorClassesModel extends DataBaseModel{
	
	public List<AuthorClassesDataModel> data;
	
	public static class AuthorClassesDataModel{
		public String id;
		public String name;
	}

}
