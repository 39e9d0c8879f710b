// Stand-in for Google Play services maps (a renderer that is not rebuilt): told the map once it is ready.
package com.google.android.gms.maps;

public interface w {
	void a(c map);
}
