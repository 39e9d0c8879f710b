/*
 * Typed view over a DataObject describing one app module, with getters and setters for its
 * string-encoded fields and for its table of per-feed on/off flags. wrap and copyOf build a new
 * entry from a fixed set of module fields. The static lookups search AppState.moduleEntries for a
 * module whose name or key matches, ignoring case.
 */
package com.renrilor.northeastern.illinois.university.m.campuslife.directory.model;

import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;
import com.school.model.DataNode;
import com.school.model.DataObject;
import com.net.http.util.HttpUtil;

import java.util.Enumeration;
import java.util.Hashtable;

public class ModuleEntry extends DataObject {

    public ModuleEntry(DataObject data) {
        super(data);
    }

    /**
     * Copies fourteen module keys into a fresh DataObject; any other key, notifCount included, is
     * not carried over.
     */
    private static DataObject copyModuleFields(DataObject data) {
        DataObject copy = new DataObject((Hashtable) null);
        copy.setString("title", data.getString("title"));
        copy.setString("key", data.getString("key"));
        copy.setString("isImageDownloaded", data.getString("isImageDownloaded"));
        copy.setString("position", data.getString("position"));
        copy.setString("isVisible", data.getString("isVisible"));
        copy.setString("isMobReadyStateEnabled", data.getString("isMobReadyStateEnabled"));
        copy.setString("category", data.getString("category"));
        copy.setString("hasChanged", data.getString("hasChanged"));
        copy.setTable("feeds", (Hashtable) data.parseTable("feeds"));
        copy.setString("url", data.getString("url"));
        copy.setString("private", data.getString("private"));
        copy.setString("drawableId", data.getString("drawableId"));
        copy.setString("moduleKey", data.getString("moduleKey"));
        copy.setString("moduleName", data.getString("moduleName"));
        return copy;
    }

    public static ModuleEntry wrap(DataNode node) {
        // Returns null for any node that is not a DataObject, null included.
        return (node instanceof DataObject) ? new ModuleEntry(copyModuleFields((DataObject) node)) : null;
    }

    /**
     * Finds the first module in AppState.moduleEntries whose name or key equals the argument, ignoring
     * case; entries with a blank name or key are skipped. Returns false when nothing matches, when
     * the match is hidden, or when the scan throws.
     */
    public static boolean isVisibleByKeyOrName(String skeyOrName){
    	ModuleEntry module = null;
        Enumeration e  = null;
        
        try{
        	e = AppState.moduleEntries.elements();
        	while(e.hasMoreElements()){
        		// Each element is cast to ModuleEntry; any other type throws ClassCastException,
        		// which the catch below turns into false.
        		ModuleEntry moduleItem = (ModuleEntry)e.nextElement();
        		if(!HttpUtil.isBlank(moduleItem.getModuleName()) && !HttpUtil.isBlank(moduleItem.getModuleKey())){
        			if(moduleItem.getModuleName().equalsIgnoreCase(skeyOrName) 
        			|| moduleItem.getModuleKey().equalsIgnoreCase(skeyOrName)){
        				module = moduleItem;
        				break;
        			}
        		}
        	}
        	
        	if(module != null && module.isVisible()){
        		return true;
        	}else return false;
        	
        }catch(Exception exc){
        	exc.printStackTrace();
        }
        
        return false;
    }
    
    /**
     * Uses the same match rule as isVisibleByKeyOrName but returns the first match whatever its
     * visibility. Returns null when nothing matches or when the scan throws.
     */
    public static ModuleEntry findByKeyOrName(String skeyOrName){
    	
    	Enumeration e = null;
        
        try{
        	e = AppState.moduleEntries.elements();
        	while(e.hasMoreElements()){
        		ModuleEntry moduleItem = (ModuleEntry)e.nextElement();
        		if(!HttpUtil.isBlank(moduleItem.getModuleName()) && !HttpUtil.isBlank(moduleItem.getModuleKey())){
        			if(moduleItem.getModuleName().equalsIgnoreCase(skeyOrName) 
        			|| moduleItem.getModuleKey().equalsIgnoreCase(skeyOrName)){
        				return moduleItem;
        			}
        		}
        	}
        	
        	return null;
        }catch(Exception exc){
        	exc.printStackTrace();
        }
        
        return null;
    }
    
