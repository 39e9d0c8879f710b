package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.school.model.ConfigNode;
import com.school.model.AuthProvider;
import com.b.a.tracking.RequestHandler;
import com.b.a.tracking.Tracker;
import com.b.a.a.storage.PreferenceStore;
import com.net.http.util.HttpUtil;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.ContentLookup;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.DeviceUtils;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.IntentExtras;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.ThemeColors;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;
import com.renrilor.northeastern.illinois.university.m.campuslife.widgets.DialogFactory;
import com.renrilor.northeastern.illinois.university.m.campuslife.widgets.MenuPopup;
import com.renrilor.northeastern.illinois.university.campuslife.tasks.LogoutTask;

public class InfoScreen extends AbstractScreen implements DialogInterface.OnDismissListener, View.OnClickListener,
        AdapterView.OnItemClickListener {
    public static String shareTitle = "Share";
    public static String supportTitle = "Support";

    private Button tellAFriendButton;
    private Button helpDeskCallButton;
    private Button helpDeskWebsiteButton;
    private Button helpDeskEmailButton;
    private ImageView brandLogoView;

    /**
     * Sets the text and visibility of a Button based off an optional link ConfigNode and a fallback of a title which is displayed when
     * the link has no title.
     * @param button - Button to be bound to an optional link ConfigNode
     * @param link - ConfigNode representing the link information tied to this button
     * @param fallbackTitle - String to be used as the text displayed on the button in case the link has no title
     * @return The String value of the link information associated with the button
     */
    private String bindLinkButton(Button button, ConfigNode link, String fallbackTitle) {
        return bindLinkButton(button, link, fallbackTitle, "value");
    }

    /**
     * Sets the text and visibility of a Button based off an optional link ConfigNode and a fallback of a title which is displayed when
     * the link has no title.
     * @param button - Button to be bound to an optional link ConfigNode
     * @param link - ConfigNode representing the link information tied to this button
     * @param fallbackTitle - String to be used as the text displayed on the button in case the link has no title
     * @param attributeName - String representing the attribute name in the ConfigNode for the link
     * @return The String value of the link information associated with the button
     */
    private String bindLinkButton(Button button, ConfigNode link, String fallbackTitle, String attributeName) {
        String linkValue = null;
        // The button is shown only when the requested attribute exists. A missing title falls back
        // to fallbackTitle. A null return means the button was hidden, which lets callers chain
        // fallbacks.
        if (link != null && link.getValue(attributeName) != null) {
            String linkTitle = link.getValue("title");
            linkValue = link.getValue(attributeName);

            button.setClickable(true);
            button.setText((linkTitle != null) ? linkTitle : fallbackTitle);
            button.setVisibility(View.VISIBLE);
        } else {
            button.setVisibility(View.GONE);
        }
        return linkValue;
    }



    /**
     * Sets the text and visibility of a Button based off the optional String value for the link.
     * @param button - Button to be bound to the String link
     * @param link - String representing the link information tied to this button
     * @param title - String representing the title of the link which is displayed as the text on the button
     * @return The String value passed in and tied to the button, or null if there is none
     */
    private String bindPlainButton(Button button, String link, String title) {
    	String linkValue = null;
    	// Only null hides the button. An empty string still shows it and is returned as the link.
    	if(link != null) {
    		button.setVisibility(View.VISIBLE);
    		button.setClickable(true);
    		button.setText(title);
    		linkValue = link;
    	} else {
    		button.setVisibility(View.GONE);
    	}
    	return linkValue;
    }
    
    /**
     * Shows the overflow popup menu
     * View param is the view the popup should be anchored to
     */
	private void showOverflowMenu(View v) {
		contentPanel = new MenuPopup( this );

        String[] menuTitles = new String[]{
                getString(R.string.settings)
        };

        ConfigNode logoModule = ContentLookup.loginModule.getNode();
        // Only "settings" is offered unless the quiz node exists, "uselogo" is empty and a login
        // password is stored. When all three hold, "logout" is added.
        if (logoModule != null) {
            String useLogo = logoModule.getValue("uselogo");
            if (HttpUtil.isEmpty(useLogo)) {
                String userPassword = PreferenceStore.getInstance().get(IntentExtras.loginPassword);
                if (!HttpUtil.isEmpty(userPassword)) {
                    menuTitles = new String[]{getString(R.string.settings), getString(R.string.logout)};
                }
            }
        }

        contentPanel.setItems( menuTitles);

		contentPanel.showAnchored( v );
	}

    /**
     * Sets the text of the pseudo list headers
     * @param root The view to perform the find by id on in order to find the header title to set text for
     * @param headerTitle The string the title should display
     */
    private void setHeaderText(View root, String headerTitle) {
        TextView textHeaderView = (TextView)root.findViewById(R.id.detail_header_text_id);
        textHeaderView.setText(headerTitle);

        // Also makes the header root visible, which undoes any earlier GONE on it.
        textHeaderView.setTextColor(ThemeColors.getPrimaryTextColor(this));
        root.setVisibility(View.VISIBLE);
    }
    
    /**
     * Sends an email intent with the given parameters.
     * @param emailAddress - String representing the email address to populate the "To:" field with.
     * @param emailSubject - String representing the email subject
     * @param emailMessage - String representing the message to be populated in the email body
     */
	void sendEmail(String emailAddress, String emailSubject, String emailMessage) {
		Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"+emailAddress));
		emailIntent.putExtra(Intent.EXTRA_TEXT, emailMessage);
		emailIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// The subject extra is added only when non-empty, so no blank subject is ever set.
		if(!HttpUtil.isEmpty(emailSubject)) {
			emailIntent.putExtra(Intent.EXTRA_SUBJECT, emailSubject);
		}
		startActivity(Intent.createChooser(emailIntent, getString(R.string.send_email)));
	}

    /**
     * Logout by resetting the current session and removing user information
     */
    private void logout(boolean redirectToQuizzes) {
        ConfigNode logoModule = ContentLookup.loginModule.getNode();
        // If the quiz node is null, this method does nothing at all.
        if (logoModule != null) {
            String useLogo = logoModule.getValue("uselogo");
            // ask the user to confirm the logout
            if (HttpUtil.isEmpty(useLogo) || redirectToQuizzes) {
                logoutDialog = DialogFactory.createConfirmDialog(InfoScreen.this, getString(R.string.logout_warning_msg),
                        getString(R.string.yes), getString(R.string.no),
                        logoutListener, getString(R.string.logout));
                logoutDialog.show();
            } else {
                // clear password and userid, redirect to login page
                PreferenceStore prefStore = PreferenceStore.getInstance();
                //clear out stores
                prefStore.put(IntentExtras.authPassword, (String) null);
                prefStore.put(IntentExtras.sessionId, (String) null);
                prefStore.put(IntentExtras.accountId, (String) null);
                prefStore.put(IntentExtras.accountName, (String) null);
                prefStore.put(IntentExtras.cachedToken, (String) null);
                prefStore.put(IntentExtras.accountDetails, (String) null);
                prefStore.put(IntentExtras.sessionCookie, (String) null);
                prefStore.put(IntentExtras.sessionExpiry, (String) null);
                prefStore.put(IntentExtras.lastLoginInfo, (String) null);
                prefStore.remove(IntentExtras.storedCredentials);

                Tracker tracker = Tracker.getInstance();
                tracker.reset();

                SharedPreferences settings = getSharedPreferences(IntentExtras.notificationPrefsName, Context.MODE_MULTI_PROCESS);
                SharedPreferences.Editor editor = settings.edit();
                editor.putString(IntentExtras.notificationUser, "");
                editor.putString(IntentExtras.notificationDevice, "");

                // Counters are stored as the string "0", not as an int.
                editor.putString(IntentExtras.notificationCounter, "0");
                editor.putString(IntentExtras.notificationBadge, "0");
                editor.commit();

                RequestHandler requestHandler = new RequestHandler();
                requestHandler.nextRequestId(1002);
                Thread.yield();

                // Marks the app as logged out before returning to the splash screen. resetSession
                // sets this to false instead.
                AppState.loggedOut = true;
                Intent newActivityIntent = new Intent(this, SplashScreen.class);
                startActivity(newActivityIntent);
                finish();
            }
        }
    }

    /*
     * Opens the link in a viewer, prefixing "http://" when no scheme is given.
     *
     * @param tagURL - String representing the URL to open
     */
    final void openUrl(String tagURL) {
        String url = tagURL;
        try {
            // A null or empty URL opens nothing and shows nothing.
            if (!HttpUtil.isEmpty(url)) {
                if (!url.startsWith("http://") && !url.startsWith("https://")) {
                    url = "http://" + url;
                }

                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                startActivity(intent);
            }

        } catch (Exception e) {
            // Any failure to start the viewer, such as no app handling the Intent, shows a toast
            // with the URL after prefixing instead of crashing.
            Toast.makeText(this, getString(R.string.unable_to_open) + url, Toast.LENGTH_SHORT).show();
        }


    }

    /**
     * Method to launch an intent to call out of an app based off of provided phone number
     * @param phoneNumber - String representing the phone number that should be dialed
     */
    final void dialPhone(String phoneNumber) {
        // A null or empty number does nothing.
        if(!HttpUtil.isEmpty(phoneNumber)){
            // ACTION_CALL places the call directly rather than opening the dialer, which requires
            // the CALL_PHONE permission.
            Intent intent = new Intent(Intent.ACTION_CALL);
            intent.setData(Uri.parse("tel:"+phoneNumber));
            startActivity(intent);
        }
    }

    /**
     * Clears out PreferenceStore and invokes the logout service call
     */
    final void resetSession(){
        //If we have a service connected then attempt to log out.
        if(AppState.notificationConnected){
            //Let's try to do this in the background without a busy indicator.
            (new LogoutTask(this)).execute();
            AppState.notificationConnected = false;
        }

        //Reset some session related things.
        PreferenceStore prefStore = PreferenceStore.getInstance();
        prefStore.put(IntentExtras.loginPassword, (String) null);
        prefStore.put(IntentExtras.loginUserId, (String) null);
        prefStore.put(IntentExtras.authPassword, (String) null);
        prefStore.put(IntentExtras.sessionId, (String) null);
        prefStore.put(IntentExtras.sessionCookie, (String) null);
        prefStore.put(IntentExtras.sessionExpiry, (String) null);
        AuthProvider.getInstance().setToken(null);

        AppState.loggedOut = false;
        // Blanks the login password kept by AppState as well as the one in PreferenceStore.
        AppState.setPreference(this, IntentExtras.loginPassword, ""); //Clear any relationship to the login preference store.

        AppState.loggingOut = true;
        RequestHandler requestHandler = new RequestHandler();
        requestHandler.nextRequestId(1002);
        Thread.yield();
    }

    /**
     * Returns the version string of the application being used
     * @return The release version name of the application
     */
    final String getVersionName() {
        String appVersion = "0.0.0";
        try {
            // Falls back to "0.0.0" if the package cannot be found.
            appVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return appVersion;
    }

    /********************************************************************************************************************
     * Initialization methods are used to setup and load all the components of the info screen currently
     *******************************************************************************************************************/

    /**
     * Initializes the share section by setting the text and visibility of the section
     */
    private void setupShareSection(){
        boolean hideEntireSection = true;
        setHeaderText(findViewById(R.id.info_share_header), shareTitle);

        ConfigNode detailsNode = ContentLookup.infoModule.getNode();
        // Share URL attributes are tried in a fixed order: valueAndroid, then valueBB, then
        // valueiPhone, then plain "value". The first one present wins. Each failed try sets the
        // button to GONE, and a later success makes it visible again. detailsNode must not be
        // null, because it is dereferenced without a check.
        String tellAFriendLink = bindLinkButton(tellAFriendButton, detailsNode.getChild("appShareUrl"), getString(R.string.like_this_app), "valueAndroid");
        if(tellAFriendLink == null) {
        	tellAFriendLink = bindLinkButton(tellAFriendButton, detailsNode.getChild("appShareUrl"), getString(R.string.like_this_app), "valueBB");
        }
        if(tellAFriendLink == null) {
        	tellAFriendLink = bindLinkButton(tellAFriendButton, detailsNode.getChild("appShareUrl"), getString(R.string.like_this_app), "valueiPhone");
        }
        if(tellAFriendLink == null) {
        	tellAFriendLink = bindLinkButton(tellAFriendButton, detailsNode.getChild("appShareUrl"), getString(R.string.like_this_app));
        }

        if(tellAFriendLink != null){
            hideEntireSection = false;
            tellAFriendButton.setOnClickListener(new InfoShareClickListener(this));
        }

        // Only the share header view is hidden here, not info_share_header_container.
        if(hideEntireSection) {
            View shareSection = findViewById(R.id.info_share_header);
            shareSection.setVisibility(View.GONE);
        }
    }
    
    /**
     * Initializes the support section by setting the text and visibility of the section
     */
    private void setupSupportSection(){
        boolean hideEntireSection = true;
        setHeaderText(findViewById(R.id.info_support_header), supportTitle);

        ConfigNode contentNode = ContentLookup.infoModule.getNode();

        String helpDeskPhone = bindLinkButton(helpDeskCallButton, contentNode.getChild("contactPhone"), getString(R.string.helpdesk_string));
        if(helpDeskPhone != null) {
            helpDeskCallButton.setOnClickListener(new InfoEmailClickListener(this, helpDeskPhone));
            hideEntireSection = false;
        }

        // Visibility of this button is decided by the calls below: each bindLinkButton or
        // bindPlainButton call sets it visible or GONE again.
        String helpDeskWebSite = bindPlainButton(helpDeskWebsiteButton, contentNode.getChild("supportUrl") == null ? null : null, null) == null
                ? null : null;
        // The website is taken first from the "supportUrl" child node. If that fails, it comes
        // from the plain "supportUrl" value.
        helpDeskWebSite = bindLinkButton(helpDeskWebsiteButton, contentNode.getChild("supportUrl"), getString(R.string.helpdesk_website_string));
        if(helpDeskWebSite == null) {
        	helpDeskWebSite = bindPlainButton(helpDeskWebsiteButton, contentNode.getValue("supportUrl"), getString(R.string.helpdesk_website_string));
        }
        if(helpDeskWebSite != null) {
        	helpDeskWebsiteButton.setOnClickListener(new InfoLinkClickListener(this, helpDeskWebSite));
            hideEntireSection = false;
        }

        // Email uses the same order: the "supportEmail" child node first, then the plain value.
        String helpDeskEmail = bindLinkButton(helpDeskEmailButton, contentNode.getChild("supportEmail"), getString(R.string.helpdesk_email_string));
        if(helpDeskEmail == null) {
        	helpDeskEmail = bindPlainButton(helpDeskEmailButton, contentNode.getValue("supportEmail"), getString(R.string.helpdesk_email_string));
        }
        if(helpDeskEmail != null) {
            helpDeskEmailButton.setOnClickListener(new InfoFeedbackClickListener(this, helpDeskEmail));
            hideEntireSection = false;
        }

        // The support header is hidden only when none of the phone, website and email buttons
        // could be bound.
        if(hideEntireSection) {
            View shareSection = findViewById(R.id.info_support_header);
            shareSection.setVisibility(View.GONE);

        }
    }

    /**
     * Created with the instance, so it exists before logout() first shows the dialog.
     */
    private DialogInterface.OnClickListener logoutListener = new InfoDialogClickListener(InfoScreen.this);
    Dialog logoutDialog;

    /**
     * Sets up the about section of the info screen using cached content
     */
    private void setupAboutSection(){
        ConfigNode detailsNode = ContentLookup.infoModule.getNode();
        String aboutText = detailsNode.getValue("aboutText");
        // An empty about text leaves the layout's own text in place. The version line below is
        // always set.
        if(!HttpUtil.isEmpty(aboutText)) {
           TextView aboutTextView =( (TextView)  findViewById(R.id.info_about_text_view));
           aboutTextView.setText(aboutText);
        }

        ((TextView)  findViewById(R.id.info_about_text_view2)).setText(" Version: " + getVersionName());

    }

    /**
     * Sets up the DUB Labs section of the info screen using cached content
     */
    private void setupDubLabsSection(){
        ConfigNode detailsNode = ContentLookup.infoModule.getNode();
        String dubAboutText = detailsNode.getValue("displayAboutDubLabs");
        // Matching is case-insensitive and looks for "false" anywhere in the value, so "False"
        // also hides the section.
        if(!HttpUtil.isEmpty(dubAboutText) && dubAboutText.toLowerCase().contains("false")){
            ((LinearLayout) findViewById(R.id.info_dub_labs_header)).setVisibility(View.GONE);
            ((ImageView) findViewById(R.id.info_dub_labsLogo)).setVisibility(View.GONE);
            TextView dubLabsText = ((TextView) findViewById(R.id.info_dub_labs_about_text));
            dubLabsText.setVisibility(View.GONE);

        } else {
            ((ImageView) findViewById(R.id.info_dub_labsLogo)).setImageResource(R.drawable.logo_info_dub);
            findViewById(R.id.info_dub_labsLogo).setOnClickListener(new AboutLinkClickListener(this));

            String aboutText = detailsNode.getValue("aboutDubLabs");
            // A null text leaves the layout's default text. An empty string replaces it.
            if(aboutText != null){
                TextView aboutTextView =( (TextView)  findViewById(R.id.info_dub_labs_about_text));
                aboutTextView.setText(aboutText);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	// Only resultCode is checked, so result 3 from any activity started for a result restarts
    	// at SplashScreen.
    	switch( resultCode ) {
    		case 3:
    	        Intent newActivityIntent = new Intent(this, SplashScreen.class);
    			startActivity( newActivityIntent );
    			finish();
    			break;
			}
    }
    
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch(id) {
			case R.id.header_button_left_id:
				finish();
				break;
	    	case R.id.header_overflow_view_id:
	    		showOverflowMenu(v);
	    		break;
	    	case R.id.action_header_navigation_id:
	    		finish();
	    		break;
	    	case R.id.tablet_modal_frame:
	    		super.finish();
	    		break;
            case R.id.popup_list_item_id:
            	// The popup is dismissed first. The clicked item's tag holds its displayed title,
            	// which is matched against the localized strings below.
            	if( contentPanel.isShowing() )
            		contentPanel.dismiss();

                String clicked = (String)v.getTag();
                if(getString(R.string.settings).equals(clicked)) {
                	Intent preferenceIntent = new Intent(this, SettingsScreen.class);
                    // Settings is started for a result so that onActivityResult can react to it.
                    startActivityForResult(preferenceIntent, 1);
                } else if (getString(R.string.logout).equals(clicked)) {
                	//request the user to logout
                	logout(true);
                }
                break;
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		title = Tracker.INFO;

        // These statics are overwritten with localized text before any section is set up.
        // setupShareSection and setupSupportSection read them, and the sidebar branch compares the
        // "track" extra against supportTitle, so this must run first.
        InfoScreen.shareTitle = getString(R.string.share);
        InfoScreen.supportTitle = getString(R.string.support);
		
		setContentView(R.layout.screen_info);
		
		// noop for background
		if(findViewById(R.id.relativeLayout) != null){
			findViewById(R.id.relativeLayout).setOnClickListener(new InfoNoOpClickListener(this));
		}
		
		helpDeskCallButton = (Button) findViewById(R.id.info_callHelpDeskButton);
		tellAFriendButton = (Button) findViewById(R.id.info_tellAFriend);
		helpDeskWebsiteButton = (Button) findViewById(R.id.info_helpDeskWebSiteButton);
		helpDeskEmailButton = (Button) findViewById(R.id.info_emailHelpDeskButton);
		brandLogoView = (ImageView) findViewById(R.id.info_brandLogo);
		brandLogoView.setImageResource(R.drawable.logo_info);

        String cachedToken = AppState.get(IntentExtras.cachedToken);

        // The custom logo is only considered when a cached token is present. Otherwise the bundled
        // logo_info drawable set above stays.
        if(cachedToken != null){
            String customImageUrl = (ContentLookup.stylesheetModule == null || ContentLookup.stylesheetModule.getNode() == null) ? null : ContentLookup.stylesheetModule.getNode().getValue("image_url");
            String showUniversityName = (ContentLookup.homeModule == null || ContentLookup.homeModule.getNode() == null) ? null : ContentLookup.homeModule.getNode().getValue("showUniversityNameLabel");

            // Treated as true only when the value exists and is not "false" in any case. A missing
            // value counts as false, so the custom image is then fetched.
            boolean displayUniversityName = (showUniversityName != null && !showUniversityName.equalsIgnoreCase("false"));
            //Only fetch the custom image when the university name is not displayed
            if(!displayUniversityName && !HttpUtil.isEmpty(customImageUrl) && customImageUrl.startsWith("http")){

                StringBuilder imageParams = new StringBuilder();
                if(customImageUrl.contains("?")){
                    imageParams.append('&');
                } else {
                    imageParams.append('?');
                }
                imageParams.append("t=Info");

                DisplayMetrics metrics = getApplicationContext().getResources().getDisplayMetrics();
                //Enforce no larger than the supplied width/height
                int maxWidth = (int)(metrics.widthPixels / 1.06);
                int maxHeight = (int)(((double)metrics.heightPixels)/4.25);

                //set the image size
                imageParams.append("&w=");
                imageParams.append(maxWidth);
                imageParams.append("&h=");
                imageParams.append(maxHeight);

                brandLogoView.setMaxWidth(maxWidth);
                brandLogoView.setMaxHeight(maxHeight);

                boolean cacheIfPossible = false;
                //Do not force the cache update
                boolean doCacheOnImageLoad = false;

                new ImageLoadTask(this,
                        (customImageUrl + imageParams.toString()),
                        brandLogoView,
                        cacheIfPossible,
                        doCacheOnImageLoad).load();
            }
        }


        //notify that the screen is shown as a tablet modal
        if(DeviceUtils.isTablet(this) && DeviceUtils.isModal(getIntent())) {
            // Paired with onModalHidden in onDestroy under the same condition, so each shown modal
            // is reported hidden once.
            DeviceUtils.getInstance().onModalShown();
        }

        //this is the case where we have a sidebar layout and we have set a tracking state of share or info
        //clear out the views that we do not need
        if(isSidebarLayout()){
            String trackState = getIntent().getStringExtra("track");
            // A missing "track" extra defaults to the About view. Values matching none of the
            // branches set up no section.
            if(HttpUtil.isEmpty(trackState) || trackState.equalsIgnoreCase(Tracker.INFO)){
                //set the buttons
                if(DeviceUtils.isTablet(this) && DeviceUtils.isModal(getIntent())){
                    setupHeader(getString(R.string.about),  getString(R.string.close), this);
                }else{
                    setHeader(getString(R.string.about), this);
                }

                setHeaderText(findViewById(R.id.info_about_header), getString(R.string.about));
                setHeaderText(findViewById(R.id.info_dub_labs_header), getString(R.string.about_dub));

                setupAboutSection();
                setupDubLabsSection();

                //get rid of the views that are not needed
                findViewById(R.id.info_share_header_container).setVisibility(View.GONE);
                findViewById(R.id.info_support_header_container).setVisibility(View.GONE);

                if(accessibilityEnabled){
                    ImageView closeButton = (ImageView)findViewById(R.id.header_icon_view_id);
                    closeButton.setContentDescription(getString(R.string.talkback_global_close_string) + " " + getString(R.string.about));
                }

            }else if(!HttpUtil.isEmpty(trackState) && trackState.equalsIgnoreCase(Tracker.SHARE)){
                //set the buttons
                if(DeviceUtils.isTablet(this) && DeviceUtils.isModal(getIntent())){
                    setupHeader(getString(R.string.share),  getString(R.string.close), this);
                }else{
                    setHeader(getString(R.string.share), this);
                }

                setHeaderText(findViewById(R.id.info_share_header), getString(R.string.share));

                setupShareSection();


                //get rid of the views that are not needed
                findViewById(R.id.info_about_header_container).setVisibility(View.GONE);
                findViewById(R.id.info_support_header_container).setVisibility(View.GONE);
                findViewById(R.id.info_dub_labs_header_container).setVisibility(View.GONE);

                if(accessibilityEnabled){
                    ImageView closeButton = (ImageView)findViewById(R.id.header_icon_view_id);
                    closeButton.setContentDescription(getString(R.string.talkback_global_close_string) + " " + getString(R.string.share));
                }

            }else if(!HttpUtil.isEmpty(trackState) && trackState.equalsIgnoreCase(supportTitle)){
                //set the buttons
                if(DeviceUtils.isTablet(this) && DeviceUtils.isModal(getIntent())){
                    // The support branch uses the share title in the tablet modal header, but the
                    // support title otherwise.
                    setupHeader(getString(R.string.share),  getString(R.string.close), this);
                }else{
                    setHeader(getString(R.string.support), this);
                }

                setHeaderText(findViewById(R.id.info_support_header), getString(R.string.support));

                setupSupportSection();

                //get rid of the views that are not needed
                findViewById(R.id.info_about_header_container).setVisibility(View.GONE);
                findViewById(R.id.info_share_header_container).setVisibility(View.GONE);
                findViewById(R.id.info_dub_labs_header_container).setVisibility(View.GONE);

                if(accessibilityEnabled){
                    ImageView closeButton = (ImageView)findViewById(R.id.header_icon_view_id);
                    closeButton.setContentDescription(getString(R.string.talkback_global_close_string) + " " + getString(R.string.support));
                }
            }
        }else {


            //check tablet and show the close button for tablets
            if(DeviceUtils.isTablet(this) && DeviceUtils.isModal(getIntent())){
                //set the close button instead
                setupHeader(getString(R.string.share),  getString(R.string.close), this);
                if(accessibilityEnabled){
                    ImageView closeButton = (ImageView)findViewById(R.id.header_icon_view_id);
                    closeButton.setContentDescription(getString(R.string.talkback_global_close_string) + " " + getString(R.string.share));
                }
            }else{
                setupHeader(getString(R.string.info), getString(R.string.home), this);
                if(accessibilityEnabled){
                    ImageView closeButton = (ImageView)findViewById(R.id.header_icon_view_id);
                    closeButton.setContentDescription(getString(R.string.talkback_global_close_string) + " " + getString(R.string.info));
                }
            }

            // homeModule and its node must not be null here, unlike the null-checked reads
            // earlier in this method.
            ConfigNode layoutNode = ContentLookup.homeModule.getNode();
            String hideHeader = layoutNode.getValue("hideHomeHeader");

            String useLogo = null;
            ConfigNode logoModule = ContentLookup.loginModule.getNode();
            if (logoModule != null) {
                useLogo = logoModule.getValue("uselogo");
            }
            String camp = ContentLookup.homeModule.getNode().getValue("changeCampusFromHomeScreen");
            // True only when the value is "true" in any case. Empty or other values give false.
            boolean showCampChangeButton = HttpUtil.isEmpty(camp) == false ? camp.equalsIgnoreCase("true") ? true : false : false;

            // hide the header buttons when the home header is hidden, a logo is used or the campus can be changed from home
            if((!HttpUtil.isEmpty(hideHeader) && hideHeader.equalsIgnoreCase("true")) || !HttpUtil.isEmpty(useLogo) || showCampChangeButton){
                setHeaderButtonsVisible(true, false, false);

            }

            setHeaderText(findViewById(R.id.info_about_header), getString(R.string.about));
            setHeaderText(findViewById(R.id.info_share_header), getString(R.string.share));
            setHeaderText(findViewById(R.id.info_support_header), getString(R.string.support));
            setHeaderText(findViewById(R.id.info_dub_labs_header), getString(R.string.about_dub));

            setupAboutSection();

            setupShareSection();

            setupSupportSection();

            setupDubLabsSection();

        }


        //set the click listeners for tablets
        final View modalFrame = (View) findViewById(R.id.tablet_modal_frame);

        //set what to process on the content view for the modal dialog
        final View modalContent = (View) findViewById(R.id.tablet_modal_content);

        //set click listeners only when the modal views exist
        if((modalFrame != null) && (modalContent != null)){
            modalFrame.setOnClickListener(this);
            modalContent.setOnClickListener(this);
        }

	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
        if(DeviceUtils.isTablet(this) && DeviceUtils.isModal(getIntent())){
            DeviceUtils.getInstance().decreaseActiveCount();
        }
	}

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Any dialog this screen listens to closes the whole screen when dismissed.
        finish();
    }

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent msg) {
		// Flags must equal FLAG_LONG_PRESS exactly. Only then is a long-pressed search key
		// swallowed; every other key goes to the superclass.
		if( keyCode == KeyEvent.KEYCODE_SEARCH &&
			msg.getFlags() == KeyEvent.FLAG_LONG_PRESS ) {
			return true;
		}
		return super.onKeyDown( keyCode, msg );
	}
}
