/*
 * Holds the data for one side menu row. Name, icon, position, visibility, key, description, target
 * screen and subtitle come from the constructor. Selection, expansion, badge, image, tint and text
 * fields start as null, false or zero and are set through the public fields.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

public class SideBarItem {
	public SideBarItem(String n, int ir, int pos, boolean vis, String keVal, String descrip, Class targetC, String sub) {
		this.name = n;
		this.iconResource = ir;
		this.position = pos;
		this.visible = vis;
		this.key = keVal;
		this.description = descrip;		
		this.targetClass = targetC; 
		this.subtitle = sub;
	}
		
	public String name = null;
	public String subtitle = null;
	public String description = null;
	public Class targetClass = null;
	public boolean hidden = false;	
	public int position;
	public String key = null;
	public String imageUrl = null;
	public int iconResource;
	public boolean visible;
	public boolean selected = false;
	public boolean expanded = false;
	public String badgeText = null;
	public String detailText = null;
	public boolean checked = false;
	public int badgeCount = 0;
	public String tintColor = null;
	public String summary = null;
	public String label;
}
