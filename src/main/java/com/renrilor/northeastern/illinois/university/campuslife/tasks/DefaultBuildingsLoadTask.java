/*
 * Reuses the buildings loader unchanged under a second type name.
 */
package com.renrilor.northeastern.illinois.university.campuslife.tasks;

public class DefaultBuildingsLoadTask extends BuildingsLoadTask {}
