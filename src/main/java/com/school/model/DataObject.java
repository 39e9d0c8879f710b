/*
 * Wraps a Hashtable of named values that can be turned to and from JSON text. The table holds
 * strings, nested tables and ObjectList lists. Numbers, booleans and dates are written as text and
 * parsed back on read. Subclasses add typed getters over this same table, and the constructors
 * that take a DataObject share its table rather than copying it. Conversion uses one static parser
 * and one static writer shared by every instance, each behind its own lock.
 */
package com.school.model;

import com.b.a.recurrence.JsonParser;
import com.b.a.recurrence.JsonWriter;
import com.net.http.util.ObjectList;

import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;

public class DataObject implements DataNode {
    /**
     * Used only inside parseJson, which is static synchronized and so holds the class lock while
     * parsing.
     */
    private static JsonParser parser = new JsonParser();
    private static JsonWriter writer = new JsonWriter();
    /**
     * One monitor shared by all instances, so serialize never lets two threads use the shared
     * writer at once.
     */
    private static Integer LOCK = new Integer(1230);
    /**
     * Never null: every constructor substitutes a new table for a null argument, and nothing else
     * assigns the field.
     */
    private Hashtable data;

    public DataObject(DataObject dataObject) {
        // The wrapper and the given object use the same table, so a write through either is seen
        // by both.
        this.data = (dataObject == null) ? new Hashtable() : dataObject.getData();
    }

    public DataObject(String json) {
        // A null string, or JSON whose top level is not an object, yields null from parseJson and
        // therefore an empty table.
        this(parseJson(json));
    }

    public DataObject(Hashtable table) {
        this.data = (table == null) ? new Hashtable() : table;
    }

    private synchronized static Hashtable parseJson(String json) {
        Hashtable result = null;
        if (json != null) {
            Object object = parser.parse(json);
            if (object instanceof Hashtable) result = (Hashtable) object;
        }
        return result;
    }

    public Object getValue(Object obj) {
        // A null key returns null instead of reaching Hashtable.get, which would throw
        // NullPointerException.
        return (obj == null) ? null : data.get(obj);
    }

    public Object parseTable(String key) {
        return getValue(key);
    }

    public void setInt(String name, int val) {
        if (name != null) {
            // Stored as decimal text, so setInt("n", 42) puts "42" and getInt("n") parses it back.
            data.put(name, Integer.toString(val));
        }
    }

    public void setLong(String name, long val) {
        if (name != null) {
            data.put(name, Long.toString(val));
        }
    }

    public void setChild(String name, DataObject dataObject) {
        if (name != null) {
            if (dataObject == null) {
                data.remove(name);
            } else {
                // Stores the child's table by reference, so later changes to the child show up in
                // this object.
                data.put(name, dataObject.getData());
            }
        }
    }

    public void setList(String name, ObjectList array) {
        if (name != null) {
            if (array == null) {
                data.remove(name);
            } else {
                // The list is stored by reference; a null list removes the key instead.
                data.put(name, array);
            }
        }
    }

    public void addToList(String name, Object obj) {
        if (name != null && obj != null) {
            // getList returns null when the key is missing or holds a non-list value, and in both
            // cases a fresh list replaces it.
            ObjectList array = getList(name);
            if (array == null) array = new ObjectList();
            array.append(obj);
            // Puts the list back in case it was newly created; for an existing list this re-puts
            // the same object.
            setList(name, array);
        }
    }

    public void setString(String name, String val) {
        if (name != null) {
            if (val == null) {
                data.remove(name);
            } else {
                data.put(name, val);
            }
        }
    }

    public void setDate(String name, Date date) {
        // A null date leaves any existing value in place, whereas setString with null removes the
        // key.
        if (name != null && date != null) {
            StringBuffer buf = new StringBuffer("/Date(");
            // A time of 5000 ms becomes "/Date(5000)/". There is no zone suffix, so parseDate
            // reads it back as 5000.
            buf.append(Long.toString(date.getTime())).append(")/");
            data.put(name, buf.toString());
        }
    }

    public void setTable(String name, Hashtable table) {
        if (name != null) {
            if (table == null) {
                data.remove(name);
            } else {
                data.put(name, table);
            }
        }
    }

    public void setChildren(String name, DataObject[] dataObjects) {
        if (name != null) {
            // A null array removes the key. An empty array changes nothing.
            if (dataObjects == null) {
                data.remove(name);
            } else {
                // Each child's table is appended to any list already stored under the name rather
                // than replacing it; null elements are skipped by addChild.
                for (int i = 0; i < dataObjects.length; i++)
                    addChild(name, dataObjects[i]);
            }
        }
    }

    public String getString(Object obj) {
        Object value = getValue(obj);
        // Non-string values such as nested tables or lists are returned through their toString.
        if (value != null && !(value instanceof String)) {
            value = value.toString();
        }
        return (String) value;
    }

    public String getAttribute(String key) {
        return getString(key);
    }

    public String getProperty(String key) {
        return getString(key);
    }

    public String getField(String key) {
        return getString(key);
    }

    public String get(String key) {
        return getString(key);
    }

    public String getStringProperty(String key) {
        return getString(key);
    }

    public void put(String name, String val) {
        setString(name, val);
    }

    public void setField(String name, String val) {
        setString(name, val);
    }

    public void addChild(String name, DataObject dataObject) {
        if (dataObject != null) {
            // The child's table is what gets stored, not the wrapper object.
            addToList(name, dataObject.getData());
        }
    }

