/*
 * Six int flags push_type_0 to push_type_5 nested in config; an unset flag reads as 0, not null.
 */
package com.example.iland.model;

public class ConfigGetModel extends DataBaseModel{
	
	public Config config;
	
	public static class Config{
		public int push_type_0;
		public int push_type_1;
		public int push_type_2;
		public int push_type_3;
		public int push_type_4;
		public int push_type_5;
	}

}
