/*
 * Reads iCalendar text into a list of event records that fall within a date window around the
 * current time. parse loads the stream, sets up the shared working fields and the window, and then
 * calls parseBuffer. parseBuffer unfolds the text and splits it into lines, passing each one to
 * parseLine. parseLine runs a small state machine over the BEGIN/END markers and stores properties
 * on currentEvent. At END:VEVENT it settles the end time, expands recurrence rules through
 * RecurrenceBuilder and appends the events that pass the window filter. The calendar, date and
 * list fields exist only while parse runs, and parse clears them before returning the EventList.
 */
package com.b.a.recurrence;

import com.norsarix.loader.Constants;
import com.school.core.model.EventList;
import com.school.model.DataNode;
import com.school.model.EventItem;
import com.net.http.util.HttpUtil;
import com.net.http.util.LongList;
import com.net.http.util.ObjectList;

import java.io.InputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.TimeZone;

public class IcsParser {
    /**
     * Read once when the class loads; it gives the TIMEZONE for each new event and the zone used
     * for timestamps when no TZID has been seen.
     */
    private static TimeZone         defaultZone  = TimeZone.getDefault();
    private ObjectList              results;
    private String                  lineEnd;
    /**
     * 0 means outside any calendar or inside an alarm, 1 means inside VCALENDAR waiting for an
     * event, and 2 means inside VEVENT, where properties are stored on currentEvent.
     */
    private int                     state        = 0;
    private int                     alarmReturnState = 0;
    private EventItem               currentEvent;
    /**
     * Set after SUMMARY or DESCRIPTION so that following lines without a property name are
     * appended to the value stored under multiLineKey.
     */
    private boolean                 continuation = false;
    private String                  multiLineKey;
    private RecurrenceBuilder       recurrenceExpander;
    private Calendar                calendar;
    private Date                    date;
    /**
     * Set by a TZID parameter on DTSTART/DTEND or by a TZID line, and reset only at the start of
     * parse, so a zone seen in one event carries over to later events in the same stream.
     */
    private String                  tzId;
    /**
     * Window bounds in milliseconds, set by parse; an event is kept only if its start lies between
     * them.
     */
    private long                    rangeEnd, rangeStart;

    /**
     * Relies on the date field, so it only works while parse runs; midnight is tested in the
     * default zone. Example: start Monday 00:00 and end Wednesday 00:00 differ by 172800000 ms,
     * which is more than a day, so DTEND becomes Tuesday 23:59. An event of exactly 86400000 ms
     * keeps its end because the comparison is strict.
     */
    private void adjustAllDayEnd() {
        if ( currentEvent != null ) {
            long start = currentEvent.getStart();
            long end   = currentEvent.getEnd();
            // For multi-day events ending at 0:00:00, move the end back to 23:59:00
            if (end != 0 && start != 0) {
                Calendar cal = Calendar.getInstance();
                date.setTime(end);
                cal.setTime(date);
                if ( ((end-start) > 86400000) &&
                     cal.get(Calendar.HOUR_OF_DAY) == 0 &&
                     cal.get(Calendar.MINUTE) == 0 &&
                     cal.get(Calendar.SECOND) == 0) {
                    date.setTime(end-60000);
                    currentEvent.putLong("DTEND", date.getTime());
                }
            }
        }
    }


