package com.example.iland.model;

/**
 * SMS response carrying a code, plus the inherited status and error.
 */
public class SmsModel extends DataBaseModel{
	public String code;
}
