/*
 * Declares an empty class with no fields or methods.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.tablet;

class TabletPlaceholder3
{
}
