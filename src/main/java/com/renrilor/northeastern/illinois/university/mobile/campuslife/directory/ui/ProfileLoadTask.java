/*
 * Fetches a contact's profile and fills the detail screen with it. The request URL is profileUrl
 * plus the encoded entry id and "/profile". When the mode is not roasterDetail, a category query
 * follows, using the name AppState.categoryNames holds for userKey, or an empty value.
 * onPreExecute shows progress and onPostExecute hands the result to onProfileLoaded.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.widget.Toast;

import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.IntentExtras;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;
import com.renrilor.northeastern.illinois.university.campuslife.tasks.ItemFetchTask;
import com.school.model.Profile;
import com.net.http.util.HttpUtil;

import java.net.URLEncoder;

class ProfileLoadTask extends ItemFetchTask
{
    final DirectoryDetailScreen screen;
    
    public ProfileLoadTask( final DirectoryDetailScreen screen, final String s) {
        // The id is trimmed, backslashes become slashes, and it is URL-encoded. Example: id "a\b"
        // becomes "a/b", then "a%2Fb", giving profileUrl + "a%2Fb/profile".
        super(screen.profileUrl + URLEncoder.encode(screen.directoryEntry.getId().trim().replace('\\', '/')) + (s.equals(IntentExtras.roasterDetail) ? "/profile" : ("/profile?category=" + ((!HttpUtil.isBlank(screen.userKey)) ? ((!HttpUtil.isBlank((String) AppState.categoryNames.get(screen.userKey))) ? URLEncoder.encode((String) AppState.categoryNames.get(screen.userKey)) : "") : ""))), screen.isPrivate);
        this.screen = screen;
    }
    
    protected void onProfileLoaded(Profile profile) {
        if (profile == null) {
            final String attribute = screen.directoryEntry.getAttribute("optionEmail");
            final String attribute2 = screen.directoryEntry.getAttribute("optionPhone");
            // Without a profile, the entry's own phone and email options are shown if either is
            // set, both calls getting their possibly blank value; otherwise a network message is
            // shown.
            if (!HttpUtil.isBlank(attribute2) || !HttpUtil.isBlank(attribute)) {
                screen.showPhoneOption(attribute2);
                screen.showEmailOption(attribute);
            }
            else {
                Toast.makeText(screen, screen.getResources().getString(R.string.msg_network), Toast.LENGTH_SHORT).show();
            }
        }
        else {
            this.screen.details = profile;
            this.screen.loadDetails();
            this.screen.showProfilePhones(profile);
            this.screen.showProfileEmails(profile);
            this.screen.showProfileAddresses(profile);
            this.screen.showProfileLinks(profile);
            this.screen.showProfileExtras(profile);
        }
        // Progress is hidden whether or not a profile arrived.
        this.screen.showProgress(false);
    }
    
    @Override
    protected void onPostExecute(final Object o) {
        this.onProfileLoaded((Profile)o);
    }
    
    @Override
    protected void onPreExecute() {
        this.screen.showProgress(true);
    }
}
