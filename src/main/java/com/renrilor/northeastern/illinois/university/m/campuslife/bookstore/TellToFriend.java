/*
 * Drives the tell-a-friend feature. A persisted launch counter, interval and show flag decide when
 * to prompt, and a chain of dialogs leads to sharing. showShareDialog sets dialogOpen and shows a
 * yes or no prompt handled by ShareChoiceListener; yes opens showSmsOrEmailDialog, whose
 * ShareMethodListener calls sendSms or sendEmail. Both senders use buildBody, which builds the
 * share text once from configuration and caches it in AppState.shareMessage. The organization name
 * comes from configuration, cut at the first '~', or is replaced by the app name when blank.
 */
package com.renrilor.northeastern.illinois.university.m.campuslife.bookstore;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.provider.Telephony;
import android.view.View;

import com.net.http.util.HttpUtil;
import com.b.a.a.storage.PreferenceStore;
import com.school.model.ConfigNode;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.ContentLookup;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.DateFormatter;
import com.renrilor.northeastern.illinois.university.m.campuslife.widgets.DialogFactory;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;

public class TellToFriend {

    /**
     * Set when the share prompt is shown and cleared by ShareChoiceListener on any button.
     */
    public static boolean dialogOpen = false;
    public static Dialog promptDialog;
    static void sendEmail( Activity activity ) {
        String organization  = ContentLookup.infoModule.getConfig().getString("organization");
        // Example: an organization of Name~Extra becomes Name; a blank one uses the app name.
        if ( HttpUtil.isBlank(organization)) {
            organization = activity.getString(R.string.app_name);
        } else if (organization.indexOf('~') > -1) {
            organization = organization.substring(0, organization.indexOf('~'));
        }
        // Every {0} in the subject resource is replaced by the organization.
        final String message = activity.getString(R.string.email_subject).trim();
        sendIntent(activity,  message.replace("{0}", organization), buildBody(activity));
    }

