/*
 * Holds one key and value pair parsed from a rule.
 */
package com.renrilor.northeastern.illinois.university.m.campuslife.bookstore;

class RuleCondition {
    String key;
    String value;
    final RuleSet owner;

    RuleCondition(RuleSet owner) {
        this.owner = owner;
    }
}
