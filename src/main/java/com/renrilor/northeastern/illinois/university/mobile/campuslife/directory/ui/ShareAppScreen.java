/*
 * Lets the user share the app, or a campus image link, by email or SMS to an address or phone
 * number typed into one text field. The launching intent picks one of four layouts. onCreate then
 * turns containerId from that layout id into the matching button id and wires only that button to
 * onClick, which routes to the send method for that mode. Message text is built from the config's
 * organization value and cached in static AppState fields. Each send starts an activity with
 * request code 1, and onActivityResult closes this screen when that activity returns.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.IntentExtras;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.ContentLookup;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;
import com.school.model.ConfigNode;
import com.net.http.util.HttpUtil;

import java.util.regex.Pattern;

public class ShareAppScreen extends AbstractScreen implements View.OnClickListener {

    private EditText shareTextInput; // used for "Email" and "SMS"
    private String emailRegex = "\\w+([-+.']\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*";
    /**
     * Compiled once in onCreate and applied with matches(), so the whole input must fit the
     * pattern, not just part of it.
     */
    private Pattern emailPattern;

    // holds the layout id first, then the id of the share button in that layout
    private int containerId;

    /**
     * Opens a chooser of SMS apps with no recipient set; the body is the given message behind the
     * campus-images line built by parseDate.
     */
    public static void sendSms(Activity activity, String message) {
        Intent sendIntent = new Intent(Intent.ACTION_SENDTO);
        sendIntent.addCategory(Intent.CATEGORY_DEFAULT);
        sendIntent.setType("vnd.android-dir/mms-sms");
        sendIntent.setData(Uri.parse("smsto:"));
        sendIntent.putExtra("sms_body", parseDate(message));
        Intent chooserIntent = Intent.createChooser(sendIntent, activity.getString(R.string.send_text));
        activity.startActivity(chooserIntent);
    }

    /**
     * Sends an unaddressed mailto intent; the subject extra is added only when title is not blank,
     * so a blank title sends no subject.
     */
    public static void sendEmail(Activity activity, String title, String message) {
        Intent sendIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        sendIntent.putExtra(Intent.EXTRA_TEXT, message);
        if (!HttpUtil.isBlank(title)) {
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, title);
        }
        Intent chooserIntent = Intent.createChooser(sendIntent, activity.getString(R.string.send_email));
        activity.startActivity(chooserIntent);
    }

    /**
     * Same as sendEmail but addressed to one recipient and started for result, so returning from
     * the mail app ends this screen.
     */
    private void sendEmailTo(String emailAddress, String title, String message) {
        Intent sendIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + emailAddress));
        sendIntent.putExtra(Intent.EXTRA_TEXT, message);
        if (!HttpUtil.isBlank(title)) {
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, title);
        }
        Intent chooserIntent = Intent.createChooser(sendIntent, getString(R.string.send_email));
        startActivityForResult(chooserIntent, 1);
    }

    /**
     * Prepends a campus-images line to the message. Example: organization "North~East" gives
     * "Click below to see the North Campus images. \n\n" + message. With no config loaded, the
     * organization name is left out of the line.
     */
    public static String parseDate(String message) {
        String smsContent;
        if (ContentLookup.infoModule.getConfig() != null) {
            String organization = ContentLookup.infoModule.getConfig().getValue("organization");
            if (HttpUtil.isBlank(organization)) {
                organization = "";
            } else if (organization.indexOf('~') > -1) {
                organization = organization.substring(0, organization.indexOf('~'));
            }
            smsContent = "Click below to see the " + organization
                    + " Campus images. \n\n" + message;
        } else {
            smsContent = "Click below to see the Campus images. \n\n" + message;
        }
        return smsContent;
    }

    private void sendAppSms(String telNumber) {
        // The number needs at least 10 characters: "5551234567" is sent, while "555123456" only
        // shows a toast.
        if (telNumber.length() > 9) {
            Intent sendIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(telNumber));
            sendIntent.putExtra("address", telNumber);
            sendIntent.putExtra("sms_body", getShareAppContent());
            sendIntent.setType("vnd.android-dir/mms-sms");
            startActivityForResult(sendIntent, 1);
        } else {
            Toast.makeText(getApplicationContext(), getString(R.string.telephone_number_msg), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Same checks as sendAppSms, but the body is the image text from getShareImageContent.
     */
    private void sendImageSms(String telNumber) {
        if (telNumber.length() > 9) {
            Intent sendIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(telNumber));
            sendIntent.putExtra("address", telNumber);
            sendIntent.putExtra("sms_body", getShareImageContent());
            sendIntent.setType("vnd.android-dir/mms-sms");
            startActivityForResult(sendIntent, 1);
        } else {
            Toast.makeText(getApplicationContext(), getString(R.string.telephone_number_msg), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Built only while AppState.shareAppContent is null and a config is loaded; afterwards the
     * cached text is returned unchanged. If no config is loaded and nothing is cached, it returns
     * null.
     */
    public static String getShareAppContent() {
        if (AppState.shareAppContent == null && ContentLookup.infoModule.getConfig() != null) {
            String organization = ContentLookup.infoModule.getConfig().getValue("organization");
            if (HttpUtil.isBlank(organization)) {
                organization = "";
            } else if (organization.indexOf('~') > -1) {
                organization = organization.substring(0, organization.indexOf('~'));
            }
            String shareUrl = getAppShareUrl();
            // A configured text wins over the default wording; either way the share URL is
            // appended only when it is not blank.
            AppState.shareAppContent = ContentLookup.infoModule.getConfig().getValue("shareThisAppContent");

            if (AppState.shareAppContent == null) {
                AppState.shareAppContent = "Download the " + organization
                        + " App today to keep in touch with the latest news, sports, events, and more at "
                        + organization + "!"
                        + (HttpUtil.isBlank(shareUrl) ? "" : " Click below to download the app: "
                        + shareUrl);
            } else {
                AppState.shareAppContent = AppState.shareAppContent
                        + (HttpUtil.isBlank(shareUrl) ? "" : " Click below to download the app: "
                        + shareUrl);
            }

        }
        return AppState.shareAppContent;
    }

    private void shareAppByEmail(String emailAddress) {
        // A null or non-matching address only shows a toast; no mail intent is started.
        if ((emailAddress == null) || (!emailPattern.matcher(emailAddress).matches())) {
            Toast.makeText(getApplicationContext(), getString(R.string.valid_email_msg), Toast.LENGTH_LONG).show();
        } else {
            sendEmailTo(emailAddress, getString(R.string.checkout_this_app), getShareAppContent());
        }
    }

    /**
     * Starts from "\n\n". Without an appShareUrl child node, the plain appShareUrl value replaces
     * it. With a child, one line is appended per platform value present: only valueAndroid "X"
     * gives "\n\nAndroid X\n".
     */
    public static String getAppShareUrl() {
        String shareUrl = "\n\n";
        ConfigNode confignode = ContentLookup.infoModule.getConfig();
        if (confignode != null) {
            ConfigNode configChild = confignode.getChild("appShareUrl");

            if (configChild == null) {
                shareUrl = confignode.getValue("appShareUrl");
            } else {
                String valueAndroid = configChild.getValue("valueAndroid");
                shareUrl += valueAndroid == null ? "" : "Android " + valueAndroid + "\n";
                String valueBB = configChild.getValue("valueBB");
                shareUrl += valueBB == null ? "" : "Blackberry " + valueBB + "\n";
                String valueiPhone = configChild.getValue("valueiPhone");
                shareUrl += valueiPhone == null ? "" : "iPhone " + valueiPhone + "\n";
                // Falls back to the child's plain value when HttpUtil.isBlank counts the
                // accumulated text as blank.
                if (HttpUtil.isBlank(shareUrl)) {
                    shareUrl = configChild.getValue("value");
                }
            }
        }

        // A blank result becomes a single space, so callers concatenate it without a separate
        // blank check.
        shareUrl = HttpUtil.isBlank(shareUrl) ? " " : shareUrl;

        return shareUrl;
    }

    private void shareImageByEmail(String emailAddress) {
        if ((emailAddress == null) || (!emailPattern.matcher(emailAddress).matches())) {
            Toast.makeText(getApplicationContext(), getString(R.string.valid_email_msg), Toast.LENGTH_LONG).show();
        } else {
            sendEmailTo(emailAddress, getString(R.string.checkout_this_image), getShareImageContent());
        }
    }

    private String getShareImageContent() {
        // Cached in AppState like the app text; onCreate clears it, so each opening uses its own webUrl.
        // Needs the launching intent to carry extras.
        if (AppState.shareImageContent == null && ContentLookup.infoModule.getConfig() != null) {

            String organization = ContentLookup.infoModule.getConfig().getValue("organization");
            if (HttpUtil.isBlank(organization)) {
                organization = "";
            } else if (organization.indexOf('~') > -1) {
                organization = organization.substring(0, organization.indexOf('~'));
            }

            // The image link comes from the launching intent's webUrl extra.
            AppState.shareImageContent = "Click below to see the " + (organization)
                    + " Campus images. \n\n" + getIntent().getExtras().getString(IntentExtras.webUrl);
        }

        return AppState.shareImageContent;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 is used by every for-result share start here, so returning from any of
        // them closes this screen.
        if (requestCode == 1) {
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    public void onClick(View view) {

        // Only the share button matching the opened layout has this listener; the header ids
        // arrive through setupHeader, which receives this listener.
        switch (view.getId()) {

            case R.id.share_app_share_tel_button_id:
                sendAppSms(shareTextInput.getText().toString());
                break;
            case R.id.share_app_share_email_button_id:
                shareAppByEmail(shareTextInput.getText().toString());
                break;
            case R.id.share_image_share_tel_button_id:
                sendImageSms(shareTextInput.getText().toString());
                break;
            case R.id.share_image_share_email_button_id:
                shareImageByEmail(shareTextInput.getText().toString());
                break;
            case R.id.action_header_navigation_id:
            case R.id.header_button_left_id:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        title = "HomeShareApp";
        // Only the image text is reset here; the app share text stays cached in AppState.
        AppState.shareImageContent = null;

        Bundle extras = getIntent().getExtras();
        String backButton = extras.getString("backButton");
        String bannerTitle = extras.getString(IntentExtras.bannerTitle);

        // The "container" extra is a layout resource id, and it must be one of the four share
        // layouts for the button lookup below to find a button.
        containerId = extras.getInt("container");
        setContentView(containerId); // setup the layout for this screen

        if (containerId == R.layout.screen_share_app_email) {
            setupHeader(bannerTitle, (backButton == null ? getString(R.string.home) : backButton), this);
            containerId = R.id.share_app_share_email_button_id;
        } else if (containerId == R.layout.screen_share_app_tel) {
            setupHeader(bannerTitle, (backButton == null ? getString(R.string.home) : backButton), this);
            containerId = R.id.share_app_share_tel_button_id;
        } else if (containerId == R.layout.screen_share_image_email) {
            setupHeader(bannerTitle, (backButton == null ? getString(R.string.home) : backButton), this);
            containerId = R.id.share_image_share_email_button_id;
        } else if (containerId == R.layout.screen_share_image_tel) {
            setupHeader(bannerTitle, (backButton == null ? getString(R.string.home) : backButton), this);
            containerId = R.id.share_image_share_tel_button_id;
        }

        // One input serves every mode; it is read as a phone number or as an email address
        // depending on which button was wired.
        shareTextInput = (EditText) findViewById(R.id.share_app_text_id);
        emailPattern = Pattern.compile(emailRegex);

        // containerId now holds a button id, so this finds the single share button for the chosen
        // mode.
        Button shareButton = (Button) findViewById(containerId);
        shareButton.setOnClickListener(this);
    }
}
