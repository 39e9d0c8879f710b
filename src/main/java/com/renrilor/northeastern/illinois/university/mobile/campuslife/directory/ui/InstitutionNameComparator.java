/*
 * Comparator that orders institution keys by the full name stored in their config nodes, ignoring
 * case. The keys are looked up in the screen's config on every comparison.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import com.school.model.ConfigNode;

import java.util.Comparator;

class InstitutionNameComparator implements Comparator {

    final InstitutionsScreen screen;

    InstitutionNameComparator(InstitutionsScreen screen) {
        this.screen = screen;
    }

    public int compareNames(String a, String b) {

        // Each key must have a node in the config, since the node is read without a check.
        ConfigNode a1 = screen.config.getNode(a);

        ConfigNode b1 = screen.config.getNode(b);

        String aName = a1.getString("fullName");

        String bName = b1.getString("fullName");

        // unnamed nodes sort by a placeholder name

        aName = aName == null ? "0000" : aName;
        // The placeholder "0000" sorts before names that start with a letter, e.g. "0000" comes
        // before "Alpha".
        bName = bName == null ? "0000" : bName;

        return aName.compareToIgnoreCase(bName);
    }

    @Override
    public int compare(Object a, Object b) {
        return compareNames((String) a, (String) b);
    }
}
