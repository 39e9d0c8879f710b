/*
 * Package-private class with only an empty constructor; it has no fields or methods.
 */
package com.net.http.util;

class SpareMarker {

	SpareMarker() {
	}

}
