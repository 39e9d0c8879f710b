/*
 * Reads the orientation module's configuration. The constructor finds the "OrientationModule"
 * node, and resolveNode picks the newest supported version under it. buildOrientationInfo flattens
 * that node into a DataObject holding URLs plus lists of tracks, questions and module entries.
 * getNode caches the resolved node, but buildOrientationInfo resolves it afresh on each call
 * instead of using that cache.
 */
package com.renrilor.northeastern.illinois.university.m.campuslife.directory.model;

import com.school.model.ConfigNode;
import com.school.model.DataNode;
import com.school.model.DataObject;
import com.net.http.util.HttpUtil;
import com.net.http.util.ObjectList;

import java.util.Hashtable;

public class OrientationModuleWrapper {

    private ConfigNode rootNode;
    private ConfigNode cachedNode;

    private int index = 1;

    public static String[] supportedVersions = new String[] {"1.0"};
    public static String moduleName = "OrientationModule";
    public static String rootVcName = "OrientationRootVC";
    public static String name = "Orientation";

    public OrientationModuleWrapper(DataNode node) {
        // Unlike AppModuleWrapper, the lookup name carries no index and is just the static
        // moduleName.
        rootNode = (node == null) ? null : ConfigNode.from(node).getNode(getModuleName());

    }

    /**
     * Checks supportedVersions from last to first under "versions" and returns the first version
     * node present. Returns null if none is present, and the root node itself when there is no
     * "versions" node.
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

    public String[] getVersions() {
        return supportedVersions;
    }

    public String getModuleName() {
        return moduleName;
    }

    public ConfigNode getNode() {
        // Null results are not cached, so each call tries again until a node is found.
        if (cachedNode == null) {
            cachedNode = resolveNode();
        }
        return cachedNode;
    }

    // Orientation module specific data
    public DataObject buildOrientationInfo() {

        DataObject data = new DataObject((Hashtable) null);

        ConfigNode orienationModule = resolveNode();
        if (orienationModule != null) {
            data.setString("url", orienationModule.getText("url"));
            data.setString("mobileready", orienationModule.getText("mobileready"));
            data.setString("mobileReadyHeader", orienationModule.getText("mobileReadyHeader"));
            data.setString("mobileReadyNavigation", orienationModule.getText("mobileReadyNavigation"));
            data.setString("imageurl", orienationModule.getText("imageurl"));
            data.setString("tracksUrl", orienationModule.getText("tracksUrl"));

            ConfigNode tracks[] = orienationModule.getNodes("tracksTable");
            if (tracks != null && tracks.length > 0) {
                ObjectList tracksData = new ObjectList();
                // Each track keeps only trackName, trackId and trackColor; other child elements
                // are dropped.
                for (ConfigNode track : tracks) {
                    DataObject trackInfo = new DataObject((Hashtable) null);
                    trackInfo.setString("trackName", track.getText("trackName"));
                    trackInfo.setString("trackId", track.getText("trackId"));
                    trackInfo.setString("trackColor", track.getText("trackColor"));
                    tracksData.append(trackInfo);
                }
                data.setList("tracksTable", tracksData);
            }

            // Resolves the module node again here and for moduleTable, instead of reusing
            // orienationModule from above.
            ConfigNode questions[] = resolveNode().getNodes("questionTable");
            if (questions != null && questions.length > 0) {
                ObjectList questionsData = new ObjectList();
                for (ConfigNode question : questions) {
                    DataObject questionInfo = new DataObject((Hashtable) null);
                    questionInfo.setString("questionText", question.getText("questionText"));
                    questionsData.append(questionInfo);
                }

                data.setList("questionTable", questionsData);
            }

            ConfigNode modules[] = resolveNode().getNodes("moduleTable");
            if (modules != null && modules.length > 0) {
                ObjectList modulesData = new ObjectList();
                for (ConfigNode module : modules) {
                    DataObject moduleInfo = new DataObject((Hashtable) null);
                    // moduleType is set before the blank check, but a blank type skips the whole
                    // entry, so that entry never reaches modulesData.
                    String moduleType = module.getText("moduleType");
                    moduleInfo.setString("moduleType", moduleType);
                    if (HttpUtil.isBlank(moduleType)) {
                        //skip everything
                        continue;
                    } else {
                        moduleInfo.setString("moduleTitle", module.getText("moduleTitle"));
                        // The optional URLs and existingModuleKey are added only when non-blank,
                        // so readers must treat these keys as possibly absent.
                        String webUrl = module.getText("webUrl");
                        if (!HttpUtil.isBlank(webUrl)) {
                            moduleInfo.setString("webUrl", webUrl);
                        }

                        String imageUrl = module.getText("imageUrl");
                        if (!HttpUtil.isBlank(imageUrl)) {
                            moduleInfo.setString("imageUrl", imageUrl);
                        }

                        String vcfUrl = module.getText("vcfUrl");
                        if (!HttpUtil.isBlank(vcfUrl)) {
                            moduleInfo.setString("vcfUrl", vcfUrl);
                        }

                        String existingModuleKey = module.getText("existingModuleKey");
                        if (!HttpUtil.isBlank(existingModuleKey)) {
                            moduleInfo.setString("existingModuleKey", existingModuleKey);
                        }

                        if (!HttpUtil.isBlank(moduleType)) {
                            // Only modules of type "rss", in any letter case, get an rssUrl list:
                            // type "RSS" with two rssUrl nodes yields a list of two objects, each
                            // holding one "url".
                            if (moduleType.equalsIgnoreCase("rss")) {
                                ConfigNode[] rssUrlNodes = module.getNodes("rssUrl");
                                if (rssUrlNodes != null && rssUrlNodes.length > 0) {
                                    ObjectList rssUrls = new ObjectList();
                                    for (ConfigNode rssUrlNode : rssUrlNodes) {
                                        DataObject rssUrlObj = new DataObject((Hashtable) null);
                                        rssUrlObj.setString("url", rssUrlNode.getText("url"));
                                        rssUrls.append(rssUrlObj);
                                    }
                                    moduleInfo.setList("rssUrl", rssUrls);
                                }
                            }
                        }
                        modulesData.append(moduleInfo);
                    }


                }
                // Set even when every module had a blank type, in which case the list is empty.
                data.setList("moduleTable", modulesData);
            }

        }

        return data;

    }
}
