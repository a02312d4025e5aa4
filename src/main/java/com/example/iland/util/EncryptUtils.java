/*
 * Wraps one native string method whose library loads at class initialization.
 */
package com.example.iland.util;

public class EncryptUtils {

    // Loads the 'hello-jni' library when this class is initialized.
    static {
        System.loadLibrary("hello-jni");
    }


    public native String SayHello(String str);


}
