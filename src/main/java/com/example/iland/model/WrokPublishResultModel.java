/*
 * Declares its own status and error plus in and data, the shape of ActionPublishResultModel
 * without extending DataBaseModel.
 */
package com.example.iland.model;

public class WrokPublishResultModel {
	
	public String status;
	public String error;
	public String in;
	public String data;

}
