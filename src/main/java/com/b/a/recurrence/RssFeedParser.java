/*
 * Turns an RSS or Atom XML stream into JSON text and wraps it as an Entries node. parse sets up
 * the JSON builder and its bookkeeping, then runs a namespace-aware SAX parse with this object as
 * the handler. startDocument opens the root object, the first item or entry opens an "entries"
 * array, each item becomes an object, and endDocument closes them. Text collected by characters is
 * written at endElement under the element name, plus under prefix:name when its namespace has a
 * prefix. Links read before the first entry serve as a base for relative links inside entries.
 */
package com.b.a.recurrence;

import com.norsarix.loader.Constants;
import com.school.core.common.Logger;
import com.school.model.DataNode;
import com.school.model.DataObject;
import com.school.model.Entries;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class RssFeedParser extends DefaultHandler implements PropertyFactory {

    private static String rssTag     = "rss";
    private static String feedTag    = "feed";
    private static String itemTag    = "item";
    private static String entryTag   = "entry";
    private static String channelTag = "channel";
    private static String enclosureTag = "enclosure";
    private static String linkTag      = "link";

    /**
     * Becomes true at the first item or entry; it decides whether the array must be closed and how
     * links and repeated names are handled.
     */
    private boolean entriesStarted;
    /**
     * Cleared at every startElement but not at endElement, so a parent element's end sees the text
     * gathered since the most recent start.
     */
    private StringBuffer textBuffer;
    /**
     * A url attribute found on a generic element; it is used as that element's text when the
     * element has none.
     */
    private String itemUrl;
    /**
     * Holds the current item's links; it is reset at each item start.
     */
    private JSONArray linksArray;
    private JSONStringer builder;
    /**
     * Names already written in the current item; only the first occurrence of each is kept.
     */
    private List seenNames;
    /**
     * Maps a namespace URI to its prefix, filled by startPrefixMapping.
     */
    private Hashtable namespaces;
    /**
     * The last link seen before the entries; it is used as the prefix for relative links inside
     * them.
     */
    private String lastLink;

    /**
     * Parse errors are printed and swallowed, so parse still wraps whatever the builder holds.
     */
    private void parseStream(InputStream in){
        SAXParserFactory factory = SAXParserFactory.newInstance();
        SAXParser parser;
        try {
            factory.setFeature("http://xml.org/sax/features/namespaces", true);
            factory.setValidating(false);
            parser = factory.newSAXParser();
            parser.parse(in, this);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        }
    }

    public DataNode parse(InputStream in){
        Entries rssNode = null;
        if (in != null) {
            namespaces = new Hashtable();
            builder = new JSONStringer();
            seenNames = new ArrayList();
            parseStream(in);
            // JSONStringer produces text only once the root object is closed, so a parse that
            // stopped early passes null to DataObject.
            rssNode = new Entries(new DataObject(builder.toString()));

            // Clean up
            builder = null;
            namespaces = null;
            seenNames = null;
        }
        return rssNode;
    }

    @Override
    public DataNode createProperty( String name ) {
        return null;
    }

    // Never load external entities or DTDs
    @Override
    public InputSource resolveEntity( String publicId, String systemId ) {
        return new InputSource(new StringReader(""));
    }

    /**
     * SAX can deliver one text run in several calls, so the chunks are appended.
     */
    public void characters( char[] chars, int offset, int len ) {
        textBuffer.append(chars, offset, len);
    }

    public void endDocument() {
        try {
            if ( entriesStarted) {
                // The array is closed only if an item or entry opened it.
                builder.endArray();
            }
            builder.endObject();
        } catch ( JSONException e ) {
            Logger.error(e.getMessage());
        }
    }

    public void endElement( String uri, String localName, String qName ) {
        if ( itemTag.equalsIgnoreCase(localName) ||
             entryTag.equalsIgnoreCase(localName) ) {
            try {
                builder.endObject();
            } catch ( JSONException e ) {
                Logger.error(e.getMessage());
            }
        } else {
            // An element with no text but a url attribute gets the URL as its value.
            if ( textBuffer.length() == 0 &&
                 null != itemUrl &&
                 itemUrl.length() > 0 ) {
                textBuffer.append(itemUrl);
            }
            if ( rssTag.equalsIgnoreCase(localName) ||
                 feedTag.equalsIgnoreCase(localName) ||
                 channelTag.equalsIgnoreCase(localName) ) {
                // Channel-level names are written without the seenNames check, so each occurrence
                // is written again.
                String key = (String)namespaces.get(uri);
                if ( null != key && key.length() > 0 ) {
                    String cogName = key + ":" + localName;
                    try {
                        builder.key(cogName).value(textBuffer.toString().trim());
                    } catch ( JSONException e ) {
                        Logger.error(e.getMessage());
                    }
                }
                try {
                    builder.key(localName).value(textBuffer.toString().trim());
                } catch ( JSONException e ) {
                    Logger.error(e.getMessage());
                }
            } else {
                if ( linkTag.equalsIgnoreCase(localName) ) {
                    if ( textBuffer.length() > 0 ) {
                        if ( !entriesStarted) {
                            // Text links before the entries become the base; inside the entries, a
                            // link without "://" has the base prepended with no separator.
                            lastLink = textBuffer.toString().trim();
                        } else if ( textBuffer.toString().trim().indexOf("://") < 0 &&
                                    null != lastLink) {
                            textBuffer.insert(0, lastLink);
                        }
                    }
                }
                // A prefixed key is written on every occurrence, even inside entries; an empty
                // prefix from the default namespace is skipped.
                String key = (String)namespaces.get(uri);
                if ( null != key && key.length() > 0 ) {
                    String cogName = key + ":" + localName;
                    try {
                        builder.key(cogName).value(textBuffer.toString().trim());
                    } catch ( JSONException e ) {
                        Logger.error(e.getMessage());
                    }
                }
                try {
                    // Inside an item, only the first element of each name is written as a plain
                    // key; outside the items, every occurrence is written.
                    if ( entriesStarted) {
                        if ( !seenNames.contains(localName)) {
                            builder.key(localName).value(textBuffer.toString().trim());
                            seenNames.add(localName);
                        }
                    } else {
                        builder.key(localName).value(textBuffer.toString().trim());
                    }
                } catch ( JSONException e ) {
                    Logger.error(e.getMessage());
                }
            }
        }
    }

    public void startDocument() {
        textBuffer = new StringBuffer();
        try {
            builder.object();
        } catch ( JSONException e ) {
            Logger.error(e.getMessage());
        }
    }

    public void startElement( String uri, String localName, String qName, Attributes attrs ) {
        textBuffer.setLength(0);
        itemUrl = null;
        if ( itemTag.equalsIgnoreCase(localName) ||
             entryTag.equalsIgnoreCase(localName) ) {
            try {
                if ( !entriesStarted) {
                    // The "entries" array is opened once, on the first item or entry.
                    builder.key ( "entries" ).array();
                    entriesStarted = true;
                }
                builder.object();
                // Duplicate tracking starts fresh for each item.
                seenNames.clear();
            } catch ( JSONException e ) {
                Logger.error(e.getMessage());
            }
            linksArray = null;
        } else if ( enclosureTag.equalsIgnoreCase(localName) ) {
            int max = attrs.getLength();
            for ( int i = 0; i < max; i++ ) {
                String value = attrs.getValue(i);
                if ( "url".equalsIgnoreCase(attrs.getLocalName(i))) {
                    if ( null != value ) {
                        try {
                            builder.key("enclosureUrl").value(value);
                        } catch ( JSONException e ) {
                            Logger.error(e.getMessage());
                        }
                    }
                } else if ( Constants.typeAttribute.equalsIgnoreCase(attrs.getLocalName(i))) {
                    if ( null != value ) {
                        try {
                            builder.key("enclosureType").value(value);
                        } catch ( JSONException e ) {
                            Logger.error(e.getMessage());
                        }
                    }
                }
            }
        } else if ( linkTag.equalsIgnoreCase(localName) ) {
            int max = attrs.getLength();
            String url = null, rel = null, type = null;
            for ( int i = 0; i < max; i++ ) {
                if ( "href".equalsIgnoreCase(attrs.getLocalName(i))) {
                    url = attrs.getValue(i);
                } else if ( "rel".equalsIgnoreCase(attrs.getLocalName(i))) {
                    rel = attrs.getValue(i);
                } else if ( Constants.typeAttribute.equalsIgnoreCase(attrs.getLocalName(i))) {
                    type = attrs.getValue(i);
                }
            }
            // Links with rel "self" are ignored; other href links follow the same base and
            // relative rules as text links.
            if ( null != url && ! "self".equalsIgnoreCase(rel)) {
                if ( !entriesStarted) {
                    lastLink = url;
                } else if ( url.indexOf("://") < 0 &&
                            null != lastLink) {
                    url = lastLink + url;
                }
                try {
                    // Each link writes the "link" key and rewrites "links" with the growing array;
                    // a missing rel or type appears as the text "null" because the JSON is built
                    // by concatenation.
                    builder.key(linkTag).value(url);
                    if (null == linksArray) {
                        linksArray = new JSONArray();
                    }
                    linksArray.put(new JSONObject("{\"link\":\"" + url + "\",\"rel\":\"" + rel + "\",\"type\":\"" + type + "\"}"));
                    builder.key("links").value(linksArray);
                } catch ( JSONException e ) {
                    Logger.error(e.getMessage());
                }
            }
        } else {
            int max = attrs.getLength();
            for ( int i = 0; i < max; i++ ) {
                String value = attrs.getValue(i);
                if ( "url".equalsIgnoreCase(attrs.getLocalName(i))) {
                    if ( null != value ) {
                        itemUrl = value;
                    }
                }
            }
        }
    }

    public void startPrefixMapping(String prefix, String uri) {
        // Stored as URI to prefix so that endElement can look up the prefix from the element's
        // URI.
        namespaces.put(uri, prefix);
    }

}
