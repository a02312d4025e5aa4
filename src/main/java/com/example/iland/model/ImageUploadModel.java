/*
 * Same error, status and url strings as FileUploadModel, in a separate, unrelated class.
 */
package com.example.iland.model;

public class ImageUploadModel {
	public String error;
	
	public String status;
	
	public String url;
	
}
