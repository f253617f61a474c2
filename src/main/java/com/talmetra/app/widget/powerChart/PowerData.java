/*
 * Holds one PowerView data set: a value per vertex and a colour, which PowerView also uses to
 * decide which earlier set a new one replaces.
 */
package com.talmetra.app.widget.powerChart;

import java.util.List;

/**
 * 雷达图上的一组数据：每个顶点一个值，以及这组数据的颜色
 */
public class PowerData {

    private final List<Float> values;
    private int color = 0x80FF0000;

    public PowerData(List<Float> values) {
        this.values = values;
    }

    public void setColor(int color) {
        this.color = color;
    }

    List<Float> getValues() {
        return values;
    }

    int getColor() {
        return color;
    }
}
