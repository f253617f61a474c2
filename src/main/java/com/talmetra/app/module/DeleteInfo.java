/*
 * Carries only the id of the deleted post; it is null until setId is called.
 */
package com.talmetra.app.module;

/**
 * EventBus event: the feed post with this id was deleted.
 */
public class DeleteInfo {

    private String id;

    public DeleteInfo() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
