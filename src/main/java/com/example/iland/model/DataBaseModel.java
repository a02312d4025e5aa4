/*
 * Base holder of status and error strings that the response subclasses inherit; both stay null
 * until set.
 */
package com.example.iland.model;

public class DataBaseModel {
	
	public String status;
	
	public String error;

}
