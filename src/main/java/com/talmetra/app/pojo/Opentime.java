/*
 * Named entry with a list of time strings and two Integer flags; @Data supplies accessors.
 */
package com.talmetra.app.pojo;

import java.util.List;

import lombok.Data;

@Data
public class Opentime {
    private String name;
    private List<String> time;
    private Integer is_today;
    private Integer open_status;
}
