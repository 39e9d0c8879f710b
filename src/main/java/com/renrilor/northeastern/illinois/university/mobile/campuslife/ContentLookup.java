/*
 * Acts as the app-wide registry of loaded modules and resolves a text key to the configuration
 * node of the matching module. Every field is static and shared, so whatever fills the module
 * fields and the web, RSS and app-module lists decides what resolveItem can find. findModule and
 * hasModuleInList search an array of config nodes by its moduleKey attribute, and fall back to the
 * first node of a given type. parseDocument turns a DataNode tree into nested DataObject values.
 * initializeApp reloads the cached configuration only while homeModule is null, builds a sidebar
 * menu or a module list, and then makes sure theme colors are loaded.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife;

import android.content.Context;

import com.school.model.ConfigNode;
import com.school.model.DataNode;
import com.school.model.DataObject;
import com.school.app.module.AdmissionsModule;
import com.school.app.module.CoursesModule;
import com.school.app.module.DashboardModule;
import com.school.app.module.DiningHallModule;
import com.school.app.module.DirectoryModule;
import com.school.app.module.EnrollmentModule;
import com.school.app.module.EventsModule;
import com.school.app.module.FeedbackModule;
import com.school.app.module.FriendsModule;
import com.school.app.module.GenericModule;
import com.school.app.module.HomeModule;
import com.school.app.module.ImagesGalleryModule;
import com.school.app.module.ImportantNumbersModule;
import com.school.app.module.InfoModule;
import com.school.app.module.LoginModule;
import com.school.app.module.MapsModule;
import com.school.app.module.MyCardModule;
import com.school.app.module.NewsModule;
import com.school.app.module.NotificationsModule;
import com.school.app.module.PeopleModule;
import com.school.app.module.RateAppModule;
import com.school.app.module.RssFeedModuleInstance;
import com.school.app.module.SettingsModule;
import com.school.app.module.SportsNewsModule;
import com.school.app.module.StylesheetModule;
import com.school.app.module.VideosModule;
import com.school.app.module.WebModuleInstance;
import com.net.http.util.HttpUtil;
import com.net.http.util.ObjectList;

import com.renrilor.northeastern.illinois.university.m.campuslife.directory.model.AppModuleWrapper;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.model.OrientationModuleWrapper;
import com.renrilor.northeastern.illinois.university.campuslife.tasks.ModuleLoadTask;
import com.renrilor.northeastern.illinois.university.campuslife.tasks.MenuBuilderTask;
import com.renrilor.northeastern.illinois.university.campuslife.tasks.LoadConfigTask;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class ContentLookup {
	
	/**
	 * Raw list whose non-null entries resolveItem casts to WebModuleInstance, so any other element
	 * type makes resolveItem fail and return null.
	 */
	public static List webItems = new ArrayList();

	/**
	 * Searched by resolveItem when a key names the RSS feed module, and entries are matched on
	 * getName.
	 */
	public static List<RssFeedModuleInstance> rssFeedItems = new ArrayList<RssFeedModuleInstance>();
	
	/**
	 * Raw list whose non-null entries resolveItem casts to AppModuleWrapper and matches on
	 * getModuleName.
	 */
	public static List appModuleItems = new ArrayList();
	
	/**
	 * The home page module.
	 */
	public static HomeModule homeModule = null;
	/**
	 * These module fields stay null until other code assigns them, and resolveItem calls
	 * getVersionNode on them without a null check.
	 */
	public static InfoModule infoModule = null;
	public static EventsModule eventsModule = null;
	public static DiningHallModule diningHallModule = null;
	public static SettingsModule settingsModule = null;
	public static ImagesGalleryModule imagesGalleryModule = null;
	public static DirectoryModule directoryModule = null;
	public static PeopleModule peopleModule = null;
	public static DashboardModule dashboardModule = null;
	public static StylesheetModule stylesheetModule = null;
	public static LoginModule loginModule = null;
	public static ImportantNumbersModule importantNumbersModule = null;
	public static AdmissionsModule admissionsModule = null;
	public static GenericModule genericModule = null;
	public static MapsModule mapsModule = null;
	public static MyCardModule myCardModule = null;
	public static FriendsModule friendsModule = null;
	public static EnrollmentModule enrollmentModule = null;
	public static RateAppModule rateAppModule = null;
	public static FeedbackModule feedbackModule = null;
	public static NewsModule newsModule = null;
	public static SportsNewsModule sportsNewsModule = null;
	public static VideosModule videosModule = null;
	public static CoursesModule coursesModule = null;
	public static NotificationsModule notificationsModule = null;
	public static OrientationModuleWrapper orientationModule = null;
	
	/**
	 * Checks the key against each module's moduleName or rootVcName, ignoring case, in the order
	 * written, and returns the first non-null node it finds. A match whose node is null does not
	 * stop the search, so later checks still run. If a matched module field is null, the call on
	 * it throws, and the catch returns null without trying any later check. Keys that match
	 * nothing also give null.
	 */
	public static ConfigNode resolveItem(String key) {
		ConfigNode retVal = null;
		try {
			if (key.equalsIgnoreCase(InfoModule.moduleName) || key.equalsIgnoreCase(InfoModule.rootVcName)) {
	                if (infoModule.getVersionNode() != null) {
	                    return infoModule.getVersionNode();
	                }
	        }
	        if (key.equalsIgnoreCase(NotificationsModule.moduleName) || key.equalsIgnoreCase(NotificationsModule.rootVcName)) {
	                if (notificationsModule.getVersionNode() != null) {
	                    return notificationsModule.getVersionNode();
	                }
	        }
	        if (key.equalsIgnoreCase(DashboardModule.moduleName) || key.equalsIgnoreCase(DashboardModule.rootVcName)) {
	                if (dashboardModule.getVersionNode() != null) {
	                    return dashboardModule.getVersionNode();
	                }
	        }
	        if (key.equalsIgnoreCase(EnrollmentModule.moduleName) || key.equalsIgnoreCase(EnrollmentModule.rootVcName)) {
	                if (enrollmentModule.getVersionNode() != null) {
	                    return enrollmentModule.getVersionNode();
	                }
	        }
	        if (key.equalsIgnoreCase(DiningHallModule.moduleName) || key.equalsIgnoreCase(DiningHallModule.rootVcName)) {
	                if (diningHallModule.getVersionNode() != null) {
	                    return diningHallModule.getVersionNode();
	                }
	        }
	        if (key.equalsIgnoreCase(AdmissionsModule.moduleName) || key.equalsIgnoreCase(AdmissionsModule.rootVcName)) {
	                if (admissionsModule.getVersionNode() != null) {
	                    return admissionsModule.getVersionNode();
	                }
	        }
	        if (key.equalsIgnoreCase(EventsModule.moduleName) || key.equalsIgnoreCase(EventsModule.rootVcName)) {
	                if (eventsModule.getVersionNode() != null) {
	                    return eventsModule.getVersionNode();
	                }
	        }
	        if (key.equalsIgnoreCase(MapsModule.moduleName) || key.equalsIgnoreCase(MapsModule.rootVcName)) {
	                if (mapsModule.getVersionNode() != null) {
	                    return mapsModule.getVersionNode();
	                }
	        }
	        if (key.equalsIgnoreCase(ImportantNumbersModule.moduleName) || key.equalsIgnoreCase(ImportantNumbersModule.rootVcName)) {
	                if (importantNumbersModule.getVersionNode() != null) {
	                    return importantNumbersModule.getVersionNode();
	                }
	        }
	        if (key.equalsIgnoreCase(NewsModule.moduleName) || key.equalsIgnoreCase(NewsModule.rootVcName)) {
	                if (newsModule.getVersionNode() != null) {
	                    return newsModule.getVersionNode();
	                }
	        }
	        if (key.equalsIgnoreCase(CoursesModule.moduleName) || key.equalsIgnoreCase(CoursesModule.rootVcName)) {
	                if (coursesModule.getVersionNode() != null) {
	                    return coursesModule.getVersionNode();
	                }
	        }
	        if (key.equalsIgnoreCase(DirectoryModule.moduleName) || key.equalsIgnoreCase(DirectoryModule.rootVcName)) {
	                if (directoryModule.getVersionNode() != null) {
	                    return directoryModule.getVersionNode();
	                }
	        }
	        if (key.equalsIgnoreCase(SportsNewsModule.moduleName) || key.equalsIgnoreCase(SportsNewsModule.rootVcName)) {
	                if (sportsNewsModule.getVersionNode() != null) {
	                    return sportsNewsModule.getVersionNode();
	                }
	        }
	        if (key.equalsIgnoreCase(VideosModule.moduleName) || key.equalsIgnoreCase(VideosModule.rootVcName)) { 
	                if (videosModule.getVersionNode() != null) {
	                    return videosModule.getVersionNode();
	                }
	        }
	        if (key.equalsIgnoreCase(ImagesGalleryModule.moduleName) || key.equalsIgnoreCase(ImagesGalleryModule.rootVcName)) {
	                if (imagesGalleryModule.getVersionNode() != null) {
	                    return imagesGalleryModule.getVersionNode();
	                }
	        }
	        if (key.equalsIgnoreCase(FeedbackModule.moduleName) || key.equalsIgnoreCase(FeedbackModule.rootVcName)) {
	                if (feedbackModule.getVersionNode() != null) {
	                    return feedbackModule.getVersionNode();
	                }
	        }
	        if (key.equalsIgnoreCase(RateAppModule.moduleName) || key.equalsIgnoreCase(RateAppModule.rootVcName)) {
	                if (rateAppModule.getVersionNode() != null) {
	                    return rateAppModule.getVersionNode();
	                }
	        }
	        if (key.equalsIgnoreCase(GenericModule.moduleName) || key.equalsIgnoreCase(GenericModule.rootVcName)) {
	                if (genericModule.getVersionNode() != null) {
	                    return genericModule.getVersionNode();
	                }
	        }
	        // The orientation wrapper exposes its node through getNode, not getVersionNode.
	        if (key.equalsIgnoreCase(OrientationModuleWrapper.moduleName) || key.equalsIgnoreCase(OrientationModuleWrapper.rootVcName)) {
	                if (orientationModule.getNode() != null) {
	                    return orientationModule.getNode();
	                }
	        }
	        if (key.equalsIgnoreCase(StylesheetModule.moduleName) || key.equalsIgnoreCase(StylesheetModule.rootVcName)) {
	                if (stylesheetModule.getVersionNode() != null) {
	                    return stylesheetModule.getVersionNode();
	                }
	        }
	        // The test is a substring test, so any key that contains the web module name enters
	        // this branch. If the list is not empty, the branch returns from it whether or not an
	        // entry matched, so such a key never reaches the RSS or app-module checks. An empty
	        // list lets the key fall through to them.
	        if ((key.toLowerCase().contains(WebModuleInstance.moduleName.toLowerCase()) || key.equalsIgnoreCase(WebModuleInstance.rootVcName))
	        		&& !webItems.isEmpty()) {
	                for (int i = 0; i < webItems.size(); i++) {
	                        WebModuleInstance instance = (WebModuleInstance) webItems.get(i);
	                        if (instance == null) {
	                                continue;
	                        }
	                        // Here the whole key must equal the entry name, ignoring case;
	                        // containing it is not enough.
	                        if (key.equalsIgnoreCase(instance.getName())) {
	                                return instance.getNode();
	                        }
	                }
	                return retVal;
	        }
	        if ((key.toLowerCase().contains(RssFeedModuleInstance.moduleName.toLowerCase()) || key.equalsIgnoreCase(RssFeedModuleInstance.rootVcName))
	        		&& !rssFeedItems.isEmpty()) {
	                for (int i = 0; i < rssFeedItems.size(); i++) {
	                        RssFeedModuleInstance instance = rssFeedItems.get(i);
	                        if (instance == null) {
	                                continue;
	                        }
	                        if (key.equalsIgnoreCase(instance.getName())) {
	                                return instance.getNode();
	                        }
	                }
	                return retVal;
	        }
	        // App module entries are matched on getModuleName rather than getName.
	        if ((key.toLowerCase().contains(AppModuleWrapper.moduleName.toLowerCase()) || key.equalsIgnoreCase(AppModuleWrapper.rootVcName))
	        		&& !appModuleItems.isEmpty()) {
	                for (int i = 0; i < appModuleItems.size(); i++) {
	                        AppModuleWrapper instance = (AppModuleWrapper) appModuleItems.get(i);
	                        if (instance == null) {
	                                continue;
	                        }
	                        if (key.equalsIgnoreCase(instance.getModuleName())) {
	                                return instance.getNode();
	                        }
	                }
	                return retVal;
	        }
		} catch (Exception e) {
			// Any exception, including a null module field, ends the lookup here, and the method
			// returns the null it started with.
			e.printStackTrace();
		}
		return retVal;
	}
	
	/**
	 * Returns null when nodes or key is null. Otherwise it returns the first node whose moduleKey
	 * attribute equals key exactly, with case counting.
	 */
	public static ConfigNode findModule(ConfigNode[] nodes, String key, String type) {
		ConfigNode node = null;
		if (nodes == null || key == null) {
			return null;
		}
		for (int i = 0; i < nodes.length; i++) {
			if (key.equals(nodes[i].getAttribute("moduleKey"))) {
				node = nodes[i];
				break;
			}
		}
		// For example, with key "events2", type "Events" and nodes [{type Events, moduleKey
		// events1}, {type Events, no moduleKey}], the first pass finds nothing. This pass skips
		// the first node because it has a key and the given key is not blank, and it returns the
		// second node. A blank key accepts the first node of that type even if the node has a
		// moduleKey.
		if (node == null && type != null) {
			// entity does not have a moduleKey, so go with first occurrence
			for (int i = 0; i < nodes.length; i++) {
				String itemKey = nodes[i].getAttribute("moduleKey");
				if (((HttpUtil.isBlank(key) || itemKey == null) && type.equals(nodes[i].getAttribute("type")))) {
					node = nodes[i];
					break;
				}
			}
		}
		return node;
	}
	
	/**
	 * Always builds a fresh DataObject, so a null node or a node with no keys yields an empty
	 * object rather than null. If an exception is thrown, the object is returned as far as it was
	 * filled.
	 */
	public static DataObject parseDocument(DataNode node) {
		DataObject retVal = null;
		try {
			retVal = new DataObject((Hashtable) null);
			if (node != null) {
				ConfigNode item = ConfigNode.fromNode(node);
				if (item != null) {
					String[] keys = item.getKeys();
					if (keys != null) {
						for (int i = 0; i < keys.length; i++) {
							ConfigNode subNode = ConfigNode.fromNode(node);
							String key = keys[i];
							// Blank keys are skipped, so no entry is written for them.
							if (!HttpUtil.isBlank(key)) {
								// A plain value is read as a string; an array, or a dict as a
								// one-item list, as objects.
								ConfigNode[] optionNode = subNode.getString(key) != null ? null : subNode.getChildren(key);
								// setList runs once for each child with the same list object, so
								// the key ends up bound to the full list. A child array of length
								// zero never calls setList and leaves the key unset, and children
								// that parse to null are left out of the list.
								if (optionNode != null) {
									ObjectList subList = new ObjectList();
									for (int j = 0; j < optionNode.length; j++) {
										DataObject obj = ContentLookup.parseDocument(optionNode[j]);
										if (obj != null) {
											subList.append(obj);
										}
										retVal.setList(key, subList);
									}
								} else {
									// This is reached only when there is no child array. A single
									// child element becomes a nested DataObject stored with
									// setChild.
									ConfigNode optionElement = subNode.getString(key) != null ? null : subNode.getChild(key);
									if (optionElement != null) {
										DataObject obj = ContentLookup.parseDocument(optionElement);
										if (obj != null) {
											retVal.setChild(key, obj);
										}
									} else {
										// Plain values come last, and blank attribute values are
										// dropped rather than stored as empty strings.
										String attr = subNode.getAttribute(key);
										if (!HttpUtil.isBlank(attr)) {
											retVal.setString(key, attr);
										}
									}
								}
							}
						}
					}
				}
			}
		} catch (Exception e) {
			// The stack trace is printed and whatever was parsed before the failure is still
			// returned.
			e.printStackTrace();
		}
		return retVal;
	}
	
	/**
	 * Returns true, meaning the splash should open, only when homeModule was null on entry, and
	 * only in that case is the configuration reloaded and the menu or module list rebuilt. Theme
	 * colors are checked on every call.
	 */
	public static boolean initializeApp(Context context) {
		boolean shouldOpenSplash = homeModule == null;
		if (shouldOpenSplash) {
			// Reload the configuration when the home module is not initialized
			String statePref = AppState.getCachedValue(IntentExtras.configPref);
            // If the saved configuration cannot be parsed, loading is skipped and homeModule may
            // still be null below.
            ConfigNode node = LoadConfigTask.parseConfig(statePref);
            if (node != null) {
            	LoadConfigTask.applyConfig(node);
            }
			// designLayout is read from homeModule after applyConfig has run. If homeModule or its
			// version node is still null, a null layout is passed, which gives a module list on a
			// phone unless the user has set a layout preference.
			boolean isSidebarLayout = isSidebarLayout(context, (!(homeModule == null || homeModule.getVersionNode() == null)) ? homeModule.getVersionNode().getAttribute("designLayout") : null);
			if (isSidebarLayout) {
		        MenuBuilderTask.buildMenu(context);
		    } else {
		    	ModuleLoadTask.buildModuleList(context);
		    }
		}
		// make sure that app colors have been loaded
		if (!ThemeColors.hasOverrides()) {
			// Colors are loaded only when ThemeColors reports no overrides, so repeated calls do
			// not reload them.
			ThemeColors.loadColors(context);
		}
		// The value reflects the state on entry, not whether the reload succeeded.
		return shouldOpenSplash;
	}
	
	/**
	 * On a tablet this always returns true, whatever layout is passed. On a phone a non-blank user
	 * preference replaces the given layout, and the result is true only for "SidebarLayout",
	 * ignoring case. For example, on a phone with a configured "SidebarLayout" and any other
	 * non-blank user preference, the result is false.
	 */
	public static boolean isSidebarLayout(Context context, String layout) {
		boolean retVal = true;
		if (!DeviceUtils.isTablet(context)) {
			// If on tablet, always use sidebar layout
			String userPref = AppState.getPreference(context, IntentExtras.designLayoutUser);
			if (!HttpUtil.isBlank(userPref)) {
				layout = userPref;
			}
			retVal = layout != null && layout.equalsIgnoreCase("SidebarLayout");
		}
		return retVal;
	}
	
	/**
	 * Returns false when homeModule or its version node is null. Otherwise it checks the
	 * "moduleList" children using the same rules as hasModuleInList.
	 */
	public static boolean hasModule(String key, String type) {
		boolean retVal = false;
		if (!(homeModule == null)) {
			ConfigNode node = homeModule.getVersionNode();
			if (node != null) {
				retVal = hasModuleInList(node.getChildren("moduleList"), key, type);
			}
		}
		return retVal;
	}
	
	/**
	 * Uses the same two-pass matching as findModule but returns a boolean. It gives false whenever
	 * homeModule is null, even though the search only uses the nodes passed in, and also when
	 * nodes or key is null.
	 */
	public static boolean hasModuleInList(ConfigNode[] nodes, String key, String type) {
		boolean retVal = false;
		if (!(homeModule == null)) {
			homeModule.getVersionNode();
			boolean foundModule = false;
			if (nodes == null || key == null) {
				return retVal;
			}
			for (int i = 0; i < nodes.length; i++) {
				String itemKey = nodes[i].getAttribute("moduleKey");
				if (itemKey != null && key.equals(itemKey)) {
					foundModule = true;
					break;
				}
			}
			if (!foundModule && type != null) {
				// entity does not have a moduleKey, so go with first occurrence of given type
				for (int i = 0; i < nodes.length; i++) {
					String itemKey = nodes[i].getAttribute("moduleKey");
					if (((HttpUtil.isBlank(key) || itemKey == null) && type.equals(nodes[i].getAttribute("type")))) {
						// The fallback returns true at once on the first node of the right type
						// that qualifies.
						return true;
					}
				}
			}
			retVal = foundModule;
		}
		return retVal;
	}
	
}
