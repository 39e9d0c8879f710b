/*
 * Turns course and enrollment records into display strings and adds them as rows to an Android
 * TableLayout, with each field chosen by a configuration record. The config loaders read a raw
 * properties resource and fill static AppState maps. Each map groups VersionRecords by display
 * index, holding at most two records per index. The formatters read a record's price code:
 * "pd"/"spd" route to a named formatter selected by the record's name, and "std"/"spstd" read a
 * plain attribute or a "--" separated path. The table-row methods then place the resulting text
 * into inflated rows. The two static date patterns are shared by every caller and are overwritten
 * by each config load, so a config load should run before any date field is formatted.
 */
package com.renrilor.northeastern.illinois.university.app.campuslife.bookstore;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.DateFormatter;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;
import com.renrilor.northeastern.illinois.university.campuslife.tasks.CurrentEnrollmentsTask;
import com.renrilor.northeastern.illinois.university.campuslife.tasks.EventListTask;
import com.school.model.ClassInstructorList;
import com.school.model.ClassMeeting;
import com.school.model.ClassMeetingList;
import com.school.model.ClassSection;
import com.school.model.ClassSection;
import com.school.model.CourseInfo;
import com.school.model.DataObject;
import com.school.model.Instructor;
import com.school.model.Requirement;
import com.school.model.RequirementList;
import com.school.model.SectionMeeting;
import com.school.model.SectionMeetings;
import com.net.http.util.HttpUtil;
import com.net.http.util.ObjectList;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Map;
import java.util.Properties;

/**
 * All members are static and the class holds no instance state; its only mutable state is the pair
 * of date patterns below plus the AppState maps it fills.
 */
public class CourseFormatter {
	
	/**
	 * Pattern used to parse a text date when the record holds no positive numeric value under the
	 * key. Any config load that carries use_input_date_format replaces it for the whole process.
	 */
	private static String inputDateFormat = "yyyy-MM-dd";
	/**
	 * Pattern used to render every date field. It is replaced by use_output_date_format from
	 * whichever config was loaded last.
	 */
	private static String outputDateFormat = "MM/dd/yyyy";
	