    public void setBoolean(String name, boolean value) {
        if (name != null) {
            // Stores "true" or "false", which getBoolean recognises by the leading "t".
            data.put(name, new Boolean(value).toString());
        }
    }

    // Reads a "/Date(millis[+-hhmm])/" value; the zone offset is skipped when forCopy is set.
    public long parseDate(String key, boolean forCopy) {
        // Returns 0 when the key is missing, the "/Date(" marker is absent, or the parentheses are
        // empty.
        long milli = 0;
        // A non-string value under the key throws ClassCastException here.
        String value = (String) getValue(key);
        if (value != null) {
            int pos = value.indexOf("/Date(");
            if (pos >= 0) {
                pos += 6;
                int endPos = value.indexOf(')', pos);
                if (endPos > pos) {
                    String timeSpec = value.substring(pos, endPos);
                    // A sign only counts as an offset after the first character, so "-100" is read
                    // as a negative millisecond value with no offset.
                    if (timeSpec.indexOf('-') > 0 || timeSpec.indexOf('+') > 0) {
                        int multiplier = 1;
                        // If both signs appear after the first character, the '-' is taken as the
                        // separator.
                        if (timeSpec.indexOf('-') > 0) {
                            multiplier = -1;
                        }
                        int divideloc;
                        if (multiplier < 0) {
                            divideloc = timeSpec.indexOf('-');
                        } else {
                            divideloc = timeSpec.indexOf(('+'));
                        }
                        String zone = "";
                        if (forCopy == false) {
                            zone = timeSpec.substring(divideloc + 1, timeSpec.length());
                            try {
                                // For "1000+0200" the zone is "0200"; integer division by 100
                                // gives 2, so 2 × 3,600,000 = 7,200,000 ms. Minutes are dropped:
                                // "0530" adds only 5 hours.
                                milli = multiplier * 60 * 60 * 1000 * (Long.parseLong(zone) / 100);
                            } catch (NumberFormatException nfe) {
                            }
                        } else {
                            milli = 0;
                        }
                        // The offset is cut off so that only the millisecond part reaches
                        // parseLong below.
                        timeSpec = timeSpec.substring(0, divideloc);
                    }
                    // The offset, if any, is added to the millis; for "1000+0200" the result is
                    // 7,201,000. A non-numeric millisecond part throws NumberFormatException out
                    // of the method.
                    milli += Long.parseLong(timeSpec);
                }
            }
        }
        return (milli);
    }

    @Override
    public Object clone() {
        // Returns a plain DataObject built by copy, even when called on a subclass instance.
        return copy();
    }

    public int getInt(String key) {
        // Returns 0 both for a missing key and for text that does not parse as an int; getLong
        // below follows the same rule.
        int val = 0;
        String intStr = getString(key);
        if (intStr != null) {
            try {
                val = Integer.parseInt(intStr);
            } catch (NumberFormatException nfe) {
            }
        }
        return val;
    }

    public long getLong(String key) {
        long val = 0;
        String longStr = getString(key);
        if (longStr != null) {
            try {
                val = Long.parseLong(longStr);
            } catch (NumberFormatException nfe) {
            }
        }
        return val;
    }

    public boolean getBoolean(String key) {
        String strVal = (data == null) ? null : (String) data.get(key);
        // Only values starting with a lowercase "t" are true, so "True" reads as false; a stored
        // non-string value throws ClassCastException.
        return (strVal == null) ? false : strVal.startsWith("t");
    }

    public long getDate(String key) {
        // Applies any zone offset in the stored value, because forCopy is false.
        return parseDate(key, false);
    }

    public Hashtable getSubset(String substr) {
        // Returns null, not an empty table, when no key starts with the prefix. Matching values
        // are shared, not copied, and every key must be a String or the cast throws.
        Hashtable subset = null;
        Hashtable data = getData();
        Enumeration keys = data.keys();
        while (keys.hasMoreElements()) {
            String key = (String) keys.nextElement();
            if (key.startsWith(substr)) {
                if (subset == null) {
                    subset = new Hashtable();
                }
                subset.put(key, data.get(key));
            }
        }
        return subset;
    }

    public Object[] getArray(String name) {
        ObjectList list = getList(name);
        // Null when the key is missing or does not hold a list.
        return (list != null) ? list.toArray() : null;
    }

    protected Hashtable getTable(String key) {
        Object value = (data == null) ? null : data.get(key);
        // Any value that is not a table, including a list, yields null.
        if (value != null && value instanceof Hashtable) {
            return (Hashtable) value;
        }
        return null;
    }

    protected ObjectList getList(String name) {
        if (name != null) {
            Object obj = (data == null) ? null : data.get(name);
            if (obj != null && obj instanceof ObjectList) {
                return (ObjectList) obj;
            }
        }
        return null;
    }

    public String serialize() {
        synchronized (LOCK) {
            // Goes through getData, so nested tables and lists are written out along with plain
            // values.
            return writer.toJson(getData());
        }
    }

    public boolean isEmpty() {
        return (data.size() == 0);
    }

    public Hashtable getData() {
        return data;
    }

    public DataObject copy() {
        // Builds the result from the serialized text, so it is parsed into its own table instead
        // of wrapping this object's table.
        return new DataObject(new String(serialize()));
    }

    @Override
    public String toString() {
        // Calls serialize by dynamic dispatch, so a subclass that overrides serialize changes
        // toString as well.
        return serialize();
    }
}
