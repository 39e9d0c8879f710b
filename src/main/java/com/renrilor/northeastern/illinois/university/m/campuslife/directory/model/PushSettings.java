/*
 * Typed view over a DataObject holding one push setting's title and key, plus two independent
 * pairs of flags: active/changed and push-active/push-changed.
 */
package com.renrilor.northeastern.illinois.university.m.campuslife.directory.model;

import com.school.model.DataObject;

public class PushSettings extends DataObject {

    public PushSettings(DataObject data) {
        super(data);
    }

    public String getTitle() {
        return getString("title");
    }

    public String getKey() {
        return getString("key");
    }
    
    public boolean isActive(){
    	return getBoolean("isActive");
    }
    
    public boolean isPushActive(){
    	return getBoolean("isPushActive");
    }
    
    public boolean isChanged() {
        return getBoolean("hasChanged");
    }
    
    public boolean isPushChanged() {
        return getBoolean("hasPushChanged");
    }

    /**
     * Active flags are stored as "true"/"false" strings, and changed flags through setBoolean;
     * every flag is read back with getBoolean.
     */
    public void setActive(boolean active) {
        setString("isActive", String.valueOf(active));
    }

    public void setPushActive(boolean active) {
        setString("isPushActive", String.valueOf(active));
    }
    
    /**
     * Setting an active flag does not mark it changed, so callers must set the changed flags
     * themselves.
     */
    public void setChanged(boolean changed){
    	setBoolean("hasChanged", changed);
    }
    
    public void setPushChanged(boolean changed){
    	setBoolean("hasPushChanged", changed);
    }
}
