/*
 * Four request kinds with no fields; their ordinals follow the declared order.
 */
package com.talmetra.app.request;

/**
 * POST and UPLOAD go to a server path such as "passport/login"; GET and DOWNLOAD take a full URL.
 */
public enum RequestType {
    POST, GET, UPLOAD, DOWNLOAD
}
