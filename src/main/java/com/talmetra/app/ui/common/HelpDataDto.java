/*
 * Holds the parsed help JSON: the object under data carries the list of help categories in
 * helplist.
 */
package com.talmetra.app.ui.common;

import java.util.List;

import lombok.Data;
import lombok.ToString;

@Data
@ToString
public class HelpDataDto {
    public DataBean data;

    public static class DataBean {
        public List<HelpDto> helplist;
    }
}
