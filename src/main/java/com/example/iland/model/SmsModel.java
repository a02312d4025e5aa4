package com.example.iland.model;

/**
 * SMS response: the inherited status and error. The server keeps the code and checks it itself, so
 * code stays null.
 */
public class SmsModel extends DataBaseModel{
	public String code;
}