    private void parseLine(String line) {
        if ( line != null ) {
          // Line splitting can leave one leading newline on a line; dropping it keeps the
          // startsWith tests working.
          if ( line.startsWith("\n")) {
              line = line.substring(1);
          }
          if ( state != 2 ) {
            // Not inside an event
            continuation = false;
          }
          // BEGIN:VALARM drops to state 0 so alarm properties never reach the event. END:VALARM
          // returns to the state in force before the alarm, so an enclosing event's remaining
          // lines are read.
          if ( line.startsWith("BEGIN:VCALENDAR")) {
            state = 1;
          } else if (line.startsWith("END:VCALENDAR") ||
                     line.startsWith("BEGIN:VTIMESTAMP") ||
                     line.startsWith("END:VTIMESTAMP")) {
              // Closing the calendar, and the VTIMESTAMP markers, return to state 0, so every line
              // is ignored until the next BEGIN:VCALENDAR.
              state = 0;
          } else if ( line.startsWith("BEGIN:VALARM")) {
            alarmReturnState = state;
            state = 0;
          } else if ( line.startsWith("END:VALARM")) {
            state = alarmReturnState;
          } else if ( state == 1 ) {
            if ( line.startsWith("BEGIN:VEVENT")) {
              // Start new event
              state = 2;
              currentEvent = new EventItem();
              // Acts as the default; END:VEVENT replaces it when a tzId is known.
              currentEvent.putString("TIMEZONE", defaultZone.getID());
            }
          } else if ( state == 2 ) {
            if ( !continuation) {
              // Unless the previous line left a continuation open, the multi-line key is dropped,
              // so a property line never appends to an earlier value.
              multiLineKey = null;
            }
            if ( line.startsWith("DURATION")) {
              // Duration of event
              continuation = false;
              long duration = parseDuration(line);
              // parseDuration returns seconds and the event stores milliseconds, so it can be
              // added straight to DTSTART; for example, PT1H30M gives 5400, which is stored as
              // 5400000.
              currentEvent.putLong("DURATION", duration*1000);
            } else if ( line.startsWith("URL")) {
              // URL of event
              continuation = false;
              int length = line.indexOf(":");
              if ( length != -1 ) {
                String temp = line.substring(length+1);
                temp = temp.trim();
                currentEvent.putString("URL", temp);
              }
            } else if ( line.startsWith("LOCATION")) {
              // Location of event
              continuation = false;
              int length = line.indexOf(":");
              if ( length != -1 ) {
                String temp = line.substring(length+1);
                temp = temp.trim();
                if ( temp != null && temp.length() > 0 ) {
                  currentEvent.putString("LOCATION", temp);
                }
              }
            } else if (line.startsWith("X-ALT-DESC")) {
                continuation = false;
            } else if ( line.startsWith("ORGANIZER")) {
              // Organizer of event
              continuation = false;
              // The search runs on a lowercased copy so any case of the prefix matches; the offset
              // of 7 skips the prefix's seven characters and takes the address from the original
              // line.
              int length = line.toLowerCase().lastIndexOf("mailto:");
              if ( length > -1 ) {
                currentEvent.putString("Organizer", line.substring(length+7));
              }
            } else if ( line.startsWith("X-MS-OLK-SENDER")) {
              // Sender of event
              continuation = false;
              int length = line.toLowerCase().lastIndexOf("mailto:");
              if ( length > -1 ) {
                currentEvent.putString("Sender", line.substring(length+7));
              }
            } else if ( line.startsWith("DTEND")) {
              // End date of event
              continuation = false;
              // The zone is updated before the timestamp is read, so the time is read in this
              // TZID; if there is none, the last zone seen or the default zone is used.
              String temp = TimeZoneParser.extractTzid(line);
              if (temp != null) {
                  tzId = temp;
              }
              long timestamp = HttpUtil.parseTimestamp(line, tzId == null ? defaultZone.getID() : tzId);
              currentEvent.putLong("DTEND", timestamp);
              // Has an effect only when DTSTART came earlier in the event, because the adjustment
              // needs both times.
              adjustAllDayEnd();
            } else if ( line.startsWith("DTSTART")) {
              // Start date of event
              continuation = false;
              String temp = TimeZoneParser.extractTzid(line);
              if (temp != null) {
                  tzId = temp;
              }
              long timestamp = HttpUtil.parseTimestamp(line, tzId == null ? defaultZone.getID() : tzId);
              currentEvent.putLong("DTSTART", timestamp);
            } else if ( line.startsWith("END:VEVENT")) {
              // Done processing current event
              continuation = false;
              if ( null != tzId ) {
                currentEvent.putString("TIMEZONE", tzId);
              }
              // When a start and a duration are present, the end is computed as start plus
              // duration.
              if ( currentEvent.getStart() != 0 &&
                   currentEvent.getDuration() > 0 ) {
                // computeEnd cannot return null here because the start was checked to be non-zero;
                // a duration replaces any DTEND already read.
                Date endDate = computeEnd();
                currentEvent.putLong("DTEND", endDate.getTime());
                adjustAllDayEnd();
              }
              if ( currentEvent.getRules() != null) {
                // Expand recurring events
                long oldStart = currentEvent.getStart();
                date.setTime(oldStart);
                calendar.setTime(date);
                int hour    = calendar.get(Calendar.HOUR_OF_DAY);
                int minute  = calendar.get(Calendar.MINUTE);
                // The time of day of the original start, in the default zone, is reapplied to
                // every generated date.
                int second  = calendar.get(Calendar.SECOND);

                long eventStart = calendar.getTime().getTime();

                // If the series begins after the window, nothing is expanded and the event itself
                // then fails the window filter.
                if (eventStart < rangeEnd) {
                    LongList recurDates;
                    // The rules are the raw RRULE, RDATE, EXRULE and EXDATE lines collected by
                    // addRule.
                    recurDates  = recurrenceExpander.buildDates(currentEvent.getRules(),tzId,eventStart,rangeStart,rangeEnd);
                    if (null != recurDates) {
                        long[] recurTimes = recurDates.toArray();
                        for ( int i = 0; i < recurTimes.length; i++ ) {
                            date.setTime(recurTimes[i]);
                            calendar.setTime(date);
                            int tempHour = calendar.get(Calendar.HOUR_OF_DAY);
                            // When a generated date carries an hour of 0, the hour from the start
                            // or from an earlier date is kept; the variable is carried forward
                            // across iterations.
                            if ( tempHour > 0 ) {
                                hour = tempHour;
                            }
                            calendar.set(Calendar.HOUR_OF_DAY, hour);
                            calendar.set(Calendar.MINUTE, minute);
                            calendar.set(Calendar.SECOND, second);
                            long newStart = calendar.getTime().getTime();
                            // The end keeps the event's original length, measured as end minus
                            // start.
                            long newEnd = (currentEvent.getEnd() - currentEvent.getStart()) + newStart;
                            newStart = newStart+HttpUtil.offsetDifference(eventStart,newStart,tzId);
                            newEnd = newEnd+HttpUtil.offsetDifference(eventStart,newEnd,tzId);
                            // The first generated date moves the event itself to that occurrence;
                            // each later date becomes a copy, which is filtered on its own.
                            if ( i == 0 ) {
                                if ( currentEvent.getEnd() > 0 ) {
                                    currentEvent.putLong("DTEND", newEnd);
                                } else if ( currentEvent.getEnd() == 0 &&
                                            currentEvent.getDuration() > 0 ) {
                                    currentEvent.putLong("DTEND", newStart+currentEvent.getDuration());
                                }
                                currentEvent.putLong("DTSTART", newStart);
                            } else {
                                EventItem newEvt = EventItem.copy(currentEvent);
                                newEvt.putLong("DTSTART", newStart);
                                if ( newEvt.getEnd() > 0 ) {
                                    newEvt.putLong("DTEND", newEnd);
                                } else if ( newEvt.getEnd() == 0 &&
                                            newEvt.getDuration() > 0 ) {
                                    newEvt.putLong("DTEND", newStart+newEvt.getDuration());
                                }
                                // Make sure event is not in past
                                long now = System.currentTimeMillis();
                                // The start must fall inside the window, and an end, if present,
                                // must not be before now, so an occurrence still in progress is
                                // kept.
                                if ( newEvt.getStart() >= rangeStart &&
                                     newEvt.getStart() <= rangeEnd &&
                                     (newEvt.getEnd() == 0 ||
                                      newEvt.getEnd() > 0 && newEvt.getEnd() >= now) ) {
                                    results.append(newEvt);
                                }
                            }
                        }
                    }
                }
              }
              // Make sure event is not in past
              long now = System.currentTimeMillis();
              // The event itself is appended after any copies made in the loop, so its later
              // occurrences come before it in the results.
              if ( currentEvent.getStart() >= rangeStart &&
                   currentEvent.getStart() <= rangeEnd &&
                   (currentEvent.getEnd() == 0 ||
                    currentEvent.getEnd() > 0 && currentEvent.getEnd() >= now) ) {
                  // Event is valid
                  results.append(currentEvent);
              }
              // Returning to state 1 lets the next BEGIN:VEVENT start a fresh record.
              state = 1;
            } else if (line.startsWith("EXDATE")) {
                continuation = false;
                // Exclusions are stored as rule lines too, so getRules is non-null for an event
                // that has only EXDATE or RDATE.
                currentEvent.addRule(line);
            } else if ( line.startsWith("PRIORITY")) {
              // Priority of event
              continuation = false;
              int length = line.indexOf(":");
              if ( length != -1 ) {
                String temp = line.substring(length+1);
                temp = temp.trim();
                if ( temp != null && temp.length() > 0 ) {
                  currentEvent.putString("PRIORITY", temp);
                }
              }
            } else if (line.startsWith("EXRULE")) {
                continuation = false;
                currentEvent.addRule(line);
            } else if (line.startsWith("RDATE")) {
                continuation = false;
                currentEvent.addRule(line);
            } else if (line.startsWith("RRULE")) {
                continuation = false;
                currentEvent.addRule(line);
            } else if (line.startsWith("TZID")) {
                continuation = false;
                // Index 5 skips "TZID" and one separator character; a name that parseTimeZoneId
                // does not resolve leaves tzId unchanged.
                String timeZoneName = line.substring(5, line.length());
                String tempId = TimeZoneParser.parseTimeZoneId(timeZoneName);
                if ( tempId != null ) {
                    tzId = tempId;
                }
            } else {
                // Every other line goes through generic key:value handling, including continuation
                // text.
                parseProperty(line);
            }
          }
        }
    }

