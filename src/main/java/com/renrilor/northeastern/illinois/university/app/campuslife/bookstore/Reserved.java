/*
 * Declares an empty package-private class with no members.
 */
package com.renrilor.northeastern.illinois.university.app.campuslife.bookstore;

class Reserved {
}
