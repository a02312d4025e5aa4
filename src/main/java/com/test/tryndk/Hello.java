/*
 * Passes a string and flag to a native method in the hello-jni library.
 */
package com.test.tryndk;

public class Hello {
	
	public static String getHello(String hello,int flag){
		return SayHello(hello,flag);
	}
	
	// 本地方法，由hello-jni库实现
    public static native String  SayHello(String hello,int flag);

    //加载hello-jni动态库
    static {
        // Runs on class load, so SayHello is linked before getHello first calls it.
        System.loadLibrary("hello-jni");
    }
}