    /**
     * The line ending is chosen again for each line: "\r\n" is used when it comes before the next
     * "\n". For example, with "A\r\nB\nC", A ends at "\r\n" and B at "\n", and C, which has no
     * terminator, is parsed by the tail check. Text with no line break at all parses nothing.
     */
    private void parseBuffer(StringBuffer buffer) {
        if ( buffer != null ) {
            StringBuffer tempBuf = HttpUtil.unfoldLines(buffer);
            String tempStr = tempBuf.toString();
            int nextIdx = tempStr.indexOf("\r\n");
            int lastIdx = tempStr.indexOf("\n");
            if ( nextIdx >= 0 && (lastIdx < 0 || nextIdx < lastIdx) ) {
              lineEnd = "\r\n";
            } else {
              lineEnd = "\n";
            }
            int idx = 0;
            lastIdx = tempStr.indexOf(lineEnd);
            while (lastIdx != -1) {
                parseLine(tempStr.substring(idx,lastIdx));
                idx = lastIdx+lineEnd.length();
                nextIdx = tempStr.indexOf("\r\n", idx);
                lastIdx = tempStr.indexOf("\n", idx);
                if ( nextIdx >= 0 && (lastIdx < 0 || nextIdx < lastIdx) ) {
                  lineEnd = "\r\n";
                } else {
                  lineEnd = "\n";
                }
                lastIdx = tempStr.indexOf(lineEnd, idx);
                // Handles a final line with no terminator, which the loop test would otherwise
                // skip.
                if (lastIdx == -1 && tempBuf.length() > idx) {
                    parseLine(tempStr.substring(idx,tempBuf.length()));
                }
            }
        }
    }

