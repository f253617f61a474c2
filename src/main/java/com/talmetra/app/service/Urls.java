package com.talmetra.app.service;

public class Urls {

    //URL地址 (the system property talmetra.url.base points it at another server)
    public static final String URL_BASE = System.getProperty("talmetra.url.base", "https://www.app-host.example");

}
