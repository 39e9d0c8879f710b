// Stand-in for the crash-reporting SDK (its backend is not rebuilt): start() records the kits it
// was given; nothing is sent anywhere.
package reporting.sdk.android.core;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ReportingSdk {
	static final List<Object> kits = new ArrayList<Object>();

	public static void start(Context context, Object... started) {
		kits.addAll(Arrays.asList(started));
	}
}
