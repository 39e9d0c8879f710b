/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.renrilor.northeastern.illinois.university.m.campuslife.bookstore;

class RuleRegistry {
}
