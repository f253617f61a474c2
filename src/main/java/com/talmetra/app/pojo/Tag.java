/*
 * One tag; items nests further Tag objects of the same type, so a category and its children share
 * one shape.
 */
package com.talmetra.app.pojo;

import java.util.List;

import lombok.Data;

/**
 * 标签（动态标签、印象标签）。分类标签的子标签在 items 里。
 */
@Data
public class Tag {
    private String id;
    private String name;
    /**
     * 颜色，如 "#FF6600"（Color.parseColor）
     */
    private String color;
    /**
     * "1" 为热门
     */
    private String is_hot;
    /**
     * Boxed, so it is null when the reply leaves it out.
     */
    private Integer count;
    private String num;
    private List<Tag> items;
    /**
     * 分类最多可选的子标签数（数字文本，MeTagsFragment 用 Integer.parseInt 读取）
     */
    private String maxCount;
    /**
     * 是否选中（客户端状态）。The leading underscore makes Lombok name the accessors
     * is_select() / set_select(boolean).
     */
    private boolean _select;
}