    static void sendSms(Activity activity) {
        // First tries the messaging view intent, with the body in sms_body.
        Intent smsIntent = new Intent(android.content.Intent.ACTION_VIEW);
        smsIntent.putExtra("sms_body", buildBody(activity)); 
        smsIntent.setType("vnd.android-dir/mms-sms");
        try { 
            activity.startActivity(smsIntent);
        } catch (android.content.ActivityNotFoundException ex) { 
            // With no handler for that intent, falls back to a plain text send, pinned to the
            // default SMS app when the platform reports one; the chooser title is the body itself.
            String defaultApp = Telephony.Sms.getDefaultSmsPackage(activity);

            Intent intent = new Intent(android.content.Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(android.content.Intent.EXTRA_TEXT, buildBody(activity));
            if (defaultApp != null) {
                intent.setPackage(defaultApp);
            }
            activity.startActivity(Intent.createChooser(intent, buildBody(activity))); 
        } 
    }

    /**
     * Counters and flags are stored as strings in PreferenceStore and read back through
     * DateFormatter.
     */
    public static int getLaunchCount() {
        return DateFormatter.parseInt(PreferenceStore.getInstance().get("tell_to_friend_launch_count"));
    }

    public static void incrementLaunchCount() {
        // Example: a stored 4 is written back as "5".
        final int current = getLaunchCount() + 1;
        PreferenceStore.getInstance().put("tell_to_friend_launch_count", "" + current);
    }

    public static void resetLaunchCount() {
        PreferenceStore.getInstance().put("tell_to_friend_launch_count", "0");
    }

    public static int getLaunchDuration() {
        return DateFormatter.parseInt(PreferenceStore.getInstance().get("tell_to_friend_launch_dur"));
    }

    public static void setLaunchDuration( int duration ) {
        PreferenceStore.getInstance().put("tell_to_friend_launch_dur", "" + duration);
    }

    public static boolean shouldShow() {
        return DateFormatter.parseBoolean(PreferenceStore.getInstance().get("show_tell_to_friend"));
    }

    public static void setShowPrompt( boolean show  ) {
        PreferenceStore.getInstance().put("show_tell_to_friend", "" + show);
    }

    /**
     * The subject is added only when non-blank, and the chooser gets no title.
     */
    private static void sendIntent(Activity activity,  String title, String bodyText) {
        Intent email  = new Intent(android.content.Intent.ACTION_SEND);
        email.setType("text/plain");
        email.putExtra(android.content.Intent.EXTRA_TEXT, bodyText);
        if (!HttpUtil.isBlank(title)) {
            email.putExtra(android.content.Intent.EXTRA_SUBJECT, title);
        }
        activity.startActivity(Intent.createChooser(email, null));
    }

    /**
     * Computed only while AppState.shareMessage is null and then reused on every call; with no
     * configuration it stays null and null is returned.
     */
    private static String buildBody(Activity activity) {
        if (null == AppState.shareMessage) {
            if (ContentLookup.infoModule.getConfig() != null) {
                String organization  = ContentLookup.infoModule.getConfig().getString("organization");
                if ( HttpUtil.isBlank(organization)) {
                    organization = activity.getString(R.string.app_name);
                } else if (organization.indexOf('~') > -1) {
                    organization = organization.substring(0, organization.indexOf('~'));
                }
                String url = buildShareText();
                //Now see if there is override content.
                AppState.shareMessage = ContentLookup.infoModule.getConfig().getString("shareThisAppContent");
                // Without shareThisAppContent, the default sms_email_body text is used. In both
                // cases the share URLs follow, introduced by sms_email_body_2, unless they are
                // blank.
                if ( AppState.shareMessage == null ) {
                    url = HttpUtil.isBlank(url) ? "" : activity.getString(R.string.sms_email_body_2).trim() + url;
                    AppState.shareMessage = activity.getString(R.string.sms_email_body).trim().replace("{0}", organization) + url;
                } else {
                    url = HttpUtil.isBlank(url) ? "" : activity.getString(R.string.sms_email_body_2).trim() + url;
                    AppState.shareMessage = AppState.shareMessage + url;
                }
            }
        }
        return AppState.shareMessage;
    }

    /**
     * True when the show flag is set and the count is positive and a multiple of the stored
     * duration. Example: duration 5 prompts at counts 5, 10 and 15.
     */
    public static boolean shouldPrompt() {
        return (shouldShow() &&
                (getLaunchCount() > 0) &&
                ((getLaunchCount() % getLaunchDuration()) == 0));
    }

    /**
     * With no appShareUrl child node, the appShareUrl string is used as is. With one, a line is
     * added for each Android, Blackberry and iPhone value present, after two leading newlines. If
     * that text counts as blank, the child's value is used instead. A blank result becomes a
     * single space.
     */
    public static String buildShareText() {
        String url = "\n\n";
        final ConfigNode node =  ContentLookup.infoModule.getConfig();
        if ( node != null ) {
            ConfigNode content = node.getChild("appShareUrl");
            if (content == null) {
                url = node.getString("appShareUrl");
            } else {
                String androidUrl = content.getString("valueAndroid");
                url = url + ((androidUrl == null) ? "" : "Android " + androidUrl + "\n");
                String blackberryUrl = content.getString("valueBB");
                url = url + ((blackberryUrl == null) ? "" : "Blackberry " + blackberryUrl + "\n");
                String appleUrl = content.getString("valueiPhone");
                url = url + ((appleUrl == null) ? "" : "iPhone " + appleUrl + "\n");
                if (HttpUtil.isBlank(url)) {
                    url = content.getString("value");
                }
            }
        }
        return HttpUtil.isBlank(url) ? " " : url;
    }

    static void showSmsOrEmailDialog(Activity activity) {
        final String organization = ContentLookup.infoModule.getConfig().getString("organization");
        String description = null;
        if ( HttpUtil.isBlank(organization)) {
            description = activity.getString(R.string.app_name);
        } else if (organization.indexOf('~') > -1) {
            description = organization.substring(0, organization.indexOf('~'));
        } else {
            description = organization;
        }
        final String message = activity.getString(R.string.ask_for_tell_to_friend_the_app).trim();
        Dialog smsEmailDailog = DialogFactory.createDialog(activity,
            "",
            activity.getString(R.string.email),
            activity.getString(R.string.sms),
            new ShareMethodListener(activity),
            message.replace("{0}", description));
        // setCancelable(false) keeps back presses and outside touches from closing it, so only a
        // button press through ShareMethodListener does.
        smsEmailDailog.setCancelable(false);
        // Showing is skipped on a finishing activity; after show, the parent of the custom content
        // view has its minimum height set to 0.
        if (!activity.isFinishing()) {
            smsEmailDailog.show();
            ((View) smsEmailDailog.getWindow().findViewById(android.R.id.custom).getParent()).
                    setMinimumHeight(0);
        }
    }


    /**
     * Builds the same kind of dialog as the method choice, but with yes and no thanks buttons and
     * ShareChoiceListener, and keeps it in promptDialog.
     */
    public static void showShareDialog(Activity owner) {
        final String organization = ContentLookup.infoModule.getConfig().getString("organization");
        String description = null;
        if ( HttpUtil.isBlank(organization)) {
            description = owner.getString(R.string.app_name);
        } else if (organization.indexOf('~') > -1) {
            description = organization.substring(0, organization.indexOf('~'));
        } else {
            description = organization;
        }
        final String message = owner.getString(R.string.ask_for_tell_to_friend_the_app).trim();
        dialogOpen = true;
        promptDialog = DialogFactory.createDialog(owner,
            "",
            owner.getString(R.string.yes),
            owner.getString(R.string.no_thnks),
            new ShareChoiceListener(owner),
            message.replace("{0}", description));
        promptDialog.setCancelable(false);
        if (!owner.isFinishing()) {
            promptDialog.show();
            ((View) promptDialog.getWindow().findViewById(android.R.id.custom).getParent()).
                    setMinimumHeight(0);
        }
    }
}
