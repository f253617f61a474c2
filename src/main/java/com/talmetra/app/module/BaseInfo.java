/*
 * Pairs an id with a payload of any type. Identity comes from the id alone.
 */
package com.talmetra.app.module;

import java.io.Serializable;

/**
 * An id with a value (a tag, a keyword, a picker entry). Two BaseInfo are equal when their ids are
 * equal, so a freshly built one finds the selected entry in a list.
 */
public class BaseInfo<T> implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String id;
    private final T info;

    public BaseInfo(String id, T info) {
        this.id = id;
        this.info = info;
    }

    public String getId() {
        return id;
    }

    public T getInfo() {
        return info;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof BaseInfo)) {
            return false;
        }
        String other = ((BaseInfo<?>) o).id;
        // The payload and the type parameter are ignored, so ids decide equality alone: two null
        // ids are equal, and BaseInfo objects with different payload types match when their ids
        // do. hashCode follows the same rule, which keeps hash sets and maps consistent.
        return id == null ? other == null : id.equals(other);
    }

    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }
}
