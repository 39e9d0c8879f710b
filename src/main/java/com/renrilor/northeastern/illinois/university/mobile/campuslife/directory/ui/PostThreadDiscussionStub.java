/*
 * Declares an empty package-private class with no members.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

class PostThreadDiscussionStub {
}
