/*
 * Loads validation rules and field-action rules from a raw properties resource and evaluates them.
 * The constructor reads the properties, but rules are parsed lazily by parseRuleCounts, reached
 * through ensureLoaded or hasSearchRules. Until one of those has run, matches and applyFieldAction
 * see no rules. matches walks the search rules in index order and records the first failing rule's
 * message for getMessage. applyFieldAction finds the first field rule conditioned on a key with a
 * true or false value and pushes its actions to a listener.
 */
package com.renrilor.northeastern.illinois.university.m.campuslife.bookstore;

import com.renrilor.northeastern.illinois.university.app.campuslife.bookstore.StringPairListener;
import android.content.Context;
import android.content.res.Resources;

import com.net.http.util.HttpUtil;
import com.school.model.DataObject;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

public class RuleSet {

    private int resourceId;
    private Properties properties;
    /**
     * Package-visible so Rule can look up the localized all and none strings.
     */
    Context context;

    /**
     * Search parameter names that Rule joins, in this order, when an action key is time.
     */
    public static String[] timeKeys = {
            "startTime",
            "endTime"
    };

    /**
     * Search parameter names that Rule joins, in this order, when an action key is day.
     */
    public static String[] dayKeys = {
            "monday",
            "tuesday",
            "wednesday",
            "thursday",
            "friday",
            "saturday",
            "sunday"
    };

    private List searchRules;
    private List fieldRules;
    /**
     * -1 means not parsed yet. It stays -1 while the count property is blank or not a number, so
     * each later parse call tries again.
     */
    private int searchRuleCount = -1;
    private int fieldRuleCount = -1;
    /**
     * Target of the last failing search rule, reset on every matches call.
     */
    private String message;

    public RuleSet(Context context, int resourceId) {
        this.context = context;
        this.resourceId = resourceId;
        searchRules = new ArrayList();
        fieldRules = new ArrayList();
        loadProperties();
    }