    /**
     * Returns true when a line containing a colon should be treated as continuation text rather
     * than a new property. This applies only while a continuation is open, when the part before
     * the colon has 15 or more characters or contains anything other than uppercase letters, '-'
     * or ';'. For example, "Note: bring lunch" inside a DESCRIPTION is appended, while "X-FOO:bar"
     * starts a property.
     */
    private boolean isNewProperty(String line, int index) {
        boolean result = false;
        if ( continuation ) {
            String temp = line.substring(0, index);
            if ( temp.length() < 15 ) {
                if ( !isUpperCaseName(temp)) {
                    result = true;
                }
            } else {
                result = true;
            }
        }
        return result;
    }

    /**
     * Returns seconds. Digits are gathered until a unit letter is reached: W, D, H, M and S add
     * weeks, days, hours, minutes and seconds, and any other letter, or a zero count, adds
     * nothing. The ":P" marker must come after the first character, or the result is 0.
     */
    private long parseDuration(String line) {
      long timeLength = 0;
      if ( line != null ) {
        String temp = null;
        int length = line.indexOf(":P");
        if ( length > 0 ) {
            temp = line.substring(length+2);
            String num = "";
            for ( int i = 0; i < temp.length(); i++ ) {
                char c = temp.charAt(i);
                if ( Character.isDigit(c) ) {
                    num += temp.charAt(i);
                } else {
                    int value = 0;
                    try {
                        value = Integer.parseInt(num);
                    } catch ( NumberFormatException e ) { }
                    if ( value > 0 ) {
                        if ( c == 'W' ) {
                            timeLength += (value*604800);
                        } else if ( c == 'D' ) {
                            timeLength += (value*86400);
                        } else if ( c == 'H' ) {
                            timeLength += (value*3600);
                        } else if ( c == 'M' ) {
                            timeLength += (value*60);
                        } else if ( c == 'S' ) {
                            timeLength += value;
                        }
                    }
                    num="";
                }
            }
        }
      }
      return timeLength;
    }

