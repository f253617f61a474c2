/*
 * Holds one country entry's name and province; Lombok @Data skips generating the accessors already
 * written here, and equality ignores BaseBean's fields because callSuper is false.
 */
package com.talmetra.app.ui.mall.bean;

import com.talmetra.app.ui.third.citySelect.bean.BaseBean;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = false)
public class CountryBean extends BaseBean {
    private String name;
    private String province;

    public void setName(String name) {
        this.name = name;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getName() {
        return name;
    }

    public String getProvince() {
        return province;
    }
}
