/*
 * Empty package-private class with only a no-argument constructor and no state.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.tablet;

class TabletPlaceholder
{

	TabletPlaceholder()
	{
	}
}