    /**
     * Returns null when the event has no start; the caller checks for this before using it.
     */
    private Date computeEnd() {
        Date endDate = null;
        if ( currentEvent != null ) {
            long start = currentEvent.getStart();
            if ( start != 0 ) {
                endDate = new Date(start+currentEvent.getDuration());
            }
        }
        return endDate;
    }

    private void parseProperty(String line) {
        if ( line != null ) {
            int idx = line.indexOf(':');
            // A colon at the very end means an empty value; nothing is stored and any continuation
            // ends.
            if ( idx > 0 &&
                 idx == line.length()-1 ) {
              multiLineKey = null;
              continuation = false;
            } else if ( idx > 0 &&
                        idx < line.length()-2 &&
                        !isNewProperty(line, idx)) {
                String key = line.substring(0, idx);
                String value = line.substring(idx+1);
                value = value.trim();
                // Parameters become separate entries; for example, "SUMMARY;LANGUAGE=en:Meeting"
                // stores LANGUAGE as "en" and SUMMARY as "Meeting".
                if ( key.indexOf(';') > 0 ) {
                    String[] values = HttpUtil.split(key, ';');
                    key = values[0];
                    for ( int i = 1; i < values.length; i++ ) {
                        int dash = values[i].indexOf('=');
                        // A parameter needs at least two characters after '=', so "X=a" is
                        // dropped.
                        if ( dash > 0 && dash < values[i].length()-2 ) {
                            currentEvent.putString(values[i].substring(0, dash),
                                           HttpUtil.unescapeIcal(values[i].substring(dash+1)));
                        }
                    }
                }
                if ( key.equals("SUMMARY") ||
                     key.equals("DESCRIPTION") ) {
                  multiLineKey = key;
                  continuation = true;
                } else {
                  multiLineKey = null;
                  continuation = false;
                }
                currentEvent.putString(key, HttpUtil.unescapeIcal(value));
            } else if ( continuation &&
                        !HttpUtil.isBlank(multiLineKey) ) {
                String temp = currentEvent.getString(multiLineKey);
                if (!HttpUtil.isBlank(temp)) {
                    String tempLine = line.trim();
                    currentEvent.putString(multiLineKey, temp+HttpUtil.unescapeIcal(tempLine));
                }
            }
        }
    }

    /**
     * Accepts only uppercase letters, '-' and ';'; an empty name passes, and a digit fails.
     */
    private static boolean isUpperCaseName(String name) {
        boolean result = false;
        for ( int i = 0; i < name.length(); i++ ) {
            if ( !Character.isUpperCase(name.charAt(i)) &&
                 name.charAt(i) != '-' &&
                 name.charAt(i) != ';' ) {
                return result;
            }
        }
        result = true;
        return result;
    }

    public DataNode parse(InputStream inStream) {
      Hashtable contacts = null;
      if (inStream != null) {
        StringBuffer buffer = HttpUtil.readToBuffer(inStream);
        if ( buffer != null ) {
          // Build data structures
          results = new ObjectList();
          tzId = null;
          calendar = Calendar.getInstance();
          date = new Date(0);
          recurrenceExpander = new RecurrenceBuilder();
          long today = System.currentTimeMillis();
          // The window runs from daysBehind days plus one day before now to eventsWindowDays days
          // plus one day after now, all computed in long to avoid int overflow.
          rangeEnd = (Constants.eventsWindowDays *86400000L) +today+86400000L;
          rangeStart = today-(Constants.daysBehind*86400000L)-86400000L;
          // Parse data into different records
          parseBuffer(buffer);
        }
      }
      // An EventList is returned even for a null stream or an unreadable buffer; in that case it
      // holds an empty list.
      contacts = new Hashtable();
      contacts.put("entries", results != null ? results : new ObjectList());
      EventList cnode =  new EventList(contacts);

      // Clean up
      recurrenceExpander = null;
      date            = null;
      calendar        = null;
      results         = null;

      return cnode;
    }
}
