// Stand-in for the crash-reporting kit handed to ReportingSdk.start (the reporting backend is not
// rebuilt): it marks that crash reports were asked for.
package com.reporting.crash;

public class CrashKit {
}
