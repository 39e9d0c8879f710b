/*
 * Tab colorizer that returns one fixed indicator colour, given at construction, for every tab
 * position.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import com.renrilor.northeastern.illinois.university.m.campuslife.widgets.TabColorizer;

class ConstantValueProvider implements TabColorizer {

    final BuildingScreenNew screen;

    final int value;

    ConstantValueProvider(BuildingScreenNew buildingScreen, int value) {
        screen = buildingScreen;
        this.value = value;
    }

    @Override
    public int getIndicatorColor(int position) {
        // The position is ignored, e.g. tabs 0 and 5 both get value.
        return value;
    }

}
