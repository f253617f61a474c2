package com.talmetra.app.service;

public class Urls {

    //URL地址
    public static final String URL_BASE = "https://www.app-host.example";

}
