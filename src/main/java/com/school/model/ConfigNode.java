package com.school.model;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.util.Vector;

/**
 * One value of the downloaded config, an Apple plist: a dict (key, value pairs), an array, or a
 * plain value (string, integer, real, date, true, false). Built on the parsed XML; the plist root
 * stands for its single top-level value.
 */
public class ConfigNode implements DataNode {
    private Element element;

    public ConfigNode(Node node) {
        Element e = (Element) node;
        if (e != null && "plist".equals(e.getTagName())) {
            Element first = firstElement(e.getFirstChild());
            if (first != null) e = first;
        }
        this.element = e;
    }

    /**
     * The node itself when it is a ConfigNode, otherwise null.
     */
    public static ConfigNode wrap(DataNode node) {
        return (node instanceof ConfigNode) ? (ConfigNode) node : null;
    }

    public static ConfigNode from(DataNode node) {
        return wrap(node);
    }

    public static ConfigNode fromNode(DataNode node) {
        return wrap(node);
    }

    private static Element firstElement(Node node) {
        while (node != null && node.getNodeType() != Node.ELEMENT_NODE) node = node.getNextSibling();
        return (Element) node;
    }

    // the value element that follows <key>name</key> in this dict
    private Element valueOf(String name) {
        if (name == null || element == null || !"dict".equals(element.getTagName())) return null;
        for (Element e = firstElement(element.getFirstChild()); e != null; e = firstElement(e.getNextSibling())) {
            if ("key".equals(e.getTagName()) && name.equals(e.getTextContent().trim())) {
                return firstElement(e.getNextSibling());
            }
        }
        return null;
    }

    private static String textOf(Element e) {
        if (e == null) return null;
        String tag = e.getTagName();
        if ("true".equals(tag) || "false".equals(tag)) return tag;
        if ("dict".equals(tag) || "array".equals(tag)) return null;
        return e.getTextContent();
    }

    /**
     * The child of this dict under the key, or null.
     */
    public ConfigNode child(String name) {
        Element e = valueOf(name);
        return e == null ? null : new ConfigNode(e);
    }

    public ConfigNode getChild(String name) {
        return child(name);
    }

    public ConfigNode getNode(String name) {
        return child(name);
    }


    /**
     * The plain value under the key as text ("true"/"false" for booleans), or null when it is missing
     * or is a dict or array.
     */
    public String getString(String name) {
        return textOf(valueOf(name));
    }

    public String getAttribute(String name) {
        return getString(name);
    }

    public String getValue(String name) {
        return getString(name);
    }

    public String getProperty(String name) {
        return getString(name);
    }

    /**
     * Like getString, but a dict or array under the key gives "" rather than null, so a null result
     * means the key is missing.
     */
    public String get(String name) {
        Element e = valueOf(name);
        return e == null ? null : textOf(e) == null ? "" : textOf(e);
    }

    /**
     * The items of the array under the key, or null when the key is missing. A value other than an
     * array gives a one-item array.
     */
    public ConfigNode[] getChildren(String name) {
        Element e = valueOf(name);
        if (e == null) return null;
        if (!"array".equals(e.getTagName())) return new ConfigNode[]{new ConfigNode(e)};
        Vector items = new Vector();
        for (Element item = firstElement(e.getFirstChild()); item != null; item = firstElement(item.getNextSibling())) {
            items.addElement(new ConfigNode(item));
        }
        ConfigNode[] result = new ConfigNode[items.size()];
        items.copyInto(result);
        return result;
    }

    public ConfigNode[] getNodes(String name) {
        return getChildren(name);
    }

    public ConfigNode[] getNodeList(String name) {
        return getChildren(name);
    }

    public ConfigNode[] getChildNodes(String name) {
        return getChildren(name);
    }

    /**
     * The keys of this dict in order; empty for other values.
     */
    public String[] getKeys() {
        Vector keys = new Vector();
        if (element != null && "dict".equals(element.getTagName())) {
            for (Element e = firstElement(element.getFirstChild()); e != null; e = firstElement(e.getNextSibling())) {
                if ("key".equals(e.getTagName())) keys.addElement(e.getTextContent().trim());
            }
        }
        String[] result = new String[keys.size()];
        keys.copyInto(result);
        return result;
    }

    /**
     * This value as text, or null for a dict or array.
     */
    public String getText() {
        return textOf(element);
    }

    @Override
    public String toString() {
        String text = getText();
        return text == null ? "" : text;
    }

    public String getSetting(String name) {
        return getString(name);
    }

    public ConfigNode[] getArray(String name) {
        return getChildren(name);
    }

    public String getText(String name) {
        return getString(name);
    }
}
