package com.talmetra.app.pojo;

import lombok.Data;

/**
 * 登录 token（User.token / UserInfo.token）。其字段在客户端中没有被读取。
 */
@Data
public class Token {
}