	// used with Enrollment info 
	public static String formatEnrollmentField(final Context context, final CourseInfo info,
			final VersionRecord vrec, final boolean useLabels){
		
		// ret stays null when the price code matches none of the four handled codes, when the key
		// is blank, or when an exception occurs before assignment. Null means there is nothing to
		// show.
		String ret = null;
				
		try{
			// For named fields, the record's link is passed as an index string to the named
			// formatter. The label is passed only when useLabels is set, and that formatter adds
			// the "label: " prefix itself.
			if(vrec.price.equalsIgnoreCase("pd") ||
			   vrec.price.equalsIgnoreCase("spd")){
				ret = CourseFormatter.formatEnrollmentNamedField(context, info, vrec.name, 
						useLabels ? vrec.label : null, vrec.link);
			}else if(vrec.price.equalsIgnoreCase("std") ||
					vrec.price.equalsIgnoreCase("spstd")){
				// The record's name is either a single attribute of info or a path of nested
				// attribute names.
				String key = vrec.name;
				if(!HttpUtil.isBlank(key)){
					// key is a path of nested attributes separated by "--"
					if(key.contains("--")){
						// For example, "Meetings--Room" splits into {"Meetings","Room"}. Every
						// part but the last is used to walk down one level, and the last part is
						// read as a string from the level reached.
						String[] sp = key.split("--");
						if(sp.length > 0){
							int index = 0;
							// For path keys, link is a single element index applied at every level
							// of the walk. A value that fails to parse leaves it at 0, the first
							// element.
							if(!HttpUtil.isBlank(vrec.link)){
									try{
										index = Integer.parseInt(vrec.link.trim());
									}catch(Exception ex){
										ex.printStackTrace();
									}
							}
							// obj is replaced at each step of the walk, so it always wraps the
							// level reached so far, starting from the whole record.
							DataObject obj = new DataObject(info);
							for(int n = 0;n < (sp.length - 1);n++){
								if(obj != null){
									// Each step is first tried as an array. If the array has an
									// element at index, that element becomes the next level,
									// wrapped according to whether it is a Hashtable, a
									// DataObject, or anything else via toString.
									Object[] items = obj.getArray(sp[n]);
									if(items != null && items.length > 0 && items.length > index){
										if(items[index] instanceof Hashtable<?,?>){
											obj = new DataObject((Hashtable)items[index]);
										}else{
											if(items[index] instanceof DataObject)
												obj = new DataObject((DataObject)items[index]);
											else
												obj = new DataObject(items[index].toString());
										}										
									}else{
										// Otherwise the step is tried as a single nested table. If
										// that also yields null, obj is left unchanged, so the
										// next step reads from the same level.
										Object val = obj.parseTable(sp[n]);
										if(val != null){
											if(val instanceof Hashtable<?,?>){
												obj = new DataObject((Hashtable)val);
											}else{
												if(val instanceof DataObject)
													obj = new DataObject((DataObject)val);
												else{
													obj = new DataObject(val.toString());
												}
											}
										}
									}
								}
							}
							// The length check matters because String.split drops trailing empty
							// parts. For example, "Meetings--" yields only {"Meetings"}, there is
							// no final attribute, and ret stays null.
							if(obj != null && sp.length > 1){
								ret = obj.getString(sp[sp.length-1]);
								if(!HttpUtil.isBlank(ret)){
									// With detail "date", a positive long stored on info under the
									// whole key is formatted directly. Otherwise the text is
									// parsed with inputDateFormat and re-rendered with
									// outputDateFormat, for example yyyy-MM-dd text becomes
									// MM/dd/yyyy text.
									if(vrec.detail.equalsIgnoreCase("date")){
										long ldate = info.getLong(key);
										if(ldate > 0){
											if(ldate == 0){
												ldate = HttpUtil.gmtMidnightMillis();
											}
											ret = EventListTask.formatDate(
												CourseFormatter.outputDateFormat, ldate);
										}else{
											SimpleDateFormat df = new SimpleDateFormat(
													CourseFormatter.inputDateFormat);
											// If parsing fails, the exception reaches the outer
											// catch, so the raw attribute text is returned without
											// any label prefix.
											ldate = df.parse(ret).getTime();
											// A parsed value of exactly zero is replaced by
											// HttpUtil.gmtMidnightMillis() before formatting.
											if(ldate == 0){
												ldate = HttpUtil.gmtMidnightMillis();											
											}
											ret = EventListTask.formatDate(
												CourseFormatter.outputDateFormat, ldate);
										}
									}
								}else{
									ret = null;
								}
							}
						}
					}else{
						// A key without "--" is read straight from info. The date rules are the
						// same as for the path case above.
						ret = info.getString(key);
						if(!HttpUtil.isBlank(ret)){
							if(vrec.detail.equalsIgnoreCase("date")){
								long ldate = info.getLong(key);
								if(ldate > 0){
									if(ldate == 0){
										ldate = HttpUtil.gmtMidnightMillis();
									}
									ret = EventListTask.formatDate(
										CourseFormatter.outputDateFormat, ldate);
								}else{
									SimpleDateFormat df = new SimpleDateFormat(
											CourseFormatter.inputDateFormat);
									ldate = df.parse(ret).getTime();
									if(ldate == 0){
										ldate = HttpUtil.gmtMidnightMillis();										
									}
									ret = EventListTask.formatDate(
										CourseFormatter.outputDateFormat, ldate);
								}
							}
						}else{
							ret = null;
						}
					}
				}
				// Only attribute-based fields are labelled here, because named fields were already
				// labelled by their formatter. For example, label " Room " with value "101"
				// becomes "Room: 101".
				if(useLabels && !HttpUtil.isBlank(ret) && !HttpUtil.isBlank(vrec.label)){
					ret = vrec.label.trim() + ": " + ret;
				}
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
		
		return ret;
	}
	
	
	/**
	 * Builds "method:days (pattern)" for one section meeting chosen by sindex. It returns null
	 * when there are no meetings, the index is out of range, or the days text is blank.
	 */
	public static String formatClassDays(final Context context, final CourseInfo info, final String sindex){
		
		String ret = null;
		
		try{
			// With no meeting list there is nothing to format, so the method returns null before
			// parsing the index.
			SectionMeetings objTimes = info.getSectionMeetings();
			if(objTimes == null)
					return ret;
			
			String days, instructionalMethod = null;
			int index = 0;
			
			// An unparseable sindex is only logged, so the first meeting, index 0, is used
			// instead.
			if(!HttpUtil.isBlank(sindex)){
				try{
					index = Integer.parseInt(sindex.trim());
				}catch(Exception ex){
					ex.printStackTrace();
				}
			}			
			
			boolean singleLetterDays = false;
			SectionMeeting[] times = objTimes.getSectionMeetings();
			// An index at or past the end of the meeting array returns null rather than falling
			// back to another meeting.
			if(times.length > 0 && times.length > index){				
				days = times[index].getDays();
			}else{
				return ret;
			}
			
			// get instructionalMethod
			instructionalMethod = info.getString("InstructionalMethod");
			
			// if days exist, remove delimiter, get weekly format
			String schedulePattern = times[index].getString("Pattern");
			// A blank Pattern becomes "" so the later blank check simply drops the parenthesised
			// part.
			String classDays = formatTextOrEmpty(context, schedulePattern);
			
			if(!HttpUtil.isBlank(days)){
				// Single-letter day codes are expanded only when the USE_SINGLELETTER_DAYS string
				// resource equals SL_ENABLE, ignoring case.
				String enabled = context.getString(R.string.USE_SINGLELETTER_DAYS);
				if(!HttpUtil.isBlank(enabled) && enabled.equalsIgnoreCase("SL_ENABLE")){
					singleLetterDays = true;
				}
				
				// Semicolon-separated day lists are shown comma-separated.
				days = days.replace(";", ",");
				// subs for peoplesoft
				if(days.indexOf(context.getString(R.string.peoplesoft_mon_string)) > -1)
					days = days.replace(context.getString(R.string.peoplesoft_mon_string), context.getString(R.string.mon_string));
				// In single-letter mode, every capital M in the current text, including letters
				// inside earlier substitutions, becomes the Monday display string.
				if(singleLetterDays && days.indexOf("M") > -1){
					days = days.replace("M", context.getString(R.string.mon_string));
				}
				if(days.indexOf(context.getString(R.string.peoplesoft_tue_string)) > -1)
					days = days.replace(context.getString(R.string.peoplesoft_tue_string), context.getString(R.string.tue_string));
				if(singleLetterDays && days.indexOf("T") > -1){
					days = days.replace("T", context.getString(R.string.tue_string));
				}
				if(days.indexOf(context.getString(R.string.peoplesoft_wed_string)) > -1){
					days = days.replace(context.getString(R.string.peoplesoft_wed_string), context.getString(R.string.wed_string));
				}
				if(singleLetterDays && days.indexOf("W") > -1){
					days = days.replace("W", context.getString(R.string.wed_string));
				}
				if(days.indexOf(context.getString(R.string.peoplesoft_thu_string)) > -1){
					days = days.replace(context.getString(R.string.peoplesoft_thu_string), context.getString(R.string.thu_string));
				}
				// In single-letter mode, R is the letter mapped to Thursday, which leaves T free
				// for Tuesday.
				if(singleLetterDays && days.indexOf("R") > -1){
					days = days.replace("R", context.getString(R.string.thu_string));
				}
				
				// A second Thursday abbreviation from the banner_thu_string resource is also
				// mapped, whether or not single-letter mode is on.
				if(days.indexOf(context.getString(R.string.banner_thu_string)) > -1){
					days = days.replace(context.getString(R.string.banner_thu_string), context.getString(R.string.thu_string));
				}
				if(days.indexOf(context.getString(R.string.peoplesoft_fri_string)) > -1){
					days = days.replace(context.getString(R.string.peoplesoft_fri_string), context.getString(R.string.fri_string));
				}
				if(singleLetterDays && days.indexOf("F") > -1){
					days = days.replace("F", context.getString(R.string.fri_string));
				}
				if(days.indexOf(context.getString(R.string.peoplesoft_sat_string)) > -1){
					days = days.replace(context.getString(R.string.peoplesoft_sat_string), context.getString(R.string.sat_string));
				}
				if(singleLetterDays && days.indexOf("S") > -1){
					days = days.replace("S", context.getString(R.string.sat_string));
				}
				if(days.indexOf(context.getString(R.string.peoplesoft_sun_string)) > -1){
					days = days.replace(context.getString(R.string.peoplesoft_sun_string), context.getString(R.string.sun_string));
				}	
				
			}
			
			// peoplesoft format subs
			if(!HttpUtil.isBlank(classDays)){
				// Only the schedule pattern gets the weekly substitution. The days text is not
				// affected by it.
				classDays = classDays.replace(context.getString(R.string.peoplesoft_weekly_string), 
						context.getString(R.string.weekly_string));
			}
			
			// For example, method "LEC", days "MonWed" and pattern "Weekly" give "LEC:MonWed
			// (Weekly)". A blank method drops the "LEC:" prefix.
			if(!HttpUtil.isBlank(days)){
				if(HttpUtil.isBlank(instructionalMethod))
					ret = days;
				else
					ret = instructionalMethod + ":" + days;
				if(!HttpUtil.isBlank(classDays)){
					ret += " (" + classDays + ")";
				}
			}

			return ret;
		}catch(Exception ex){
			ex.printStackTrace();
		}
		
		return ret;
	}
	

	/**
	 * Dispatches on four keys, ignoring case: classDays, classTimes, courseName and instructors.
	 * Link is forwarded as the meeting index only to the first two. Any other key leaves ret null.
	 */
	public static String formatEnrollmentNamedField(final Context context, final CourseInfo info,
			final String key, final String label, final String link){
		String ret = null;
		try{			
			if(key.equalsIgnoreCase("classDays")){				
				ret = formatClassDays(context, info, link);
			}else if(key.equalsIgnoreCase("classTimes")){
				ret = formatMeetingTime(info, link);
			}else if(key.equalsIgnoreCase("courseName")){
				ret = formatCourseName(info);
			}else if(key.equalsIgnoreCase("instructors")){
				ret = formatInstructors(info);
			}
			
			// The trimmed label is prefixed only when a value was produced, so empty fields never
			// show a bare label.
			if(!HttpUtil.isBlank(ret) && !HttpUtil.isBlank(label)){
				ret = label.trim() + ": " + ret;
			}
			
			// For the subtitle key, the label text itself becomes the value. Because callers pass
			// the label only when labels are in use, a subtitle appears only in labelled layouts.
			if(key.equalsIgnoreCase("subtitle")){
				if(!HttpUtil.isBlank(label)){
					ret = label;
				}
			}			
			
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return ret;
	}
	
	
	/**
	 * Returns the yes string when an auto-enroll list is present, or when hasAutoEnroll or
	 * hasRelatedEnrollClasses contains "Y". Otherwise it returns null, so nothing is shown instead
	 * of a negative answer.
	 */
	public static String formatAutoEnrollFlag(final Context context, final ClassSection course){
		
		String ret = null;
		
		try{
			Object[] items = course.getArray("classAutoEnrollList");
			String result;
			result = course.getString("hasAutoEnroll");
			String result2 = course.getString("hasRelatedEnrollClasses");
			
			// The list test checks only for presence, so an empty auto-enroll array still counts
			// as yes.
			if(items != null ||
					(!HttpUtil.isBlank(result) && result.contains("Y")) ||
					(!HttpUtil.isBlank(result2) && result2.contains("Y"))){
				ret = context.getString(R.string.yes);
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
		
		return ret;
	}
	
	// used with Course lists and Course details
	public static String formatCourseColumnValue(final Context context, final ClassSection course, 
			final VersionRecord vrec, final boolean useLabels){
		
		// Follows the same price-code rules as formatEnrollmentField but reads a ClassSection. In
		// this version a "--" path value is returned as plain text, and only simple keys get the
		// date treatment.
		String ret = null;
		
		try{
			if(vrec.price.equalsIgnoreCase("pd") ||
					   vrec.price.equalsIgnoreCase("spd")){
					ret = CourseFormatter.formatCourseNamedField(context, course, vrec.name, 
							useLabels ? vrec.label : null, vrec.link);
				}else if(vrec.price.equalsIgnoreCase("std") ||
						vrec.price.equalsIgnoreCase("spstd")){
					String key = vrec.name;
					if(!HttpUtil.isBlank(key)){
						// key is a path of nested attributes separated by "--"
						if(key.contains("--")){
							String[] sp = key.split("--");
							if(sp.length > 0){
								int index = 0;
								if(!HttpUtil.isBlank(vrec.link)){
										try{
											index = Integer.parseInt(vrec.link.trim());
										}catch(Exception ex){
											ex.printStackTrace();
										}
								}
								// The walk below matches the enrollment variant. Index comes from
								// link and is applied at every level, and a step that resolves to
								// nothing leaves obj at the current level.
								DataObject obj = new DataObject(course);
								for(int n = 0;n < (sp.length - 1);n++){
									if(obj != null){
										Object[] items = obj.getArray(sp[n]);
										if(items != null && items.length > 0 && items.length > index){
											if(items[index] instanceof Hashtable<?,?>){
												obj = new DataObject((Hashtable)items[index]);
											}else{
												if(items[index] instanceof DataObject)
													obj = new DataObject((DataObject)items[index]);
												else
													obj = new DataObject(items[index].toString());
											}										
										}else{
											Object val = obj.parseTable(sp[n]);
											if(val != null){
												if(val instanceof Hashtable<?,?>){
													obj = new DataObject((Hashtable)val);
												}else{
													if(val instanceof DataObject)
														obj = new DataObject((DataObject)val);
													else{
														obj = new DataObject(val.toString());
													}
												}
											}
										}
									}
								}
								if(obj != null && sp.length > 1){
									ret = obj.getString(sp[sp.length-1]);
									// A blank path result becomes null, so no label prefix is
									// added for it later.
									if(HttpUtil.isBlank(ret)){
										ret = null;
									}
								}
							}
						}else{
							// Simple keys use the same date handling as the enrollment variant. A
							// positive long is formatted directly; otherwise the text is parsed
							// with inputDateFormat, and a parse failure returns the raw text.
							ret = course.getString(key);
							if(!HttpUtil.isBlank(ret)){
								if(vrec.detail.equalsIgnoreCase("date")){
									long ldate = course.getLong(key);
									if(ldate > 0){
										if(ldate == 0){
											ldate = HttpUtil.gmtMidnightMillis();
										}
										ret = EventListTask.formatDate(
											CourseFormatter.outputDateFormat, ldate);
									}else{
										SimpleDateFormat df = new SimpleDateFormat(
												CourseFormatter.inputDateFormat);
										ldate = df.parse(ret).getTime();
										if(ldate == 0){
											ldate = HttpUtil.gmtMidnightMillis();										
										}
										ret = EventListTask.formatDate(
											CourseFormatter.outputDateFormat, ldate);
									}
								}
							}else{
								ret = null;
							}
						}
					}
					
					// The label prefix applies to attribute-based fields only, because named
					// fields were already labelled by formatCourseNamedField.
					if(useLabels && !HttpUtil.isBlank(ret) && !HttpUtil.isBlank(vrec.label)){
						ret = vrec.label.trim() + ": " + ret;
					}
				}
		}catch(Exception ex){
			ex.printStackTrace();
		}		
		return ret;
	}

	/**
	 * Builds "method:days (pattern)" for one class meeting. Unlike formatClassDays, the days come
	 * from the per-day flags through formatDaysOfWeek, and there is no single-letter mode.
	 */
	public static String formatCourseClassDays(final Context context, final ClassSection course, final String sindex){
		
		String ret = null;
		
		try{
			ClassMeetingList objTimes = course.getMeetings();
			if(objTimes == null)
					return ret;
			
			String days, instructionalMethod = null;
			int index = 0;
			
			if(!HttpUtil.isBlank(sindex)){
				try{
					index = Integer.parseInt(sindex.trim());
				}catch(Exception ex){
					ex.printStackTrace();
				}
			}					
			
			ClassMeeting[] times = objTimes.getClassMeetings();
			// An index outside the meeting array returns null. An unparseable sindex has already
			// fallen back to 0.
			if(times.length > 0 && times.length > index){
				// first get short day info
				days = CourseFormatter.formatDaysOfWeek(times[index]);
			}else{
				return ret;
			}
			
			// get instructionalMethod
			instructionalMethod = course.getString("InstructionalMethod");
			
			String schedulePattern = times[index].getString("Pattern");
			String classDays = formatTextOrEmpty(context, schedulePattern);
						
			if(!HttpUtil.isBlank(days)){
				// formatDaysOfWeek emits MON, TUE and so on, so these replacements only change
				// text when a resource abbreviation matches those tokens.
				days = days.replace(";", ",");
				// subs for peoplesoft
				if(days.indexOf(context.getString(R.string.peoplesoft_mon_string)) > -1)
					days = days.replace(context.getString(R.string.peoplesoft_mon_string), context.getString(R.string.mon_string));
				if(days.indexOf(context.getString(R.string.peoplesoft_tue_string)) > -1){
					days = days.replace(context.getString(R.string.peoplesoft_tue_string), context.getString(R.string.tue_string));
				}
				if(days.indexOf(context.getString(R.string.peoplesoft_wed_string)) > -1){
					days = days.replace(context.getString(R.string.peoplesoft_wed_string), context.getString(R.string.wed_string));
				}
				if(days.indexOf(context.getString(R.string.peoplesoft_thu_string)) > -1){
					days = days.replace(context.getString(R.string.peoplesoft_thu_string), context.getString(R.string.thu_string));
				}
				if(days.indexOf(context.getString(R.string.banner_thu_string)) > -1){
					days = days.replace(context.getString(R.string.banner_thu_string), context.getString(R.string.thu_string));
				}
				if(days.indexOf(context.getString(R.string.peoplesoft_fri_string)) > -1){
					days = days.replace(context.getString(R.string.peoplesoft_fri_string), context.getString(R.string.fri_string));
				}
				if(days.indexOf(context.getString(R.string.peoplesoft_sat_string)) > -1){
					days = days.replace(context.getString(R.string.peoplesoft_sat_string), context.getString(R.string.sat_string));
				}
				if(days.indexOf(context.getString(R.string.peoplesoft_sun_string)) > -1){
					days = days.replace(context.getString(R.string.peoplesoft_sun_string), context.getString(R.string.sun_string));
				}	
				
			}
			
			// peoplesoft format subs
			if(!HttpUtil.isBlank(classDays)){
				classDays = classDays.replace(context.getString(R.string.peoplesoft_weekly_string), 
						context.getString(R.string.weekly_string));
			}
			
			// The result is assembled as in formatClassDays, for example "LEC:MON, WED (Weekly)".
			if(!HttpUtil.isBlank(days)){
				if(HttpUtil.isBlank(instructionalMethod))
					ret = days;
				else
					ret = instructionalMethod + ":" + days;
				if(!HttpUtil.isBlank(classDays)){
					ret += " (" + classDays + ")";
				}
			}

			return ret;
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return ret;
	}
	
	/**
	 * Dispatches on eight keys, ignoring case. "instructor" yields the first instructor only,
	 * while "instructors" yields every name followed by "||". Link is used only by classDays and
	 * classTimes.
	 */
	public static String formatCourseNamedField(final Context context, final ClassSection course, 
			final String key, final String label, final String link){		
		String ret = null;
		
		try{
			if(key.equalsIgnoreCase("classDays")){
				ret = formatCourseClassDays(context, course, link);
			}else if(key.equalsIgnoreCase("classTimes")){
				ret = formatCourseMeetingTimes(course, link);
			}else if(key.equalsIgnoreCase("instructor")){
				ret = formatInstructorNames(course);
			}else if(key.equalsIgnoreCase("waitlistPos")){
				ret = formatWaitlistPosition(course);
			}else if(key.equalsIgnoreCase("hascoreq")){
				ret = formatAutoEnrollFlag(context, course);
			}else if(key.equalsIgnoreCase("instructors")){
				ret = formatInstructorNamesDelimited(context, course);
			}else if(key.equalsIgnoreCase("classMeeting")){
				ret = formatMeetingInfo(context, course);
			}else if(key.equalsIgnoreCase("classRequirements")){
				ret = formatRequirements(context, course);
			}
			
			// For example, label "Instructors" with value "A||B||" becomes "Instructors: A||B||".
			if(!HttpUtil.isBlank(ret) && !HttpUtil.isBlank(label)){
				ret = label.trim() + ": " + ret;
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
		
		return ret;
	}	
	
	// load display column config from a raw resource into its field map,
	// in case it has not already been done
	public static void loadConfigResource(final Context context, final int resourceXml){
		
		// Reads a raw properties resource. The date patterns are overwritten on every call, even
		// when the field maps are already loaded.
		Resources resources = context.getResources();
		try {
			InputStream rawResource = 
					resources.openRawResource(resourceXml);
			Properties prop = new Properties();
			prop.load(rawResource);
			// A missing or non-numeric list_fields leaves numFields at 0, which prevents any map
			// from being filled.
			int numFields = 0;
			String val = prop.getProperty("list_fields");
			if(!HttpUtil.isBlank(val)){
				try{
					numFields = Integer.parseInt(val);
				}catch(NumberFormatException ex){
					ex.printStackTrace();
				}
			}
			
			String sinfmt = prop.getProperty("use_input_date_format");
			if(!HttpUtil.isBlank(sinfmt)){
				inputDateFormat = sinfmt;
			}
			
			String soutfmt = prop.getProperty("use_output_date_format");
			if(!HttpUtil.isBlank(soutfmt)){
				outputDateFormat = soutfmt;
			}					
			
			// Only three resource ids are recognised. Any other id just updates the date patterns.
			// A map is filled only while it is empty, so repeated calls never add duplicate
			// records; to reload, the map must be cleared first.
			if(resourceXml == R.raw.enrollment_list){
				if(AppState.enrollmentListFields.isEmpty() &&
						numFields > 0){
					CourseFormatter.loadListFields(prop, numFields, AppState.enrollmentListFields);
				}
			}else if(resourceXml == R.raw.enrollment_details){
				if(AppState.enrollmentDetailsFields.isEmpty() &&
						numFields > 0){
					CourseFormatter.loadListFields(prop, numFields, AppState.enrollmentDetailsFields);
				}
			}else{
				if(resourceXml == R.raw.courses_list){
					if(AppState.coursesListFields.isEmpty() &&
							numFields > 0){								
						CourseFormatter.loadListFields(prop, numFields, AppState.coursesListFields);
					}
				}						
			}
		} catch (Exception e) {					
			e.printStackTrace();
		}
	}
	
	/**
	 * Adds nothing for a blank value. For "spd"/"spstd" records, an empty spacer row is added
	 * before the value row. Each row is inflated from resource with no parent and appended to tbl.
	 */
	public static void addTableRow(final Context context, final TableLayout tbl, final int resource, final CourseInfo course,
			final String val, VersionRecord vrec){
		
		try{
			if(!HttpUtil.isBlank(val)){
				LayoutInflater inflater = LayoutInflater.from(context);
				TableRow row;
				// The spacer is a separate row whose attrib_a text is set to "", placed directly
				// above the value row.
				if(vrec.price.equalsIgnoreCase("spd") || vrec.price.equalsIgnoreCase("spstd")){
					// add empty row
					row = (TableRow)inflater.inflate(resource, null);
					if(row != null){
						TextView tv = (TextView)row.findViewById(R.id.attrib_a);
						tv.setText("");
						tbl.addView(row);
					}
				}
				row = (TableRow)inflater.inflate(resource, null);
				if(row != null){
					TextView tv = (TextView)row.findViewById(R.id.attrib_a);
					tv.setText(val);
					tbl.addView(row); 
				}
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	/**
	 * Adds a row when either value is present, with one spacer row first if either record has an
	 * "sp" price code. val1 goes to attrib_a and val2 to attrib_b.
	 */
	public static void addTableRowPair(final Context context, final TableLayout tbl, final int resource, final CourseInfo course,		
			final String val1, final String val2, VersionRecord vrec1, VersionRecord vrec2){
		
		try{
			if(!HttpUtil.isBlank(val1) || !HttpUtil.isBlank(val2)){
				LayoutInflater inflater = LayoutInflater.from(context);
				TableRow row;
				if(vrec1.price.equalsIgnoreCase("spd") || vrec1.price.equalsIgnoreCase("spstd") ||
						vrec2.price.equalsIgnoreCase("spd") || vrec2.price.equalsIgnoreCase("spstd")){
					// add empty row
					row = (TableRow)inflater.inflate(resource, null);
					if(row != null){
						TextView tv = (TextView)row.findViewById(R.id.attrib_a);
						tv.setText("");
						tbl.addView(row);
					}
				}
				row = (TableRow)inflater.inflate(resource, null);
				if(row != null){
					// When a value is blank, its TextView is left exactly as inflated from the
					// layout.
					if(!HttpUtil.isBlank(val1) && !HttpUtil.isBlank(val2)){
						TextView tv = (TextView)row.findViewById(R.id.attrib_a);
						tv.setText(val1);
						tv = (TextView)row.findViewById(R.id.attrib_b); 
						tv.setText(val2);
					}else{
						if(!HttpUtil.isBlank(val1)){
							TextView tv = (TextView)row.findViewById(R.id.attrib_a);
							tv.setText(val1);
						}
						if(!HttpUtil.isBlank(val2)){
							TextView tv = (TextView)row.findViewById(R.id.attrib_b); 
							tv.setText(val2);
						}
					}
					tbl.addView(row);
				}
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	/**
	 * Behaves like addTableRow, but is used for course sections: a blank value adds nothing, and
	 * an "spd"/"spstd" record adds one spacer row first.
	 */
	public static void addCourseTableRow(final Context context, final TableLayout tbl, final int resource, final ClassSection course,
			final String val, VersionRecord vrec){
		
		try{
			if(!HttpUtil.isBlank(val)){
				LayoutInflater inflater = LayoutInflater.from(context);
				TableRow row;
				if(vrec.price.equalsIgnoreCase("spd") || vrec.price.equalsIgnoreCase("spstd")){
					// add empty row
					row = (TableRow)inflater.inflate(resource, null);
					if(row != null){
						TextView tv = (TextView)row.findViewById(R.id.attrib_a);
						tv.setText("");
						tbl.addView(row);
					}
				}
				row = (TableRow)inflater.inflate(resource, null);
				if(row != null){
					if(!HttpUtil.isBlank(val)){
						TextView tv = (TextView)row.findViewById(R.id.attrib_a);
						tv.setText(val);
					}
					tbl.addView(row);
				}
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}	
	
	/**
	 * Behaves like addTableRowPair, for course sections: one spacer row if either record is "sp",
	 * then each non-blank value goes into its own column.
	 */
	public static void addCourseTableRowPair(final Context context, final TableLayout tbl, final int resource, final ClassSection course,		
			final String val1, final String val2, VersionRecord vrec1, VersionRecord vrec2){
		
		try{
			if(!HttpUtil.isBlank(val1) || !HttpUtil.isBlank(val2)){
				LayoutInflater inflater = LayoutInflater.from(context);
				TableRow row;
				if(vrec1.price.equalsIgnoreCase("spd") || vrec1.price.equalsIgnoreCase("spstd") ||
						vrec2.price.equalsIgnoreCase("spd") || vrec2.price.equalsIgnoreCase("spstd")){
					// add empty row
					row = (TableRow)inflater.inflate(resource, null);
					if(row != null){
						TextView tv = (TextView)row.findViewById(R.id.attrib_a);
						tv.setText("");
						tbl.addView(row);
					}
				}
				row = (TableRow)inflater.inflate(resource, null);
				if(row != null){
					if(!HttpUtil.isBlank(val1) && !HttpUtil.isBlank(val2)){
						TextView tv = (TextView)row.findViewById(R.id.attrib_a);
						tv.setText(val1);
						tv = (TextView)row.findViewById(R.id.attrib_b); 
						tv.setText(val2);
					}else{
						if(!HttpUtil.isBlank(val1)){
							TextView tv = (TextView)row.findViewById(R.id.attrib_a);
							tv.setText(val1);
						}
						if(!HttpUtil.isBlank(val2)){
							TextView tv = (TextView)row.findViewById(R.id.attrib_b); 
							tv.setText(val2);
						}
					}
					tbl.addView(row);
				}
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	public static void loadConfigByName(final Context context, final String configName){
		// load config for updating displayed columns for course list
		try{
			Resources resources = context.getResources();
			// Resolves the raw resource by name at run time. A name with no matching resource
			// falls back to enrollment_list.
			int resourceId = resources.getIdentifier("raw/" + configName, 
						null, context.getPackageName());
			if(resourceId == 0){
				// fall back to the enrollment list config
				resourceId = resources.getIdentifier("raw/" + "enrollment_list", 
						null, context.getPackageName());
			}
			// When even the fallback is missing, getIdentifier returns 0, so nothing is read and
			// the date patterns are left as they were.
			if(resourceId > 0){
				InputStream rawResource = 
						resources.openRawResource(resourceId);
				Properties prop = new Properties();
				prop.load(rawResource);
				int numFields = 0;
				String val = prop.getProperty("list_fields");
				if(!HttpUtil.isBlank(val)){
					try{
						numFields = Integer.parseInt(val);
					}catch(NumberFormatException ex){
						ex.printStackTrace();
					}
				}
				
				String sinfmt = prop.getProperty("use_input_date_format");
				if(!HttpUtil.isBlank(sinfmt)){
					inputDateFormat = sinfmt;
				}
				
				String soutfmt = prop.getProperty("use_output_date_format");
				if(!HttpUtil.isBlank(soutfmt)){
					outputDateFormat = soutfmt;
				}
				
				// The map is chosen by the requested name, not by the resource that was actually
				// read. So with a missing enrollment_sc_list resource, enrollment_list's fields
				// would be loaded into enrollmentScListFields. Names outside these seven only
				// update the date patterns.
				if("enrollment_list".equalsIgnoreCase(configName)){
					if(AppState.enrollmentListFields.isEmpty() &&
							numFields > 0){
						CourseFormatter.loadListFields(prop, numFields, AppState.enrollmentListFields);
					}
				}else if("enrollment_sc_list".equalsIgnoreCase(configName)){
					if(AppState.enrollmentScListFields.isEmpty() &&
							numFields > 0){
						CourseFormatter.loadListFields(prop, numFields, AppState.enrollmentScListFields);
					}
				}else if("enrollment_classes_list".equalsIgnoreCase(configName)){
					if(AppState.enrollmentClassesListFields.isEmpty() &&
							numFields > 0){
						CourseFormatter.loadListFields(prop, numFields, AppState.enrollmentClassesListFields);
					}
				}else if("enrollment_coreq_list".equalsIgnoreCase(configName)){
					if(AppState.enrollmentCoreqListFields.isEmpty() &&
							numFields > 0){
						CourseFormatter.loadListFields(prop, numFields, AppState.enrollmentCoreqListFields);
					}
				}else if("enrollment_details".equalsIgnoreCase(configName)){
					if(AppState.enrollmentDetailsFields.isEmpty() &&
							numFields > 0){
						CourseFormatter.loadListFields(prop, numFields, AppState.enrollmentDetailsFields);
					}
				}else if("enrollment_swap_list".equalsIgnoreCase(configName)){
					if(AppState.enrollmentSwapListFields.isEmpty() &&
							numFields > 0){
						CourseFormatter.loadListFields(prop, numFields, AppState.enrollmentSwapListFields);
					}
				}else if("enrollment_coreq".equalsIgnoreCase(configName)){
					if(AppState.enrollmentCoreqFields.isEmpty() &&
							numFields > 0){
						CourseFormatter.loadListFields(prop, numFields, AppState.enrollmentCoreqFields);
					}
				}
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
		
	}
	
	// fill VersionRecords with fields from config, store in list_map
	public static void loadListFields(final Properties prop, final int numfields, Map list_map){
		// Entries list_field_1 through list_field_numfields are read. Missing or malformed entries
		// are skipped without stopping the loop.
		String key;
		VersionRecord vr = null;
		// load numFields worth of entries from config file
		try{
			for(int n = 1;n <= numfields;n++){
				key = "list_field_" + n;
				String val = prop.getProperty(key);
				vr = null;
				if(!HttpUtil.isBlank(val)){
					// Each entry has the form index||name||label||detail||price with an optional
					// ||link. For example, "3||classDays||Days||text||pd||0" gives index 3, name
					// classDays, label Days, detail text, price pd and link "0". Entries with
					// fewer than five parts are skipped.
					String[] sp = val.split("\\|\\|");  // split on literal "||"
					if(sp != null && sp.length >= 5){
						int index = 0;
						try{
							index = Integer.parseInt(sp[0].trim());
						}catch(Exception ex){
							ex.printStackTrace();
						}
						// Entries whose index is non-positive or unparseable are dropped.
						if(index > 0){
							// create vr
							vr = new VersionRecord();
							vr.index = index;
							vr.name = sp[1].trim();
							// An empty label part leaves vr.label at the VersionRecord default
							// rather than an empty string.
							if(!HttpUtil.isBlank(sp[2]))
								vr.label = sp[2].trim();
							vr.detail = sp[3].trim();
							vr.price = sp[4].trim();
							if(sp.length > 5)
								vr.link = sp[5].trim();					

							// store vr to its list_fields array in list_map
							int idx = 0;
							try{
								idx = Integer.parseInt(sp[0].trim());
							}catch(Exception ex){
								ex.printStackTrace();
							}
					
							// Records are grouped in the map under an Integer key, the parsed
							// index.
							ArrayList<VersionRecord> list_fields = (ArrayList<VersionRecord>)list_map.get(idx);
							if(list_fields == null)
								list_fields = new ArrayList<VersionRecord>();
							int cnt = list_fields.size();
							// keep at most two records per index
							if(cnt < 2){
								list_fields.add(vr);
							}
							list_map.put(idx, list_fields);								
						}								
					}							
				}
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	/**
	 * Returns in unless HttpUtil.isBlank reports it blank, in which case def is returned.
	 */
	public static String valueOrDefault(String in, String def) {
        if (!HttpUtil.isBlank(in)) return in;
        return def;
	};
	
	/**
	 * A null subject returns the catalog number alone, which may itself be null. Otherwise the
	 * result is "SUBJ - 101", or "SUBJ - " when the catalog number is blank. An exception returns
	 * null.
	 */
	public static String formatCourseName(final CourseInfo course){
		String s = null;
		try{
			String subject = course.getSubject();
			String catalog = course.getCatalogNumber();
			if(subject == null) {
				s = catalog;
			}
			else
				s = subject + " - " + valueOrDefault(catalog,"");			
		}catch(Exception ex){
			ex.printStackTrace();
		}			
		return s;
	}
	
	/**
	 * Joins the start and end time of the indexed section meeting with "-" and removes all spaces,
	 * for example "9:00 AM" and "10:15 AM" give "9:00AM-10:15AM". A null start yields the end time
	 * alone.
	 */
	public static String formatMeetingTime(final CourseInfo course, final String sindex){
		String ret = null;
		int index = 0;
		try{
			SectionMeetings objTimes = course.getSectionMeetings();
			if(objTimes == null)
					return ret;
			if(!HttpUtil.isBlank(sindex)){
				try{
					index = Integer.parseInt(sindex.trim());
				}catch(Exception ex){
					ex.printStackTrace();
				}
			}			
			
			SectionMeeting[] times = objTimes.getSectionMeetings();
			if(times.length > 0 && times.length > index){
				ret = times[index].getTimeStart();
				if(ret == null)
					ret = times[index].getTimeEnd();
				else
					ret = ret + "-" + times[index].getTimeEnd();
				
				if(ret != null){
					ret = ret.replace(" ", "");
				}
			}		
		}catch(Exception ex){
			ex.printStackTrace();
		}		
		return ret;
	}

	/**
	 * Reads the Instructors table as a list of Hashtables and joins each non-blank Name with "; ",
	 * for example "Ann; Bo". A value of any other type throws, and the catch turns that into null.
	 */
	public static String formatInstructors(final CourseInfo course){
		String ret = null;
		try{
			String lname;
			ObjectList val = (ObjectList)course.parseTable("Instructors");
			if(val != null && val.size() > 0){
				for(int n = 0;n < val.size();n++){
					lname = null;
					Hashtable values = (Hashtable)val.get(n);
					lname = (String)values.get("Name");
					if(!HttpUtil.isBlank(lname)){							
						if(ret == null)
							ret = "";
						ret += lname + "; ";
					}
				}
				if(!HttpUtil.isBlank(ret)){
					// Removes the trailing "; " left by the last name appended.
					ret = ret.substring(0, ret.length()-2);
				}
			}
		}catch(Exception ex){
			ex.printStackTrace();
			ret = null;
		}
		return ret;
	}
	
	/**
	 * The loop bound n < 1 limits the output to the first instructor. The appended "; " is then
	 * stripped, so the result is just that name, or null when it is blank.
	 */
	public static String formatInstructorNames(final ClassSection course){
		String ret = null;
		try{
			ClassInstructorList val = ClassInstructorList.from(course);
			if(val == null)
				return ret;
			
			Instructor[] items = val.getInstructors();
			
			String lname, fullname;
			fullname = "";
			// only the first instructor is shown
			if(items.length > 0){
				for(int n = 0;(n < 1 && n < items.length);n++){
					lname = (String)items[n].getValue("instructorName");
					if(!HttpUtil.isBlank(lname)){
						fullname += lname + "; ";
					}						
				}
			}
			if(!HttpUtil.isBlank(fullname))					
				ret = fullname.substring(0, fullname.length()-2);
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return ret;
	}
	
	/**
	 * Uses the same rules as formatMeetingTime, but reads the startTime and endTime string
	 * attributes of the indexed class meeting.
	 */
	public static String formatCourseMeetingTimes(final ClassSection course, final String sindex){
		String ret = null;
		int index = 0;
		try{
			ClassMeetingList objTimes = course.getMeetings();
			if(objTimes == null)
					return ret;
			if(!HttpUtil.isBlank(sindex)){
				try{
					index = Integer.parseInt(sindex.trim());
				}catch(Exception ex){
					ex.printStackTrace();
				}
			}			
			
			ClassMeeting[] times = objTimes.getClassMeetings();
			if(times.length > 0 && times.length > index){
				ret = times[index].getString("startTime");
				if(ret == null)
					ret = times[index].getString("endTime");
				else
					ret = ret + "-" + times[index].getString("endTime");
				
				if(ret != null){
					ret = ret.replace(" ", "");
				}
			}		
		}catch(Exception ex){
			ex.printStackTrace();
		}		
		return ret;
	}
	
	/**
	 * Appends a three-letter token for each day whose flag contains "Y", in Monday-to-Sunday
	 * order. For example, Monday and Wednesday flags give "MON, WED", and no flags give "".
	 */
	public static String formatDaysOfWeek(final ClassMeeting course){
		
		String days = "";
		String monday = course.getString("monday");
		String tuesday = course.getString("tuesday");
		String wednesday = course.getString("wednesday");
		String thursday = course.getString("thursday");
		String friday = course.getString("friday");
		String saturday = course.getString("saturday");
		String sunday = course.getString("sunday");		
		
		if(monday.contains("Y"))
			days += "MON";
		if(tuesday.contains("Y")){
			// Every token is three characters, so a length above 1 means an earlier day was
			// already written and a separator is needed.
			if(days.length() > 1)
				days += ", ";
			days += "TUE";
		}
		if(wednesday.contains("Y")){
			if(days.length() > 1)
				days += ", ";
			days += "WED";
		}
		if(thursday.contains("Y")){
			if(days.length() > 1)
				days += ", ";
			days += "THU";
		}
		if(friday.contains("Y")){
			if(days.length() > 1)
				days += ", ";
			days += "FRI";
		}
		if(saturday.contains("Y")){
			if(days.length() > 1)
				days += ", ";
			days += "SAT";
		}
		if(sunday.contains("Y")){
			if(days.length() > 1)
				days += ", ";
			days += "SUN";
		}
		
		return days;
	}
	
	public static String formatWaitlistPosition(final ClassSection course){
		String ret = null;
		try{
			// A new ClassSection is built from the same data for the wait-list check. The position
			// is shown only when waitListCode is 1 and the position is positive; otherwise the
			// result is null.
			ClassSection section = new ClassSection(course.getData());
			if(CurrentEnrollmentsTask.hasWaitListSeat(section)){
				int wlcode = DateFormatter.parseInt(course.getString("waitListCode"));
				int wlpos = DateFormatter.parseInt(course.getString("waitListPosition"));
				if(wlcode == 1 && wlpos > 0){
					ret = Integer.toString(wlpos);
				}
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}		
		return ret;
	}
	
	// return the already loaded field map for a config resource, or null
	public static Map getFieldMap(final Context context, final int resourceId){
		// Returns one of three maps by resource id, but only once that map has been loaded. An
		// unknown id or a still-empty map returns null, and this method never loads anything
		// itself.
		if(resourceId == R.raw.enrollment_list && !AppState.enrollmentListFields.isEmpty()){
			return AppState.enrollmentListFields;
		}
		if(resourceId == R.raw.courses_list && !AppState.coursesListFields.isEmpty()){
			return AppState.coursesListFields;
		}
		if(resourceId == R.raw.enrollment_details && !AppState.enrollmentDetailsFields.isEmpty()){
			return AppState.enrollmentDetailsFields;
		}
		return null;
	}
	
	/**
	 * Unlike getFieldMap, this covers eight names, including courses_list. Any other name, or a
	 * map not yet filled, returns null.
	 */
	public static Map getFieldMapByName(final Context context, final String configName){
		// return the already loaded field map for a config name, or null
		try{
			if("enrollment_list".equalsIgnoreCase(configName)){
				if(!AppState.enrollmentListFields.isEmpty()){
					return AppState.enrollmentListFields;
				}
			}else if("courses_list".equalsIgnoreCase(configName)){
				if(!AppState.coursesListFields.isEmpty()){
					return AppState.coursesListFields;
				}
			}else if("enrollment_sc_list".equalsIgnoreCase(configName)){
				if(!AppState.enrollmentScListFields.isEmpty()){
					return AppState.enrollmentScListFields;
				}
			}else if("enrollment_classes_list".equalsIgnoreCase(configName)){
				if(!AppState.enrollmentClassesListFields.isEmpty()){
					return AppState.enrollmentClassesListFields;
				}
			}else if("enrollment_coreq_list".equalsIgnoreCase(configName)){
				if(!AppState.enrollmentCoreqListFields.isEmpty()){
					return AppState.enrollmentCoreqListFields;
				}
			}else if("enrollment_details".equalsIgnoreCase(configName)){
				if(!AppState.enrollmentDetailsFields.isEmpty()){
					return AppState.enrollmentDetailsFields;
				}
			}else if("enrollment_swap_list".equalsIgnoreCase(configName)){
				if(!AppState.enrollmentSwapListFields.isEmpty()){
					return AppState.enrollmentSwapListFields;
				}
			}else if("enrollment_coreq".equalsIgnoreCase(configName)){
				if(!AppState.enrollmentCoreqFields.isEmpty()){
					return AppState.enrollmentCoreqFields;
				}
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}		
		return null;
	}
	
	/**
	 * Each non-null requirementDescr is followed by "||", for example "A||B||". When no
	 * descriptions are present, the empty text is blank and the result is null.
	 */
	public static String formatRequirements(final Context context, final ClassSection course){
		String ret = null;
		try{
			ClassSection section = new ClassSection(course.getData());
			if(section == null)
				return ret;
			
			RequirementList objreqs = section.getRequirements();
			if(objreqs == null)
					return ret;
			
			Requirement[] reqs = objreqs.getRequirements();
			String req = "";
			for(int n = 0;n < reqs.length;n++){
				String slot = reqs[n].getString("requirementDescr");
				if (slot != null){
					req += slot + "||";
				}
			}
			if(!HttpUtil.isBlank(req)){
				ret = req;
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return ret;
	}
	
	/**
	 * Turns a blank string into "", so callers can concatenate the result and test it with isBlank
	 * without a null check.
	 */
	public static String formatTextOrEmpty(final Context context, String str){
		return valueOrDefault(str, "");
	}
	
	/**
	 * Builds a <br/>-separated block per meeting: days, time range, building, then "Rm: " plus the
	 * room, skipping any blank part. For example: "<br/>MON,
	 * WED<br/>9:00AM-10:15AM<br/>Hall<br/>Rm: 101<br/>".
	 */
	public static String formatMeetingInfo(final Context context, final ClassSection course){
		String ret = null;
		
		try{
			String meetingInfoItem = "";
			ClassMeetingList objMeetings = course.getMeetings();
			if(objMeetings != null){
				ClassMeeting[] times = objMeetings.getClassMeetings();
				if(times.length > 0){
					for(int n = 0;n < times.length;n++){
						String days = "", timein = "", building = "", room = "";
						days = CourseFormatter.formatDaysOfWeek(times[n]);
						timein = times[n].getString("startTime");
						// The time range follows the formatCourseMeetingTimes rules, with spaces
						// removed from the joined text.
						if (timein == null)
							timein = times[n].getString("endTime");
						else
							timein = timein + "-" + times[n].getString("endTime");
						
						if (timein != null)
							timein = timein.replace(" ", "");

						building = times[n].getString("buildingName");
						if (!HttpUtil.isBlank(times[n].getString("room"))) {
							String roomstr = times[n].getString("room");
							room = "Rm: " + roomstr;
						}
						
						if(!HttpUtil.isBlank(days)){
							meetingInfoItem += days + "<br/>";
						}
						if(!HttpUtil.isBlank(timein)){
							meetingInfoItem += timein + "<br/>";
						}
						if(!HttpUtil.isBlank(building)){
							meetingInfoItem += building + "<br/>";
						}
						if(!HttpUtil.isBlank(room)){
							meetingInfoItem += room + "<br/>";
						}
					}
				}
			}
			if(!HttpUtil.isBlank(meetingInfoItem)){
				// A leading <br/> is added so the block starts on a new line after any label
				// prefix. When no meeting produced any text, the method returns null.
				ret = "<br/>" + meetingInfoItem;
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
		
		return ret;
	}
	
	/**
	 * Joins every non-null instructorName, each followed by "||", for example "Ann||Bo||". When
	 * there are no instructors, the blank result becomes null.
	 */
	public static String formatInstructorNamesDelimited(final Context context, final ClassSection course){
		String ret = null;
		
		try{
			ClassSection section = new ClassSection(course.getData());
			if(section == null)
				return ret;
			
			ClassInstructorList objInstructors = section.getInstructors();
			if(objInstructors == null)
					return ret;
			
			Instructor[] instructors = objInstructors.getInstructors();
			String instructor = "";
			for(int n = 0;n < instructors.length;n++){
				String slot = instructors[n].getString("instructorName");
				if (slot != null){
					instructor += slot + "||";
				}
			}			
			if(!HttpUtil.isBlank(instructor)){
				ret = instructor;
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return ret;
	}

	/**
	 * Delegates to getFieldMap, so it also returns null until the matching map has been loaded.
	 */
	public static Map getFieldMapForResource(final Context context, final int resourceId) { return getFieldMap(context, resourceId); }
}
