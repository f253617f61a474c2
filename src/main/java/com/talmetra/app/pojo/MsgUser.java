/*
 * Two string fields nested in Msg as its user; @Data supplies accessors.
 */
package com.talmetra.app.pojo;

import lombok.Data;

@Data
public class MsgUser {
    private String name;
    private String ico;
}
