// Stand-in for Google Play services maps (a renderer that is not rebuilt): told once the map has been laid out and camera moves that fit bounds can run.
package com.google.android.gms.maps;

public interface l {
	void a();
}
