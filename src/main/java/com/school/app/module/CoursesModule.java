/*
 * Courses module config over a wrapped root DataNode. It lists two versions, so ModuleBase tries
 * the 2.0 node before falling back to 1.0.
 */
package com.school.app.module;

import com.school.model.ConfigNode;
import com.school.model.DataNode;

public class CoursesModule extends ModuleBase {
    public CoursesModule(DataNode rootNode) {
        super(rootNode == null ? null : ConfigNode.wrap(rootNode));
    }

    // overrides

    protected String[] getVersions() {
        return versions;
    }

    protected String getName() {
        return moduleName;
    }

    // data members

    static public String[] versions = {"1.0", "2.0"};
    /**
     * Key of this module's child node under the root.
     */
    static public String moduleName = "CoursesModule";
    static public String rootVcName = "CoursesRootVC";
    static public String displayName = "Courses";


}
