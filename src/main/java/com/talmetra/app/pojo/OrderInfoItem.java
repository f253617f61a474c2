/*
 * A title and value text pair, as listed in OrderPrice.price_list.
 */
package com.talmetra.app.pojo;

import lombok.Data;

@Data
public class OrderInfoItem {
    private String title;
    private String value;
}
