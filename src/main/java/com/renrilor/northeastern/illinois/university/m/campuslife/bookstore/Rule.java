/*
 * Evaluates one parsed rule against a DataObject. A rule has conditions that gate it, actions that
 * name fields to check, a minimum count and a target message. RuleSet builds each Rule while
 * parsing properties. For search rules it calls matches and reads target when that returns false;
 * for field rules it calls hasCondition and then applyActions. conditionsMet runs first, and only
 * when it passes does meetsMinimum count the actions, using joinParts to collapse the day and time
 * parameters into one string each.
 */
package com.renrilor.northeastern.illinois.university.m.campuslife.bookstore;

import com.renrilor.northeastern.illinois.university.app.campuslife.bookstore.StringPairListener;
import com.net.http.util.HttpUtil;
import com.school.model.DataObject;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

class Rule {
    /**
     * Smallest number of actions that must remain after approximations are subtracted; stays 0
     * when the rule text gives no positive number.
     */
    int minMatches;
    /**
     * Message RuleSet reports when this rule fails; null unless the fourth section of the rule
     * text is non-blank.
     */
    String target;

    List conditions;
    List actions;
    final RuleSet owner;

    public Rule(RuleSet owner) {
        this.owner = owner;
        conditions = new ArrayList();
        actions = new ArrayList();
    }

    /**
     * Joins the non-blank values from the searchparameters table, taken for the seven day keys or
     * the two time keys in array order, with ':' between them. Example: monday M and friday F give
     * M:F. Returns null when the table is missing, no value is set, or valueType is neither day
     * nor time.
     */
    private String joinParts(DataObject input, String valueType) {
        String result = null;
        Hashtable parameters = (Hashtable) input.parseTable("searchparameters");

        if (parameters != null) {
            if (valueType.equals("day")) {
                for (int i = 0; i < RuleSet.dayKeys.length; i++) {
                    String day = (String) parameters.get(RuleSet.dayKeys[i]);
                    if (!HttpUtil.isBlank(day)) {
                        if (!HttpUtil.isBlank(result)) {
                            result += ":" + day;
                        } else {
                            result = day;
                        }
                    }
                }
            } else if (valueType.equals("time")) {
                for (int i = 0; i < RuleSet.timeKeys.length; i++) {
                    String day = (String) parameters.get(RuleSet.timeKeys[i]);
                    if (!HttpUtil.isBlank(day)) {
                        if (!HttpUtil.isBlank(result)) {
                            result += ":" + day;
                        } else {
                            result = day;
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * True only when every condition key has a non-blank input value equal, ignoring case, to the
     * condition value; an empty condition list passes.
     */
    private boolean conditionsMet(DataObject input) {
        Iterator iter = conditions.iterator();
        while ( iter.hasNext() ) {
            RuleCondition p = (RuleCondition) iter.next();
            final String value = input.getString(p.key);
            if ( ( HttpUtil.isBlank(value)) || (!value.equalsIgnoreCase(p.value) ) ) {
                    return false;
            }
        }
        return true;
    }

    /**
     * Counts the actions whose option value is blank while the input value is blank or equals the
     * localized all or none string. The rest must reach minMatches. Example: three actions, two of
     * them counted, minMatches 2 gives 3-2=1, so false. Action values are not read here. Any
     * exception is printed and the result is true.
     */
    private boolean meetsMinimum(DataObject input, DataObject showParams) {
        try {
            Iterator i = actions.iterator();
            int approximationCount = 0;
            while (i.hasNext()) {
                RuleCondition condition = (RuleCondition) i.next(); 
                String inputValue =
                        input.getString(condition.key);
                String optionValue = null;
                if (condition.key.equals("day") || condition.key.equals("time")) {
                    optionValue = joinParts(showParams, condition.key);
                } else {
                    Hashtable params = (Hashtable) showParams.parseTable("searchparameters");
                    optionValue = (params == null) ? null : (String) params.get(condition.key);
                }
                if (HttpUtil.isBlank(optionValue)) {
                    if (HttpUtil.isBlank(inputValue) ||
                            (inputValue.equalsIgnoreCase(owner.context.getString(R.string.all)))
                            || (inputValue.equalsIgnoreCase(owner.context.getString(R.string.none)))) {
                        approximationCount++;
                    }
                }
            }
            if ((actions.size() - approximationCount) < minMatches) {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Hands each action with a non-blank key and value to the listener, in list order.
     */
    public void applyActions(StringPairListener that, String field, String negativeValue) {
        Iterator i = actions.iterator();
        while (i.hasNext()) {
            RuleCondition c = (RuleCondition) i.next();
            if ((HttpUtil.isBlank(c.key)) || (HttpUtil.isBlank(c.value))) {
               continue;
            }
            that.onPair(c.key, c.value);
        }
    }

    /**
     * Returns true when the conditions are not met, so a rule only restricts the inputs it applies
     * to.
     */
    public boolean matches(DataObject input, DataObject showParams) {
        if ( conditionsMet(input) ) {
            return meetsMinimum(input, showParams);
        }
        return true;
    }

    /**
     * Case-insensitive search for a condition with both this key and this value; RuleSet passes
     * the text of a boolean as the value.
     */
    public boolean hasCondition(String field, String negativeValue) {
        Iterator iter = conditions.iterator();
        while ( iter.hasNext()  ) {
            RuleCondition c = (RuleCondition) iter.next();
            if ( (c.key.equalsIgnoreCase(field)) && ( c.value.equalsIgnoreCase(negativeValue) ) ) {
                return true;
            }
        }
        return false;
    }
}
