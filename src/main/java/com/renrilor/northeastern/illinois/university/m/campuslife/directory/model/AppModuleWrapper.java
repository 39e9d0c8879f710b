/*
 * Wraps the configuration of one numbered app module. The constructor looks up the module's node
 * by name plus index. getNode then picks the newest supported version under that node and caches
 * it.
 */
package com.renrilor.northeastern.illinois.university.m.campuslife.directory.model;

import com.school.model.ConfigNode;
import com.school.model.DataNode;

public class AppModuleWrapper {

    private ConfigNode rootNode;
    private ConfigNode cachedNode;

    /**
     * Defaults to 1, but the only constructor always overwrites it.
     */
    private int moduleIndex = 1;

    public static String[] supportedVersions = new String[] {"1.0"};
    public static String moduleName = "AppModule";
    public static String rootVcName = "AppRootVC";
    public static String appName = "App";

    public AppModuleWrapper(DataNode node, int index) {
        moduleIndex = index;
        // For index 2 the node looked up is "AppModule2"; a null node leaves rootNode null, so
        // getNode returns null.
        rootNode = (node == null) ? null : ConfigNode.from(node).getNode(getModuleName());
    }

    public String[] getVersions() {
        return supportedVersions;
    }

    public String getModuleName() {
        return moduleName + moduleIndex;
    }

    public int getModuleIndex() {
        return moduleIndex;
    }

    /**
     * Scans supportedVersions from last to first, so the latest listed version present under
     * "versions" wins. If none is present the result is null, and when there is no "versions" node
     * the root node itself is used.
     */
    private ConfigNode resolveNode() {
        ConfigNode resolvedNode = null;
        if (rootNode != null) {
            String[] versions = getVersions();
            ConfigNode versionsNode = rootNode.getNode("versions");
            if (versionsNode != null) {
                for (int idx = (versions.length - 1); idx >= 0; idx--) {
                    ConfigNode versionNode = versionsNode.getNode(versions[idx]);
                    if (versionNode != null) {
                        resolvedNode = versionNode;
                        break;
                    }
                }
            } else {
                resolvedNode = rootNode;
            }
        }
        return resolvedNode;
    }

    public ConfigNode getNode() {
        // A null result is not cached, so resolution is tried again on every call until it returns
        // a node.
        if (cachedNode == null) {
            cachedNode = resolveNode();
        }
        return cachedNode;
    }
}
