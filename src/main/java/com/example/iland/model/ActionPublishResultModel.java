/*
 * Adds string fields in and data to the status and error of DataBaseModel.
 */
package com.example.iland.model;

public class ActionPublishResultModel extends DataBaseModel{
	public String in;
	public String data;
}
