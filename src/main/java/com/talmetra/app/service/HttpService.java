/*
 * Gathers one public static field for each request module into a single entry point for HTTP
 * calls. The module methods shown are all static, so calling one through these fields runs the
 * same code as calling it through the module class directly.
 */
package com.talmetra.app.service;

import com.talmetra.app.service.module.CommonService;
import com.talmetra.app.service.module.ContentService;
import com.talmetra.app.service.module.EOService;
import com.talmetra.app.service.module.FeedService;
import com.talmetra.app.service.module.IMService;
import com.talmetra.app.service.module.MCommonService;
import com.talmetra.app.service.module.MallService;
import com.talmetra.app.service.module.MsgService;
import com.talmetra.app.service.module.PassportService;
import com.talmetra.app.service.module.UserInfoService;

/**
 * Http请求服务入口
 */
public class HttpService {

    public static PassportService passportService;
    public static MsgService msgService;
    public static CommonService commonService;
    public static MallService mallService;
    public static ContentService contentService;
    public static IMService imService;
    public static FeedService feedService;
    public static UserInfoService userInfoService;
    public static EOService eoService;
    public static MCommonService mCommonService;

}
