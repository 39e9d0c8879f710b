/*
 * Fetches a contact's profile for TabletDirectoryDetailsFragment and fills the details view from
 * it. The URL joins the fragment's userUrl and the encoded contact id. It ends in "/profile" for
 * IntentExtras.roasterDetail, or otherwise in "/profile?category=" followed by the encoded
 * category name for orgKey. onPreExecute raises the fragment's pending-load count and
 * onProfileLoaded lowers it. Results are applied only while the weakly held fragment is still
 * attached to an activity.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.tablet;

import android.view.View;
import android.widget.Toast;

import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.IntentExtras;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;
import com.renrilor.northeastern.illinois.university.campuslife.tasks.ItemFetchTask;
import com.school.model.Profile;
import com.net.http.util.HttpUtil;

import java.lang.ref.WeakReference;
import java.net.URLEncoder;

class ProfileLoadTask extends ItemFetchTask {
    final TabletDirectoryDetailsFragment fragment;
    /**
     * A weak reference does not keep the fragment from being collected; once it is gone, the
     * result is dropped.
     */
    WeakReference fragmentRef = null;


    public ProfileLoadTask(TabletDirectoryDetailsFragment TabletDirectoryDetailsFragment1, TabletDirectoryDetailsFragment downloadFragment) {
        // For example, id " ab\cd " is trimmed and its backslash turned into a slash, giving
        // "ab/cd", which is encoded as "ab%2Fcd". A blank category name leaves an empty category
        // value.
        super((new StringBuilder()).append(TabletDirectoryDetailsFragment1.userUrl).append(URLEncoder.encode(TabletDirectoryDetailsFragment1.contact.getId().trim().replace('\\', '/'))).append(TabletDirectoryDetailsFragment1.directoryType.equals(IntentExtras.roasterDetail) ? "/profile" : (new StringBuilder()).append("/profile?category=").append(HttpUtil.isBlank((String)AppState.categoryNames.get(TabletDirectoryDetailsFragment1.orgKey)) ? "" : URLEncoder.encode((String)AppState.categoryNames.get(TabletDirectoryDetailsFragment1.orgKey))).toString()).toString(), TabletDirectoryDetailsFragment1.isPrivate);

        fragment = TabletDirectoryDetailsFragment1;
        fragmentRef = new WeakReference<TabletDirectoryDetailsFragment>(downloadFragment);
    }

    protected void onProfileLoaded(Profile profile) {
        if((fragmentRef.get() != null) && (((TabletDirectoryDetailsFragment)fragmentRef.get()).getActivity() != null)) {
            View view = ((TabletDirectoryDetailsFragment)fragmentRef.get()).getView();
            view.findViewById(R.id.progress).setVisibility(View.GONE);
            // On a null profile, person is cleared and a toast is shown: the network message when
            // the base task set hadError, otherwise the missing-user-info message. The details are
            // still populated.
            if(profile == null)
            {
                fragment.person = null;
                if(hadError)
                {
                    Toast.makeText(fragment.getActivity(), fragment.getResources().getString(R.string.msg_network), Toast.LENGTH_SHORT).show();
                } else
                {
                    fragment.showToast(fragment.getString(R.string.msg_user_info_missing));
                }
                view.findViewById(R.id.directory_framework_container_id).setVisibility(View.VISIBLE);
                fragment.populateDetails();
            }
            else
            {
                view.findViewById(R.id.directory_framework_container_id).setVisibility(View.VISIBLE);
                fragment.person = profile;
                fragment.populateDetails();
                fragment.loadAvatar(profile);
                fragment.addPhones(profile);
                fragment.addEmails(profile);
                fragment.addAddresses(profile);
                fragment.addNotes(profile);
            }
            // This runs only inside the attached check, so when the fragment is gone the count
            // raised in onPreExecute is not lowered here.
            fragment.adjustPendingLoads(false);
        }
    }

    @Override
    protected void onPostExecute(Object obj) {
        onProfileLoaded((Profile)obj);
    }

    @Override
    protected void onPreExecute() {
        fragment.adjustPendingLoads(true);
    }


}
