package com.school.model;

import com.net.http.util.HttpUtil;
import com.net.http.util.ObjectList;
import com.norsarix.loader.Constants;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * One vCard entry (a building, campus, dining hall or important number): each line's name with its
 * parameters (FN, N, ADR;TYPE=WORK, GEO, TEL;TYPE=CELL, X-D-BLDG-ID...) maps to its value.
 */
public class DiningHall extends DataObject implements Comparable<DiningHall> {

    public DiningHall() {
        super(new Hashtable());
    }

    public DiningHall(Hashtable table) {
        super(table);
    }

    /**
     * An entry saved with serialize().
     */
    public DiningHall(String json) {
        super(json);
    }

    /**
     * Sets of entries made without a comparator (new TreeSet(list)) order them by name, ignoring case.
     */
    public int compareTo(DiningHall other) {
        return new com.renrilor.northeastern.illinois.university.mobile.campuslife.NameComparator().compare(this, other);
    }

    public String getValue(String key) {
        return getString(key);
    }

    public void setProperty(String key, String value) {
        setString(key, value);
    }

    public Hashtable getProperties() {
        return getData();
    }

    public String getExtra(String key) {
        return getString(key);
    }

    public String getName() {
        return getString("FN");
    }

    public String getFormattedName() {
        return getName();
    }

    public String getDisplayName() {
        return getName();
    }

    public String getCampusName() {
        return getName();
    }

    /**
     * The N line: family;given;additional;prefix;suffix.
     */
    public String getStructuredName() {
        return getString("N");
    }

    public String getTitle() {
        return getString("TITLE");
    }

    public String getType() {
        return getString("ORG");
    }

    public String getNote() {
        return getString("NOTE");
    }

    public String getId() {
        return getString("X-D-BLDG-ID");
    }

    public String getAlternateName() {
        return getString("X-D-BLDG-NAME");
    }

    public String getAlternateTitle() {
        return getAlternateName();
    }

    public String getCategoryName() {
        return getString("X-D-CATEGORY-NAME");
    }

    public String getCategories() {
        return getString("CATEGORIES");
    }

    public String getCategory() {
        return getCategories();
    }

    /**
     * The GEO line, "latitude;longitude".
     */
    public String getCoordinates() {
        return getString("GEO");
    }

    public String getGeo() {
        return getCoordinates();
    }

    /**
     * An entry without a name stands in for one not loaded yet.
     */
    public boolean isPlaceholder() {
        return getName() == null;
    }

    public boolean isAvailable() {
        return !isPlaceholder();
    }

    public String getRawData() {
        return serialize();
    }

    public String getSerialized() {
        return serialize();
    }

    // the value of TYPE= in "NAME;TYPE=WORK;PREF", or null
    private static String typeOf(String key) {
        String upper = key.toUpperCase();
        int pos = upper.indexOf("TYPE=");
        if (pos < 0) return null;
        String type = key.substring(pos + 5);
        int end = type.indexOf(';');
        return (end >= 0 ? type.substring(0, end) : type).toLowerCase();
    }

    // one {type, value} table per line whose name starts with prefix
    private ObjectList itemsOf(String prefix) {
        ObjectList items = new ObjectList();
        for (Enumeration keys = getData().keys(); keys.hasMoreElements(); ) {
            String key = (String) keys.nextElement();
            if (key.toUpperCase().startsWith(prefix) && getString(key).length() > 0) {
                Hashtable item = new Hashtable();
                item.put(Constants.VALUE, getString(key));
                String type = typeOf(key);
                if (type != null) item.put(Constants.TYPE, type);
                items.append(item);
            }
        }
        return items;
    }

    public PhoneNumbers getPhoneNumbers() {
        PhoneNumbers numbers = new PhoneNumbers();
        numbers.setList(PhoneNumbers.PHONE_NUMBERS, itemsOf("TEL"));
        return numbers;
    }

    public PhoneNumbers getContactInfo() {
        return getPhoneNumbers();
    }

    public ItemList getEmailList() {
        ItemList emails = new ItemList();
        emails.setList(ItemList.itemsKey, itemsOf("EMAIL"));
        return emails;
    }

    public ItemList getEmailAddresses() {
        return getEmailList();
    }

    private AddressList addressList;

    /**
     * One address per ADR line (post box;extended;street;locality;region;postal code;country), null without one.
     * Read once, so that a field a screen sets on an address is there for the vCard it builds later.
     */
    public AddressList getAddressList() {
        if (addressList != null) return addressList;
        ObjectList addresses = new ObjectList();
        for (Enumeration keys = getData().keys(); keys.hasMoreElements(); ) {
            String key = (String) keys.nextElement();
            if (key.toUpperCase().startsWith("ADR")) {
                String[] parts = HttpUtil.split(getString(key), ';');
                String[] names = {"pobox", "extended", "streetAddress", "locality", "region", "postalCode", "country"};
                Hashtable address = new Hashtable();
                for (int i = 0; i < names.length && i < parts.length; i++) {
                    if (!HttpUtil.isBlank(parts[i])) address.put(names[i], parts[i].replace("\\n", "\n").trim());
                }
                String type = typeOf(key);
                if (type != null) address.put(Constants.TYPE, type);
                addresses.append(address);
            }
        }
        if (addresses.size() == 0) return null;
        addressList = new AddressList();
        addressList.setList(AddressList.addressesKey, addresses);
        return addressList;
    }

    /**
     * The first address as one text, or null.
     */
    public String getAddressText() {
        PostalAddress[] addresses = getAddressList() == null ? new PostalAddress[0] : getAddressList().getAddresses();
        return addresses.length > 0 ? addresses[0].getFormatted() : null;
    }
}
