/*
 * Holds mutable static settings for the app. The URL fields are built from HOST once, when the
 * class initializes, so changing HOST later leaves them unchanged.
 */
package com.talmetra.app.utils;

public class BaseString {
    public static String HOST = "203.0.113.10";
    public static String HOST_ADDR =  HOST+":8000"+"/pinktime";
    public static String HTTP_HOST_ADDR =  HOST+":8000";
    public static String IMAGE_HOST_ADDR =  "http://"+HOST+":7999"+"/pinktime";
    public static String BASEURL = "http://"+HOST_ADDR+"/service";
    public static String HTTPADDR = "http://"+HTTP_HOST_ADDR+"/";
    public static String USERPHONECODE = "";
    public static String USERPHONE = "";
    public static String USERVALIDCODE = "";
    public static boolean ISTEST = false;
    
    
}
