/*
 * Declares an empty package-private class with no declared members.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.tablet;

class TabletPlaceholder2 {}
