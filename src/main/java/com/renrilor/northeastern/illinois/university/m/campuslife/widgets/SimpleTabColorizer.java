package com.renrilor.northeastern.illinois.university.m.campuslife.widgets;

/**
 * Default tab colorizer. Used if none is supplied
 */
class SimpleTabColorizer implements TabColorizer {

    private int[] colors;

    @Override
    public final int getIndicatorColor(int position) {
        // Colors repeat in a cycle. The array must be set and non-empty before this is called.
        return colors[position % colors.length];
    }

    void setColors(int... colors) {
        this.colors = colors;
    }
}
