/*
 * Wraps a response whose nested data object carries the country list; the nested holder has no
 * Lombok annotations, so its list is reached through the public field.
 */
package com.talmetra.app.ui.mall.bean;

import com.talmetra.app.ui.third.citySelect.bean.BaseBean;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = false)
public class CountryDataBean extends BaseBean {

    public DataBean data;

    public void setData(DataBean data) {
        this.data = data;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        public List<CountryBean> country;
    }
}
