/*
 * STAND-IN for the Baidu map SDK, which is not served here: map options. The callers only build
 * one and set nothing on it.
 */
package com.baidu.mapapi.map;

public class BaiduMapOptions {
}