    /**
     * Reads the resource given to the constructor into properties and closes the stream even when
     * loading throws; any failure is printed rather than thrown.
     */
    private void loadProperties() {
        Resources resources = context.getResources();
        try {
            InputStream input = resources.openRawResource(resourceId);
            try {
                properties = new Properties();
                properties.load(input);
            } finally {
                input.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Rule format: conditions?actions?minMatches?message, where conditions and actions are key:value pairs joined by '|'
    private void loadSearchRules() {
        // Reads search_validation_rule1 through search_validation_rule<count>. A blank or missing
        // entry is skipped, so the list can hold fewer rules than the count.
        if (searchRuleCount > 0) {
            for (int i = 1; i <= searchRuleCount; i++) {
                String value = properties.getProperty("search_validation_rule" + i);
                if (!HttpUtil.isBlank(value)) {
                    Rule rule = new Rule(this);
                    // Example: role:staff|term:fall?isbn:x|course:y?1?Pick a course gives two
                    // conditions, two actions, minMatches 1 and that message. Sections past the
                    // fourth are ignored, and split drops trailing empty sections.
                    String[] sections = value.split("\\?");
                    if (sections != null) {
                        for (int s = 0; s < sections.length; s++) {
                            if (s == 0) {
                                String[] keyValues = sections[0].split("\\|");
                                for (int k = 0; k < keyValues.length; k++) {
                                    // A pair must split into exactly two parts, so an entry with
                                    // no colon, or with a colon inside its value, is dropped.
                                    final String[] pair = keyValues[k].split("\\:");
                                    if (pair.length == 2) {
                                        RuleCondition param = new RuleCondition(this);
                                        param.key = pair[0];
                                        param.value = pair[1];
                                        rule.conditions.add(param);
                                    }
                                }
                            }
                            if ( s == 1 ) {
                                String[] keyValues = sections[1].split("\\|");
                                for (int k = 0; k < keyValues.length; k++) {
                                    final String[] pair = keyValues[k].split("\\:");
                                    if (pair.length == 2) {
                                        RuleCondition param = new RuleCondition(this);
                                        param.key = pair[0];
                                        param.value = pair[1];
                                        rule.actions.add(param);
                                    }
                                }
                            }
                            if (s == 2) {
                                final String count = sections[2];
                                try {
                                    // A zero, negative or non-numeric count leaves minMatches at
                                    // 0, so the action count cannot fail the rule.
                                    int cnt = Integer.parseInt(count);
                                    if (cnt > 0) {
                                        rule.minMatches = cnt;
                                    }
                                } catch (NumberFormatException n) {/* Do nothing */}
                            }
                            if ( s == 3 ) {
                                final String message = sections[3];
                                if (!HttpUtil.isBlank(message)) {
                                    rule.target = message;
                                }
                            }
                        }
                    }
                    searchRules.add(rule);
                }
            }
        }
    }

    /**
     * Parses field_action_rule1 through field_action_rule<count> the same way as search rules, but
     * reads only the conditions and actions sections.
     */
    private void loadFieldRules() {
        if (fieldRuleCount > 0) {
            for ( int i = 1; i <= fieldRuleCount; i++ ) {
                String value = properties.getProperty("field_action_rule" + i);
                if (!HttpUtil.isBlank(value)) {
                    Rule rule = new Rule(this);
                    String[] sections = value.split("\\?");
                    if (sections != null) {
                        for (int s = 0; s < sections.length; s++) {
                            if (s == 0) {
                                String[] keyValues = sections[0].split("\\|");
                                for (int k = 0; k < keyValues.length; k++) {
                                    final String[] pair = keyValues[k].split("\\:");
                                    if (pair.length == 2) {
                                        RuleCondition param = new RuleCondition(this);
                                        param.key = pair[0];
                                        param.value = pair[1];
                                        rule.conditions.add(param);
                                    }
                                }
                            }
                            if ( s == 1 ) {
                                String[] keyValues = sections[1].split("\\|");
                                for (int k = 0; k < keyValues.length; k++) {
                                    final String[] pair = keyValues[k].split("\\:");
                                    if (pair.length == 2) {
                                        RuleCondition param = new RuleCondition(this);
                                        param.key = pair[0];
                                        param.value = pair[1];
                                        rule.actions.add(param);
                                    }
                                }
                            }
                        }
                    }
                    fieldRules.add(rule);
                }
            }
        }
    }

    /**
     * Checks only the search count; parseRuleCounts itself retries whichever count is still
     * unparsed.
     */
    public void ensureLoaded() {
        if ( searchRuleCount < 0 ) {
            parseRuleCounts();
        }
    }

    public void applyPair(StringPairListener that, String key) {
    }

    /**
     * The value matched is "true" or "false" from passing, compared ignoring case. Only the first
     * field rule with a matching condition applies its actions.
     */
    public void applyFieldAction(StringPairListener applyParams, String key, boolean passing) {
        final String value = Boolean.toString(passing);
        if ((fieldRuleCount > 0) && !(fieldRules.isEmpty())) {
            Iterator i = fieldRules.iterator();
            while (i.hasNext()) {
                Rule r = (Rule) i.next();
                if (r.hasCondition(key, value)) {
                    r.applyActions(applyParams, key, value);
                    return;
                }
            }
        }
    }

    /**
     * Fails on the first search rule whose matches returns false and leaves later rules unchecked;
     * an empty rule list passes.
     */
    public boolean matches(DataObject input, DataObject showParams) {
        message = null;
        if ((searchRuleCount > 0) && !(searchRules.isEmpty())) {
            Iterator i = searchRules.iterator();
            while (i.hasNext()) {
                Rule r = (Rule) i.next();
                if (!r.matches(input, showParams)) {
                    message = r.target;
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Triggers parsing on first use and reports whether a positive search count was read.
     */
    public boolean hasSearchRules() {
        if (searchRuleCount < 0) {
            parseRuleCounts();
        }
        return (searchRuleCount > 0);
    }

    /**
     * Once a count parses, it is not parsed again. Its rules are loaded right after a positive
     * parse, so the rule lists are filled only here. A count of zero or less is stored, and
     * nothing is loaded for it.
     */
    public void parseRuleCounts() {
        if ( searchRuleCount < 0 ) {
            final String count = properties.getProperty("search_validation_rules");
            if (!HttpUtil.isBlank(count)) {
                try {
                    searchRuleCount = Integer.parseInt(count);
                    if (searchRuleCount > 0) {
                        loadSearchRules();
                    }
                } catch ( NumberFormatException n) {
                    //Do nothing
                }
            }
        }
        if ( fieldRuleCount < 0 ) {
            final String count = properties.getProperty("field_action_rules");
            if (!HttpUtil.isBlank(count)) {
                try {
                    fieldRuleCount = Integer.parseInt(count);
                    if (fieldRuleCount > 0) {
                        loadFieldRules();
                    }
                } catch ( NumberFormatException n) {
                    //Do nothing
                }
            }
        }
    }

    /**
     * Null after a passing matches call; otherwise the failing rule's target, which may itself be
     * null.
     */
    public String getMessage() {
        return message;
    }
}