    public String getTitle() {
        return getString("title");
    }

    public int getPosition() {
        return getInt("position");
    }

    public String getKey() {
        return getString("key");
    }

    public String getModuleKey() {
        return getString("moduleKey");
    }
    
    public String getModuleName() {
        return getString("moduleName");
    }

    public String getUrl() {
        return getString("url");
    }

    public boolean isVisible() {
        return getBoolean("isVisible");
    }

    public boolean isMobReadyStateEnabled() {
        return getBoolean("isMobReadyStateEnabled");
    }

    public boolean isImageDownloaded() {
        return getBoolean("isImageDownloaded");
    }

    public String getPrivate() {
        return getString("private");
    }

    public Hashtable getFeeds() {
        // When no table is stored, a new empty one is returned without being saved, so entries put
        // into it are lost; setFeedEnabled is the way to add flags.
        Hashtable feedsMap = getTable("feeds");
        if (feedsMap == null) {
            feedsMap = new Hashtable();
        }
        return feedsMap;
    }

    public String getCategory() {
        return getString("category");
    }

    public int getDrawableId() {
    	return getInt("drawableId");
    }
    /**
     * True only when a table exists, is non-empty and every value is exactly "true"; unlike
     * isFeedEnabled, "TRUE" counts as disabled here. Every value must be a String or the cast
     * throws.
     */
    public boolean hasAllFeedsEnabled() {
        Hashtable feedsMap = getTable("feeds");
        if (feedsMap == null || feedsMap.isEmpty()) {
            return false;
        }
        Enumeration ve = feedsMap.elements();
        while (ve.hasMoreElements()) {
            String value = (String) ve.nextElement();
            if (!value.equals("true")) {
                return false;
            }
        }
        return true;
    }

    public boolean hasChanged() {
        return getBoolean("hasChanged");
    }

    public void setChanged(boolean changed) {
        // Uses setBoolean, while setVisible and setImageDownloaded store "true"/"false" strings;
        // all of these are read back through getBoolean.
        setBoolean("hasChanged", changed);
    }

    public void setImageDownloaded(boolean isDownloaded) {
        setString("isImageDownloaded", String.valueOf(isDownloaded));
    }

    public void setVisible(boolean isVisible) {
        setString("isVisible", String.valueOf(isVisible));
    }

    /**
     * Stores the flag as "true" or "false", creating and saving the table when it is missing, and
     * marks the entry changed in both cases.
     */
    public void setFeedEnabled(String feedNameKey, boolean enabled) {
        Hashtable feedsMap = getTable("feeds");
        if (feedsMap != null) {
            feedsMap.put(feedNameKey, String.valueOf(enabled));
        } else {
            feedsMap = new Hashtable();
            feedsMap.put(feedNameKey, String.valueOf(enabled));
            setTable("feeds", feedsMap);
        }
        setChanged(true);
    }
    
    /**
     * notifCount is not among the copied fields, so wrap and copyOf drop it.
     */
    public void setNotifCount(int value){
    	setInt("notifCount", value);
    }
    
    public int getNotifCount(){
    	return getInt("notifCount");
    }

    /**
     * A missing table or missing key counts as enabled; otherwise Boolean.parseBoolean decides, so
     * "TRUE" gives true and "yes" gives false.
     */
    public boolean isFeedEnabled(String sKey){
		boolean bEnabled = true;
		
    	Hashtable ecs = this.getTable("feeds");
        if(ecs != null){
        	String enabled = (String)ecs.get(sKey);
        	bEnabled = enabled == null ? true : Boolean.parseBoolean(enabled);
        	return bEnabled;
        }
		        			        		
     return bEnabled;
    }
    

    /**
     * Shorthand for isVisibleByKeyOrName.
     */
    public static boolean isVisible(String skeyOrName) { return isVisibleByKeyOrName(skeyOrName); }

    /**
     * A separate entry with the same module fields, so changing it leaves the original as it is.
     */
    public static ModuleEntry copyOf(ModuleEntry entry) {
        return new ModuleEntry(copyModuleFields(entry));
    }
}
