/*
 * Declares an empty final class with no fields or methods.
 */
package com.renrilor.northeastern.illinois.university.m.campuslife.directory;

public final class DirectoryUtils {
}
