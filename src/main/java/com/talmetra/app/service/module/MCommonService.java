/*
 * Holds absolute page addresses on one host, not relative API paths, and defines no request
 * methods. These strings never pass through Urls.URL_BASE, so pointing URL_BASE at another server
 * leaves them unchanged.
 */
package com.talmetra.app.service.module;

import com.talmetra.app.service.BaseService;

public class MCommonService extends BaseService {

    public static final class URL_MCOMMON {

        public static final String privacy = "https://www.app-host.example/m/default/common/privacy";//隐私设置
        public static final String about = "https://www.app-host.example/m/default/common/about";//关于
        public static final String upgradedesc = "https://www.app-host.example/m/default/common/upgradedesc";//升级描述
        public static final String authdesc = "https://www.app-host.example/m/default/common/authdesc";//安全认证描述
        public static final String logisticsdesc = "https://www.app-host.example/m/default/mall/logisticsdesc";//物流描述
        public static final String userAgreement = "https://www.app-host.example/m/default/common/userAgreement";//协议和条款
        public static final String privacyPolicy = "https://www.app-host.example/m/default/common/privacyPolicy";//隐私权政策

    }






}
