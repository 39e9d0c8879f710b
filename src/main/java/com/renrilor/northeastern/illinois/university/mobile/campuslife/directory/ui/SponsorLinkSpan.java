/*
 * Link span for the home screen's sponsor text that records a "Sponsor" tracking event, then lets
 * URLSpan open its URL.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.text.style.URLSpan;
import android.view.View;

import com.b.a.tracking.Tracker;

class SponsorLinkSpan
  extends URLSpan
{
  SponsorLinkSpan(HomeScreen screen, String url)
  {
    super(url);
  }
  
  @Override
  public void onClick(View view)
  {
    Tracker.getInstance().track("Sponsor");
    super.onClick(view);
  }
}
