package com.talmetra.app.pojo;

import lombok.Data;

/**
 * 等级信息
 */
@Data
public class Level {

    private int level;          // 当前等级
    private String level_ico;   // 图标
    private int level_upgrade;  // 升级所需
    private int level_percentage;  // 升级百分比


}
