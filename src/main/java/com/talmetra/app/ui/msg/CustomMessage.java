package com.talmetra.app.ui.msg;

import lombok.Data;

// JSON payload of a custom IM message, parsed in CustomMessageDraw
@Data
public class CustomMessage {

    /**
     * Gson fills these fields by name from the JSON keys, so renaming a field leaves it unset.
     */
    public String uid;
    public String content;
    public long create_time;
    public int msg_type;
    public int sub_type;
    public int is_new;

    public String contentc;
    public String ctype;
    public String cid;
    public Args args;

    @Data
    class Args {
        public String comment_id;
    }
}
