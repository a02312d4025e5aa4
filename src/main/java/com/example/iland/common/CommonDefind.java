/*
 * Holds shared definitions; here only the two user identities, author and ordinary user.
 */
package com.example.iland.common;

/**
 * 公共定义
 */
public class CommonDefind {

	/**
	 * 用户身份：艺术家 / 普通用户
	 */
	public enum E_USER_IDENTITY {
		E_IDENTITY_AUTHOR,
		E_IDENTITY_COMMON
	}
}
