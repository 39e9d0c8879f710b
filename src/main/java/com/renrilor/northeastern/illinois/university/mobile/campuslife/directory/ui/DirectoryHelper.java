/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

class DirectoryHelper 
{
}
