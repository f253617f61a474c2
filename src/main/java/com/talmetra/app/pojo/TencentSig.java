/*
 * Lombok generates getToken and setToken.
 */
package com.talmetra.app.pojo;

import lombok.Data;

/**
 * 腾讯云 IM 的用户签名（UserSig），登录 TUIKit 时用
 */
@Data
public class TencentSig {
    private String token;
}
