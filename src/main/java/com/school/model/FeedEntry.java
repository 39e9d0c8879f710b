/*
 * Reads one feed item from its table. Two alternative key names are tried for each field, so dates
 * and text come from whichever naming the data uses. Both dates are parsed by Logger.parseDate,
 * cached on first use, and clamped to 0 below Constants.MIN_DATE. getBestDate and
 * getBestDescription pick the first available of these values.
 */
package com.school.model;

import com.norsarix.loader.Constants;
import com.school.core.common.Logger;

import java.util.Hashtable;

public class FeedEntry extends DataObject {
    /**
     * A value of -1 means not yet computed. The caches are never reset, so later writes to the
     * date keys are not reflected.
     */
    private long updatedCache = -1;
    private long publishedCache = -1;

    public FeedEntry(Hashtable table) {
        super(table);
    }

    public long getPublishedDate() {
        if (publishedCache < 0) {
            String pubDate = getString("published");
            // "published" takes priority; "pubDate" is read only when "published" is absent.
            publishedCache = (pubDate == null) ? Logger.parseDate(getString("pubDate")) : Logger.parseDate(pubDate);
        }
        if (publishedCache < Constants.MIN_DATE) {
            // Once the cache is 0 or more it is not recomputed, so a clamped date stays 0 on every
            // later call.
            publishedCache = 0;
        }
        return publishedCache;
    }

    public String getDescription() {
        String description = getString("description");
        // Falls back to "content" only when "description" is absent.
        return (description == null) ? getString("content") : description;
    }

    public String getEnclosureUrl() {
        return getString("enclosureUrl");
    }

    public String getEnclosureType() {
        return getString("enclosureType");
    }

    public long getUpdatedDate() {
        if (updatedCache < 0) {
            String updated = getString("updated");
            // "updated" takes priority over "lastBuildDate", and the result is cached and clamped
            // the same way as the published date.
            updatedCache = (updated == null) ? Logger.parseDate(getString("lastBuildDate")) : Logger.parseDate(updated);
        }
        if (updatedCache < Constants.MIN_DATE) {
            updatedCache = 0;
        }
        return updatedCache;
    }

    public long getBestDate() {
        long date = getUpdatedDate();
        // The updated date wins; the published date is used when the updated date is missing or
        // was clamped to 0.
        return (date == 0) ? getPublishedDate() : date;
    }

    public String getBestDescription() {
        String description = getTitle();
        // The title comes first, then the description, which itself falls back to content.
        return (description == null) ? getDescription() : description;
    }

    public String getLink() {
        return getString("link");
    }

    public String getTitle() {
        return getString(Constants.TITLE);
    }

    public String getName() {
        return getTitle();
    }

    public long getTimestamp() {
        return getBestDate();
    }

    public String getContent() {
        return getBestDescription();
    }

    public String getExtra(String key) {
        return getString(key);
    }

    public String getAttributeText(String key) {
        return getString(key);
    }

    public String getShareText() {
        return getTitle();
    }
}
