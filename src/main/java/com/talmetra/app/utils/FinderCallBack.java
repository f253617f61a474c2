/*
 * Callback interface that delivers a text value together with a title.
 */
package com.talmetra.app.utils;

public interface FinderCallBack {
    void DataCall(String text, String title);
}
