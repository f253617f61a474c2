package com.talmetra.app.ui.third.citySelect.bean;

import java.io.Serializable;

/**
 * 解析用数据类的公共父类
 */
public class BaseBean implements Serializable {
}
