/*
 * Plain holder for one styled span of text.
 */
package com.talmetra.app.module;

/**
 * A coloured range [start, end) of a text; fontSize in sp, 0 keeps the text's size.
 */
public class ColorInfo {
    public int color;
    public int start;
    public int end;
    public int fontSize;

    public ColorInfo() {
    }
}
