/*
 * Fills the tablet detail pane for the directory entry held in AppState.selectedContact.
 * onActivityCreated and showUser read that entry, hide the pane behind a progress bar and set the
 * add-to-contacts footer. They then either populate straight from the entry, when the module
 * config is missing or its url does not start with http, or start a ProfileLoadTask.
 * populateDetails reuses or builds the Profile in person and writes the name, organization and
 * avatar into the header, while addPhones, addEmails, addAddresses and addNotes each clear one
 * container and refill it with widget_directory_item rows. Row buttons carry their model object as
 * a tag, and onClick picks mail, call, SMS, map, add or remove contact, or vCard sharing from the
 * view id and the tag's type.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.tablet;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norsarix.loader.Constants;
import com.b.a.a.storage.PreferenceStore;
import com.school.model.PostalAddress;
import com.school.model.AddressList;
import com.school.model.ConfigNode;
import com.school.model.DirectoryEntry;
import com.school.model.ListItem;
import com.school.model.ItemList;
import com.school.model.Name;
import com.school.model.Organization;
import com.school.model.Organizations;
import com.school.model.Profile;
import com.school.model.PhoneNumber;
import com.school.model.PhoneNumbers;
import com.school.model.Photo;
import com.school.model.Photos;
import com.net.http.util.HttpUtil;
import com.net.http.util.ObjectList;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.ContentLookup;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.IntentExtras;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.ThemeColors;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.ui.OpenItemListener;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.ui.ResultListener;
import com.renrilor.northeastern.illinois.university.m.campuslife.widgets.DialogFactory;

import ezvcard.Ezvcard;
import ezvcard.VCard;
import ezvcard.VCardVersion;
import ezvcard.parameter.AddressType;
import ezvcard.parameter.EmailType;
import ezvcard.parameter.TelephoneType;
import ezvcard.property.StructuredName;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Timer;

public class TabletDirectoryDetailsFragment extends Fragment implements OnClickListener, OpenItemListener
{
	/**
	 * Profile being shown. populateDetails builds one from contact only while this is still null,
	 * and buildVCard reads it directly, so it must be set before sharing.
	 */
	Profile person;
	/**
	 * Entry copied from AppState.selectedContact in onActivityCreated and again in showUser. Most
	 * methods read it without a null check, so callers reach them only when it is set.
	 */
	DirectoryEntry contact;
	/**
	 * Whether the add/remove footer may be shown. It stays false when the fragment has no
	 * arguments, defaults to true when the arguments lack the key, and showUser overwrites it.
	 */
	private boolean activateContacts;
	String directoryType;
	/**
	 * With no argument the fragment behaves as a contact-detail view. The framework recreates
	 * fragments through this public no-arg constructor, so a recreated instance always falls back
	 * to IntentExtras.contactDetail.
	 */
	public TabletDirectoryDetailsFragment()
	{
		directoryType=IntentExtras.contactDetail;
	}
	/**
	 * A value passed here is lost if the framework recreates the fragment, because recreation uses
	 * the no-arg constructor.
	 */
	public TabletDirectoryDetailsFragment(String directoryType)
	{
		this.directoryType=directoryType;
	}
	/**
	 * Host activity, cast in onAttach. The footer branch of onClick calls it to add or remove the
	 * entry.
	 */
	private ResultListener listener;
	/**
	 * Directory module config read in onActivityCreated. Its "url" value decides between a remote
	 * profile load and a local-only display.
	 */
	private ConfigNode settings;
	/**
	 * Base url from settings plus "/user/", so a configured value B becomes "B/user/". It is set
	 * only on the remote-load path.
	 */
	String userUrl;
	/**
	 * Counter changed by adjustPendingLoads. Any nonzero value, negative included, makes isLoading
	 * return true.
	 */
	private int pendingLoads;

	/**
	 * True only when AppState.privacyConfig exists and its "private" value is exactly "true".
	 * "TRUE" or " true" leave it false.
	 */
	boolean isPrivate = false;
	/**
	 * Set by showUser. When false, populateDetails hides the avatar view and clearDetails leaves
	 * it untouched.
	 */
	private boolean showAvatar = true;
	/**
	 * Read once in onActivityCreated. It controls whether the footer's content description is
	 * rewritten.
	 */
	private boolean accessibilityEnabled;
	/**
	 * Static, so every instance shares the most recent dialog created by showTimedDialog.
	 */
	static Dialog loadingDialog;

	/**
	 * Last photo url chosen by loadAvatar. It keeps its old value when a later profile has no
	 * Photos object.
	 */
	private String thumbnailUrl;
	/**
	 * Set in showUser from the stored search-scoping preference for contact-detail views, and null
	 * for any other directoryType.
	 */
	String orgKey;
	private TextView nameView;

	/**
	 * Renders the header from person, building person from contact first when it is null. It does
	 * nothing if the fragment is detached, and any exception is printed, leaving whatever was
	 * already drawn.
	 */
	final void populateDetails() {
		try {
			if(!isAdded()){return;}
			
			// Becomes true only when person is built here and the entry has an optionPhone or
			// optionEmail. A profile set elsewhere never gets these single rows from this method.
			boolean displayPrimary = false;
			if (person == null) {
				Hashtable<String, Object> personData = new Hashtable<String, Object>();
				// Name order is FullName, then preferred name plus last name, then first plus last
				// name. For example, a blank FullName with first "Ana" and a null last name gives
				// "Ana ".
				String displayName = contact.getString("FullName");
				if (HttpUtil.isBlank(displayName)) {
					String preferredName = contact.getPreferredName();
					if (HttpUtil.isBlank(preferredName)) {
						String firstName = contact.getFirstName();
						String lastName = contact.getLastName();
						if (firstName == null)
							firstName = "";
						if (lastName == null)
							lastName =  "";
						displayName = firstName + " " + lastName;
					} else {
						String lastName = contact.getLastName();
						// The last name is dropped when the preferred name already contains it.
						// Preferred "Jo Smith" with last "Smith" gives "Jo Smith ", and preferred
						// "Jo" gives "Jo Smith".
						if (lastName == null || preferredName.indexOf(lastName) > -1) {
							lastName = "";
						}
						displayName = preferredName + " " + lastName;
					}
				}
				// Only a non-blank result is stored, so the Profile may end up with no displayName
				// key at all.
				if (!HttpUtil.isBlank(displayName))
					personData.put("displayName", displayName);
				person = new Profile(personData);

				// These two entry fields are rendered later by addPhone and addEmail if either is
				// present.
				String emailPreference = contact.getString("optionEmail");
				String phonePreference = contact.getString("optionPhone");
				if (!HttpUtil.isBlank(phonePreference) || !HttpUtil.isBlank(emailPreference)) {
					displayPrimary = true;
				}
			}

			// When the profile has a name, its lastName and firstName values are copied under
			// familyName and givenName. Blank source values leave the target keys unchanged.
			Name name = person.getName();
			if (name != null) {
				if (!HttpUtil.isBlank(name.getString("lastName"))) {
					name.setString("familyName",
							name.getString("lastName"));
				}
				if (!HttpUtil.isBlank(name.getString("firstName"))) {
					name.setString("givenName",
							name.getString("firstName"));
				}
			}
			else {
				// With no Name, the display name is derived from contact with the same rules as
				// above and written onto the existing person.
				String displayName = contact.getString("FullName");
				if (HttpUtil.isBlank(displayName)) {
					String preferredName = contact.getPreferredName();
					if (HttpUtil.isBlank(preferredName)) {
						String firstName = contact.getFirstName();
						String lastName =contact.getLastName();
						if (firstName == null)
							firstName = "";
						if (lastName == null)
							lastName =  "";
						displayName = firstName + " " + lastName;
					} else {
						String lastName = contact.getLastName();
						if (lastName == null || preferredName.indexOf(lastName) > -1) {
							lastName =  "";
						}
						displayName = preferredName + " " +lastName;
					}
				}
				if (!HttpUtil.isBlank(displayName)) person.setString("displayName", displayName);
			}
			// The container is looked up through the activity. If the current layout lacks it,
			// person is still built but nothing is drawn and no rows are added.
			LinearLayout detailContainer = (LinearLayout) getActivity().findViewById(
					R.id.directory_detail_container_id);
			if (detailContainer != null) {
				// Kept in a field so the name view is reachable after this method returns.
				nameView = (TextView) detailContainer
						.findViewById(R.id.directory_detail_name_id);
				// Setup the name title in the detail view header
				if (!HttpUtil.isBlank(person.getDisplayName()))
					nameView.setText(person.getDisplayName());
				else if (name != null) {
					// This fallback runs only when the display name is blank. First "Ana" with a
					// blank last name gives "Ana ", and a null first name with last "Ng" gives
					// just "Ng".
					String fullName = "";
					fullName = name.getString("firstName");
					String stringValue = "";
					if (HttpUtil.isBlank(name.getString("lastName"))) {
						stringValue = "";
					} else {
						stringValue = name.getString("lastName");
					}
					if (fullName != null)
						stringValue = fullName + " " + stringValue;
					if (!HttpUtil.isBlank(stringValue))
						nameView.setText(stringValue);
				}
				addCompany(person);
				// The theme colour serves as the multiply factor of a LightingColorFilter. The
				// filter ignores the alpha of its add argument, so 0xFF000000 adds nothing to RGB
				// and the icon simply takes on the theme tint.
				int secondaryActionBarTextColor = ThemeColors
						.getSecondaryActionBarOverflowColor(getActivity());
				// Setup the share button in the the detail view header
				ImageView image = null;
				image = (ImageView) detailContainer
						.findViewById(R.id.share_contact_view_id);
						if(image!=null) {
							LightingColorFilter colorFilter = new LightingColorFilter(
									secondaryActionBarTextColor, 0xFF000000);
							Drawable imgDrawable = getResources().getDrawable(R.drawable.ic_action_share);
							imgDrawable.setColorFilter(colorFilter);
							image.setImageDrawable(imgDrawable);
							// onClick treats share_contact_view_id as a request to build and share
							// a vCard.
							image.setOnClickListener(this);
							image.setVisibility(View.VISIBLE);
							image.setContentDescription(getString(R.string.talkback_share_button_string));
						}
						
				// loadAvatar resets the image to the placeholder before any download starts.
				if (this.showAvatar) {
					loadAvatar(person);
				} else {
					// Unlike the other lookups in this method, this one goes through the
					// fragment's root view, so getView must be non-null here.
					View v = getView();
					View avatar = (View) v
							.findViewById(R.id.directory_detail_image_id);
					avatar.setVisibility(View.GONE);
				}
				// Both calls replace the phone and email containers, so rows drawn before for a
				// loaded profile would be removed.
				if (displayPrimary == true) {
					addPhone(contact.getString("optionPhone"));
					addEmail(contact.getString("optionEmail"));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows the placeholder avatar, then picks the first photo's url unless a photo typed exactly
	 * "thumbnail" exists. Photos [a, thumbnail b] give b's url. The chosen url goes to a
	 * DetailImageLoadTask with the same ImageView passed twice.
	 */
	void loadAvatar(Profile person) {
		LinearLayout detailContainer = (LinearLayout) getActivity()
				.findViewById(R.id.directory_detail_container_id);
		if (detailContainer != null) {
			ImageView image = (ImageView) detailContainer
					.findViewById(R.id.directory_detail_image_id);
			image.setImageResource(R.drawable.avatar);
			image.setVisibility(View.VISIBLE);

			Photos photos = person.getPhotos();
			if (photos != null) {
				Photo[] photoList = photos.getPhotos();
				// The length test avoids indexing an empty array. With no photos the url is null
				// and no task starts.
				thumbnailUrl = photoList.length > 0 ? photoList[0].getUrl() : null;
				for (Photo p : photoList) {
					String photoType = p.getType();
					if ("thumbnail".equals(photoType)) {
						thumbnailUrl = p.getUrl();
						break;
					}
				}
				if (thumbnailUrl != null)
					new DetailImageLoadTask(this, getActivity(), thumbnailUrl,
							image, true,false,image).start();

			}
		}
	}
	/**
	 * Replaces the phone container with one row labelled with the localized "other" string. No
	 * branch here makes either button visible, so this row has no call or SMS action.
	 */
	private void addPhone(String phoneNumber) {

		if (!HttpUtil.isBlank(phoneNumber)) {
			LinearLayout groupContainer = (LinearLayout) getActivity()
					.findViewById(
							R.id.directory_detail_phone_container_id);
			groupContainer.removeAllViews();
			// The PhoneNumber is built locally with link "true", so the "false" test below never
			// hides anything here.
			PhoneNumber p = new PhoneNumber();
			p.setString(Constants.VALUE, phoneNumber);
			p.setString(Constants.TYPE, getString(R.string.other));
			p.setString("link", "true");
			String link = p.getString("link");

			View navigateView = getActivity().getLayoutInflater()
					.inflate(R.layout.widget_directory_item, null);

			View activeView = (View) navigateView
					.findViewById(R.id.list_item_id);
			activeView.setBackgroundDrawable(null);

			ImageView mainIcon = (ImageView) navigateView
					.findViewById(R.id.list_image_button1_id);
			mainIcon.setVisibility(View.GONE);
			ImageView actionButton = (ImageView) navigateView
					.findViewById(R.id.list_image_button2_id);
			actionButton.setVisibility(View.GONE);
			mainIcon.setContentDescription(getString(R.string.talkback_sms_button_string));
			actionButton.setContentDescription(getString(R.string.talkback_call_button_string));
			// The label is always the localized "other" string. The blank check only reloads the
			// same resource.
			String phoneOther = getString(R.string.other);
			if (!HttpUtil.isBlank(phoneNumber)) {
				if (HttpUtil.isBlank(phoneOther))
					phoneOther = getString(R.string.other);
				((TextView) navigateView.findViewById(R.id.list_item_text1_id))
						.setText(phoneOther);
				((TextView) navigateView.findViewById(R.id.list_item_text2_id))
						.setText(p.getNumber());
				if (!HttpUtil.isBlank(link) && link.equalsIgnoreCase("false"))
				{
					actionButton.setVisibility(View.GONE);
				}
				groupContainer.addView(navigateView);
			}
			// A divider follows the rows, and a null inflation result just skips it.
			View hlineVIew = getActivity().getLayoutInflater().inflate(
					R.layout.widget_hline, null);
			if (hlineVIew != null)
				groupContainer.addView(hlineVIew);

			groupContainer.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Rebuilds the phone container with one row per number that is not blank. Numbers that are
	 * blank are skipped, but the divider is still added and the container shown whenever the array
	 * is non-empty.
	 */
	void addPhones(Profile p) {

		PhoneNumbers phoneNumbers = p.getPhoneNumbers();
		if (phoneNumbers != null) {
			PhoneNumber[] pl = phoneNumbers.getPhoneNumbers();
			if (pl.length > 0) {
				LinearLayout groupContainer = (LinearLayout) getActivity()
						.findViewById(
								R.id.directory_detail_phone_container_id);
				// Clearing first keeps repeated calls from stacking duplicate rows.
				groupContainer.removeAllViews();
				for (PhoneNumber phoneItem : pl) {
					String link = phoneItem.getString("link");
					View navigateView = getActivity()
							.getLayoutInflater().inflate(
									R.layout.widget_directory_item, null);

					View activeView = (View) navigateView
							.findViewById(R.id.list_item_id);
					activeView.setBackgroundDrawable(null);

					ImageView mainIcon = (ImageView) navigateView
							.findViewById(R.id.list_image_button1_id);
					mainIcon.setVisibility(View.GONE);
					ImageView actionButton = (ImageView) navigateView
							.findViewById(R.id.list_image_button2_id);
					actionButton.setVisibility(View.GONE);
					mainIcon.setContentDescription(getString(R.string.talkback_sms_button_string));
					actionButton.setContentDescription(getString(R.string.talkback_call_button_string));
					String formattedType = phoneItem.getType();
					// check if contact type needs translation
					if (!HttpUtil.isBlank(formattedType)) {
						// Only the literal "other", in any case, is translated. Types such as
						// "Mobile" are shown as given.
						if (formattedType.equalsIgnoreCase("other")) {
							formattedType = getString(R.string.other);
						}
					}
					if (!HttpUtil.isBlank(phoneItem.getNumber())) {
						// set the type
						if (HttpUtil.isBlank(formattedType))
							formattedType = getString(R.string.other);
						((TextView) navigateView
								.findViewById(R.id.list_item_text1_id))
								.setText(formattedType);
						((TextView) navigateView
								.findViewById(R.id.list_item_text2_id))
								.setText(phoneItem.getNumber());
						// Buttons are hidden only for a link value equal to "false" in any case. A
						// null, empty or "true" link shows both SMS and call buttons.
						if (!HttpUtil.isBlank(link)
								&& link.equalsIgnoreCase("false"))
						{
							actionButton.setVisibility(View.GONE);
						}
						else
						{
							// SMS and call buttons carry the PhoneNumber, as onClick reads it
							LightingColorFilter colorFilter = new LightingColorFilter(Color.parseColor("#939393"), 0xFF000000);
							// The SMS icon is grey-tinted and tagged with the number, which the
							// list_image_button1_id branch of onClick needs.
							Drawable smsDrawable = getResources().getDrawable(R.drawable.img_contact_btn_message);
							smsDrawable.setColorFilter(colorFilter);
							mainIcon.setImageDrawable(smsDrawable);
							mainIcon.setVisibility(View.VISIBLE);
							mainIcon.setOnClickListener(this);
							mainIcon.setTag(phoneItem);
							// The call icon shares the button2 id with email and map buttons, so
							// onClick tells them apart by the tagged PhoneNumber.
							Drawable callDrawable = getResources().getDrawable(R.drawable.img_contact_btn_call);
							callDrawable.setColorFilter(colorFilter);
							actionButton.setImageDrawable(callDrawable);
							actionButton.setVisibility(View.VISIBLE);
							actionButton.setOnClickListener(this);
							actionButton.setTag(phoneItem);
						}
						groupContainer.addView(navigateView);
					}
				}
				View hlineVIew = getActivity().getLayoutInflater().inflate(
						R.layout.widget_hline, null);
				if (hlineVIew != null)
					groupContainer.addView(hlineVIew);

				groupContainer.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Shows a single "other" email row, replacing the email container. Its button is tagged with
	 * the ListItem so onClick can build the mailto.
	 */
	private void addEmail(String emailAddress) {

		// Nothing is drawn for a blank address, and the existing email rows stay as they were.
		if (!HttpUtil.isBlank(emailAddress)) {
			LinearLayout groupContainer = (LinearLayout) getActivity()
					.findViewById(
							R.id.directory_detail_email_container_id);
			groupContainer.removeAllViews();
			ListItem e = new ListItem();
			e.setString(Constants.VALUE, emailAddress);
			e.setString(Constants.TYPE, getString(R.string.other));
			// Set to "true" here, so the email button is always shown for this single row.
			e.setString("link", "true");
			String link = e.getString("link");

			View navigateView = getActivity().getLayoutInflater()
					.inflate(R.layout.widget_directory_item, null);
			View activeView = (View) navigateView
					.findViewById(R.id.list_item_id);
			activeView.setBackgroundDrawable(null);

			ImageView actionButtonMain = (ImageView) navigateView
					.findViewById(R.id.list_image_button1_id);
			actionButtonMain.setVisibility(View.GONE);
			ImageView actionButtonEmail = (ImageView) navigateView
					.findViewById(R.id.list_image_button2_id);
			actionButtonEmail.setVisibility(View.GONE);
			// The type read back is the localized "other" string stored just above, so the row is
			// always labelled with it.
			String formattedType = e.getType();
			// check if contact type needs translation
			if (!HttpUtil.isBlank(formattedType)) {
				if (formattedType.equalsIgnoreCase("other")) {
					formattedType = getString(R.string.other);
				}
			}
			// set the type
			if (HttpUtil.isBlank(formattedType))
				formattedType = getString(R.string.other);
			((TextView) navigateView
					.findViewById(R.id.list_item_text1_id))
					.setText(formattedType);
			((TextView) navigateView
					.findViewById(R.id.list_item_text2_id))
					.setText(emailAddress);
			if (!HttpUtil.isBlank(link) && link.equalsIgnoreCase("false"))
			{
				actionButtonEmail.setVisibility(View.GONE);
			} else {
				LightingColorFilter colorFilter = new LightingColorFilter(Color.parseColor("#939393"), 0xFF000000);
				Drawable imgDrawable = getResources().getDrawable(R.drawable.img_contact_btn_email);
				imgDrawable.setColorFilter(colorFilter);
				actionButtonEmail.setImageDrawable(imgDrawable);
				actionButtonEmail.setVisibility(View.VISIBLE);
				actionButtonEmail.setOnClickListener(this);
				// onClick builds the mailto from getAddress on this tagged ListItem.
				actionButtonEmail.setTag(e);
				actionButtonEmail.setContentDescription(getString(R.string.talkback_email_button_string));
			}
			groupContainer.addView(navigateView);

			View hlineVIew = getActivity().getLayoutInflater().inflate(
					R.layout.widget_hline, null);
			if (hlineVIew != null)
				groupContainer.addView(hlineVIew);
			groupContainer.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Rebuilds the email container with one row per entry whose address is not blank. The email
	 * button appears unless link is "false", ignoring case.
	 */
	void addEmails(Profile p) {
		ItemList emailList = p.getEmails();
		if (emailList != null) {
			ListItem[] el = emailList.getEmails();
			if (el.length > 0) {
				LinearLayout groupContainer = (LinearLayout) getActivity()
						.findViewById(
								R.id.directory_detail_email_container_id);
				groupContainer.removeAllViews();
				for (ListItem emailItem : el) {
					String emailData = emailItem.getAddress();
					// Blank addresses produce no row, yet the divider and visibility below still
					// apply.
					if (!HttpUtil.isBlank(emailData)) {
						String link = emailItem.getString("link");
						View navigateView = getActivity()
								.getLayoutInflater().inflate(
										R.layout.widget_directory_item, null);
						View activeView = (View) navigateView
								.findViewById(R.id.list_item_id);
						activeView.setBackgroundDrawable(null);

						ImageView actionButtonMain = (ImageView) navigateView
								.findViewById(R.id.list_image_button1_id);
						actionButtonMain.setVisibility(View.GONE);
						ImageView actionButtonEmail = (ImageView) navigateView
								.findViewById(R.id.list_image_button2_id);
						actionButtonEmail.setVisibility(View.GONE);
						String formattedType = emailItem.getType();
						// check if contact type needs translation
						if (!HttpUtil.isBlank(formattedType)) {
							if (formattedType.equalsIgnoreCase("other")) { //$NON-NLS-1$
								formattedType = getString(R.string.other);
							}
						}
						// set the type
						if (HttpUtil.isBlank(formattedType))
							formattedType = getString(R.string.other);
						((TextView) navigateView
								.findViewById(R.id.list_item_text1_id))
								.setText(formattedType);
						((TextView) navigateView
								.findViewById(R.id.list_item_text2_id))
								.setText(emailData);
						if (!HttpUtil.isBlank(link) && link.equalsIgnoreCase("false"))
						{
							actionButtonEmail.setVisibility(View.GONE);
						} else {
							LightingColorFilter colorFilter = new LightingColorFilter(Color.parseColor("#939393"), 0xFF000000);
							Drawable imgDrawable = getResources().getDrawable(R.drawable.img_contact_btn_email);
							imgDrawable.setColorFilter(colorFilter);
							actionButtonEmail.setImageDrawable(imgDrawable);
							actionButtonEmail.setVisibility(View.VISIBLE);
							actionButtonEmail.setOnClickListener(this);
							// The tag is the ListItem itself, which onClick turns into a send-to
							// chooser.
							actionButtonEmail.setTag(emailItem);
							actionButtonEmail.setContentDescription(getString(R.string.talkback_email_button_string));
						}

						groupContainer.addView(navigateView);
					}
				}

				View hlineVIew = getActivity().getLayoutInflater().inflate(
						R.layout.widget_hline, null);
				if (hlineVIew != null)
					groupContainer.addView(hlineVIew);

				groupContainer.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Uses only the first organization. getPrimaryPhone fills the company_id view and
	 * getPrimaryEmail fills company_name_id, with blanks written as "" so stale text is cleared.
	 */
	private void addCompany(Profile p) {
		Organizations orgs = p.getOrganizations();
		if (orgs != null) {
			Organization[] ol = orgs.getOrganizations();
			if (ol.length > 0) {
				String company = ol[0].getPrimaryPhone();
				String companyName = ol[0].getPrimaryEmail();
				if (HttpUtil.isBlank(company)) {
					company = "";
				}
				if (HttpUtil.isBlank(companyName)) {
					companyName = "";
				}
				// If the detail container is missing, nothing is written.
				LinearLayout detailContainer = (LinearLayout) getActivity()
						.findViewById(R.id.directory_detail_container_id);
				if (detailContainer != null) {
					// Setup department and title
					((TextView) detailContainer
							.findViewById(R.id.directory_detail_company_id))
							.setText(company);
					// Setup company details
					((TextView) detailContainer
							.findViewById(R.id.directory_detail_company_name_id))
							.setText(companyName);
				}
			}
		}
	}

	/**
	 * One row per address, with a non-blank formatted text. The row label comes from
	 * getType, and a blank label or "other" (any case) shows the localized "other" string.
	 */
	void addAddresses(Profile p) {
		AddressList addressList = p.getAddressList();
		if (addressList != null) {
			PostalAddress[] al = addressList.getAddresses();
			if (al.length > 0) {
				LinearLayout groupContainer = (LinearLayout) getActivity()
						.findViewById(
								R.id.directory_detail_address_container_id);
				groupContainer.removeAllViews();
				for (PostalAddress addressItem : al) {
					String link = addressItem.getString("link");
					// Setup the address1 string
					if ("".equals(addressItem.getAddress1())  || (addressItem.getAddress1() == null && (!"".equals(addressItem.getStreetAddress()) && addressItem.getStreetAddress() != null))) {
						addressItem.setString("address1",
								addressItem.getStreetAddress());
					}

					// Setup the city string
					addressItem.setString("city",
							addressItem.getCity());

					// Setup the state string
					addressItem.setString("stateorprovince",
							addressItem.getStateOrProvince());


					// Setup the country name string
					addressItem.setString("countryname",
							addressItem.getCountry());
					View navigateView = getActivity()
							.getLayoutInflater().inflate(
									R.layout.widget_directory_item, null);
					View activeView = (View) navigateView
							.findViewById(R.id.list_item_id);
					activeView.setBackgroundDrawable(null);

					// Set Map Icon for address items
					ImageView actionButton = (ImageView) navigateView
							.findViewById(R.id.list_image_button1_id);
					actionButton.setVisibility(View.GONE);
					ImageView actionButtonMap = (ImageView) navigateView
							.findViewById(R.id.list_image_button2_id);
					actionButtonMap.setVisibility(View.GONE);
					// The label follows the same rule as phones: "other" in any case or a blank
					// type shows the localized "other" string.
					String formattedType = addressItem.getType();
					// check if contact type needs translation
					if (!HttpUtil.isBlank(formattedType)) {
						if (formattedType.equalsIgnoreCase("other")) {
							formattedType = getString(R.string.other);
						}
					}
					// set the type
					if (HttpUtil.isBlank(formattedType))
						formattedType = getString(R.string.other);
					((TextView) navigateView
							.findViewById(R.id.list_item_text1_id))
							.setText(formattedType);
					TextView addressText = ((TextView) navigateView
							.findViewById(R.id.list_item_text2_id));
					// Only addresses with formatted text that is not blank get a row.
					String addressData = addressItem.getFormatted();
					if (!HttpUtil.isBlank(addressData)) {
						// Each pair of newlines becomes one, left to right, so "a\n\n\nb" becomes
						// "a\n\nb" and not "a\nb".
						addressText.setText(addressData
								.replaceAll("\n\n", "\n")); //$NON-NLS-1$ //$NON-NLS-2$
						if (addressItem.getFormatted() == null
								|| addressItem.getFormatted().length() <= 0) {
							actionButtonMap.setVisibility(View.GONE);
						} else if (HttpUtil.isBlank(link)
								|| !link.equalsIgnoreCase("false")) //$NON-NLS-1$
						{
							// The map button appears unless link is "false", ignoring case, and
							// uses the same grey tint as the other row buttons.
							LightingColorFilter colorFilter = new LightingColorFilter(Color.parseColor("#939393"), 0xFF000000);
							Drawable imgDrawable = getResources().getDrawable(R.drawable.img_contact_btn_map);
							imgDrawable.setColorFilter(colorFilter);
							actionButtonMap.setImageDrawable(imgDrawable);
							actionButtonMap.setVisibility(View.VISIBLE);
							actionButtonMap.setOnClickListener(this);
							// The map button carries its PostalAddress so onClick can geocode that
							// address.
							actionButtonMap.setTag(addressItem);
							actionButtonMap.setContentDescription(getString(R.string.talkback_map_button_string));
						} else {
							actionButtonMap.setVisibility(View.GONE);
						}

						groupContainer.addView(navigateView);
					}
				}
				View hlineVIew = getActivity().getLayoutInflater().inflate(
						R.layout.widget_hline, null);
				if (hlineVIew != null)
					groupContainer.addView(hlineVIew);

				groupContainer.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Shows up to four notes in one row of the group container. Nothing is drawn unless the first
	 * note is non-blank, and the entries must be Hashtables with a String under "note".
	 */
	void addNotes(Profile p) {
		if (p.parseTable("notes") != null) {
			ObjectList notesList = (ObjectList) p.parseTable("notes");
			if (notesList != null && notesList.size() > 0) {
				String data = (String) ((Hashtable) notesList.get(0))
						.get("note");
				if (!HttpUtil.isBlank(data)) {
					LinearLayout groupContainer = (LinearLayout) getActivity()
							.findViewById(
									R.id.directory_detail_group_container_id);
					// The container is cleared only once the first note is known to be non-blank,
					// so an empty notes list leaves older content in place.
					groupContainer.removeAllViews();

					View v = getActivity()
							.getLayoutInflater().inflate(
									R.layout.widget_directory_item, null);

					View activeView = (View) v
							.findViewById(R.id.list_item_id);
					activeView.setBackgroundDrawable(null);
					ImageView mainIcon = (ImageView) v
							.findViewById(R.id.list_image_button1_id);
					mainIcon.setVisibility(View.GONE);
					ImageView actionButton = (ImageView) v
							.findViewById(R.id.list_image_button2_id);
					actionButton.setVisibility(View.GONE);
					((TextView) v.findViewById(R.id.list_item_text1_id))
							.setVisibility(View.GONE);
					TextView tv2 = (TextView) v
							.findViewById(R.id.list_item_text2_id);
					TextView tv3 = (TextView) v
							.findViewById(R.id.list_item_text3_id);
					TextView tv4 = (TextView) v
							.findViewById(R.id.list_item_text4_id);
					TextView tv5 = (TextView) v
							.findViewById(R.id.list_item_text5_id);
					// The extra note lines start hidden and become visible only when their note is
					// non-blank.
					tv3.setVisibility(View.GONE);
					tv4.setVisibility(View.GONE);
					tv5.setVisibility(View.GONE);
					for (int i = 0; i < notesList.size(); i++) {
						Hashtable<String, Object> notesItem = (Hashtable<String, Object>) notesList
								.get(i);
						String noteData = (String) notesItem.get("note");
						if (!HttpUtil.isBlank(noteData)) {
							// The index is shifted so note 0 goes to tv2 and note 3 to tv5. A
							// fifth note or later matches no case and is dropped.
							switch (i + 2) {
							case 2:
								tv2.setText(noteData);
								break;
							case 3:
								tv3.setText(noteData);
								tv3.setVisibility(View.VISIBLE);
								break;
							case 4:
								tv4.setText(noteData);
								tv4.setVisibility(View.VISIBLE);
								break;
							case 5:
								tv5.setText(noteData);
								tv5.setVisibility(View.VISIBLE);
								break;
							}
						}
					}
					groupContainer.addView(v);
					View hlineVIew = getActivity().getLayoutInflater().inflate(
							R.layout.widget_hline, null);
					if (hlineVIew != null)
						groupContainer.addView(hlineVIew);
					groupContainer.setVisibility(View.VISIBLE);
				}
			}
		}
	}
	private boolean isInvalidUrl(String url) {
		if (url == null || url.length() == 0 || url.trim().length() < 2
				|| !url.startsWith("http")) {
			return true;
		}
		return false;
	}

	/**
	 * Builds a vCard 3.0 string from person: name, display name, one photo, the first
	 * organization, addresses, emails and typed phones. Any exception is printed and null is
	 * returned, which onClick treats as nothing to share.
	 */
	private String buildVCard() {
		String vcardString = null;
		try {

			VCard card = new VCard();
			Name name = person.getName();
			if (name != null) {
				StructuredName vname = new StructuredName();

				// Family and given names come from getLastName and getFirstName, and only one
				// prefix is added.
				vname.setFamily(name.getLastName());

				vname.setGiven(name.getFirstName());
				if (name.getPrefix() != null)
					vname.getPrefixes().add(name.getPrefix());

				card.setStructuredName(vname);
			}
			if (person.getDisplayName() != null)
				card.setFormattedName(person.getDisplayName());

			Photos photos = person.getPhotos();
			if (photos != null) {
				// The same rule as loadAvatar: first photo, unless one is typed "thumbnail".
				Photo[] photoList = photos.getPhotos();
				String photoUrl = null;
				if (photoList.length > 0)
					photoUrl = photoList[0].getUrl();
				for (Photo p : photoList) {
					String photoType = p.getType();

					if ("thumbnail".equals(photoType)) {
						photoUrl = p.getUrl();
						break;
					}
				}

				card.addPhoto(new ezvcard.property.Photo(photoUrl, null));
			}
			Organizations orgs = person.getOrganizations();
			if (orgs != null) {
				Organization[] ol = orgs.getOrganizations();
				if (ol.length > 0) {
					// As in addCompany, getPrimaryPhone of the first organization is what becomes
					// the vCard organization. A blank value leaves it unset.
					String company = ol[0].getPrimaryPhone();
					String companyName = ol[0].getPrimaryEmail();
					if (!HttpUtil.isBlank(company)) {
						card.setOrganization(company);
					}
				}
			}

			AddressList addressList = person.getAddressList();
			if (addressList != null) {
				PostalAddress[] al = addressList.getAddresses();
				if (al.length > 0) {
					// Every address is written, even one whose fields are all blank, since only
					// the setters are conditional.
					for (PostalAddress ai : al) {
						ezvcard.property.Address vCardAddress = new ezvcard.property.Address();

						if (!HttpUtil.isBlank(ai.getStreetAddress()))
							vCardAddress.setStreetAddress(ai.getStreetAddress());
						if (!HttpUtil.isBlank(ai.getCity()))
							vCardAddress.setLocality(ai.getCity());
						if (!HttpUtil.isBlank(ai.getStateOrProvince()))
							vCardAddress.setRegion(ai.getStateOrProvince());
						if (!HttpUtil.isBlank(ai.getPostalCode()))
							vCardAddress.setPostalCode(ai.getPostalCode());
						if (!HttpUtil.isBlank(ai.getCountry()))
							vCardAddress.setCountry(ai.getCountry());

						// The address type comes from getType. Only "home" and "work" set a
						// type, and other values leave the address untyped.
						String type = ai.getType();
						// "Other" in any case, a blank type or any unknown type yields an address
						// with no type parameter.
						if (!HttpUtil.isBlank(type)
								&& !type.equalsIgnoreCase("other")) {
							if (type.equalsIgnoreCase("home")) {
								vCardAddress.getTypes().add(AddressType.HOME);

							} else if (type.equalsIgnoreCase("work")) {
								vCardAddress.getTypes().add(AddressType.WORK);

							}
						}
						card.addAddress(vCardAddress);

					}
				}
			}
			ItemList emailList = person.getEmails();
			if (emailList != null) {
				ListItem[] el = emailList.getEmails();
				if (el.length > 0) {
					for (ListItem ea : el) {
						String value = ea.getAddress();
						if (!HttpUtil.isBlank(value)) {
							String type = ea.getType();
							// Blank, "other" or unrecognized email types are all written with the "other" type.
							if (!HttpUtil.isBlank(type)
									&& !type.equalsIgnoreCase("other")) { // $NON-NLS-1$
								if (type.equalsIgnoreCase("home")) { // $NON-NLS-1$
									card.addEmail(value, EmailType.HOME);
								} else if (type.equalsIgnoreCase("work")) { // $NON-NLS-1$
									card.addEmail(value, EmailType.WORK);
								} else {
									// Unknown email types such as "school" are written with the
									// "other" type, the same as a blank type.
									card.addEmail(value, EmailType.get("other"));
								}
							} else {
								card.addEmail(value, EmailType.get("other"));
							}
						}
					}
				}
			}
			PhoneNumbers phoneNumbers = person.getPhoneNumbers();
			if (phoneNumbers != null) {
				PhoneNumber[] pl = phoneNumbers.getPhoneNumbers();
				if (pl.length > 0) {
					for (PhoneNumber cpi : pl) {
						String value = cpi.getNumber();
						if (!HttpUtil.isBlank(value)) {
							String type = cpi.getType();
							// Phones are written only for home, work, a type containing "main", or
							// a type containing "mobile" or "cell". For example, "Main Office"
							// gets the "main" type and "Cell" becomes CELL. Blank, "other" and any other
							// type are left out.
							if (!HttpUtil.isBlank(type)
									&& !type.equalsIgnoreCase("other")) {
								if (type.equalsIgnoreCase("home")) {
									card.addTelephoneNumber(value,
											TelephoneType.HOME);

								} else if (type.equalsIgnoreCase("work")) {
									card.addTelephoneNumber(value,
											TelephoneType.WORK);

								} else if (type.toLowerCase().contains("main")) {
									card.addTelephoneNumber(value,
											TelephoneType.get("main"));

								} else if (type.toLowerCase().contains("mobile")
										|| type.toLowerCase().contains("cell")) {
									card.addTelephoneNumber(value,
											TelephoneType.CELL);

								}
							}
						}
					}
				}
			}
			// The version setting makes the text follow vCard 3.0 whatever properties the card
			// holds.
			vcardString = Ezvcard.write(card)
					.version(VCardVersion.V3_0).go();

		} catch (Exception e) {
			e.printStackTrace();
		}
		return vcardString;
	}
	/**
	 * Returns true only when the entry's id is saved in AppState.myContacts and the saved copy's
	 * category equals one of the two advisor labels, ignoring case. Callers use this to keep the
	 * add-contact footer hidden.
	 */
	private boolean isAdvisor() {
		//find a check if the user is an advisor, if so do not show the contact icon.
		if(contact == null || AppState.myContacts.isEmpty())
		{
			return false;
		} else {
			// Only an id that is not blank is looked up. Entries without one are never advisors.
			String uid = contact.getId();
			if (!HttpUtil.isBlank(uid) && AppState.myContacts.containsKey(uid)) {

				//Look up this contact if it is present in the table.  Then check its category to check if this member is an advisor.
				DirectoryEntry newItem = (DirectoryEntry) AppState.myContacts.get(uid);
				// The stored copy must carry the same id, ignoring case, as a second check on the
				// table's key.
				if (newItem != null && newItem.getId().equalsIgnoreCase(uid)) {
					//matching entries found
					String category = newItem.getString("category");
					// The category is compared with localized label strings, so the result depends
					// on the device language resources.
					if(!HttpUtil.isBlank(category) && (category.equalsIgnoreCase(getString(R.string.directory_primary_advisor_label)) || category.equalsIgnoreCase(getString(R.string.directory_advisor_label))))
					{
						return true;
					}
				}
			}
		}


		return false;

	}

	/**
	 * Shows the remove icon when the id is saved and the add icon otherwise. Requires a non-null
	 * contact. The footer description changes only when accessibility is on.
	 */
	private void updateContactButton() {

		// The button uses the same theme-colour tint as the share icon.
		int secondaryActionBarTextColor = ThemeColors
				.getSecondaryActionBarOverflowColor(getActivity());
		LightingColorFilter colorFilter = new LightingColorFilter(
				secondaryActionBarTextColor, 0xFF000000);
		ImageView contactButton = (ImageView) getActivity().findViewById(
				R.id.contact_view_id);
		Drawable imgDrawable = getResources().getDrawable(
				R.drawable.img_contact_btn_add);
		// Uses contact.getId() directly, so a null contact fails here. Both callers call this only
		// after checking contact.
		if (AppState.myContacts.containsKey(contact.getId())) {
			imgDrawable = getResources()
					.getDrawable(R.drawable.img_contact_btn_remove);
			if (accessibilityEnabled) {
				View v = (View) getActivity().findViewById(
						R.id.directory_detail_footer_id);
				v.setContentDescription(getString(R.string.remove_contacts_button_content_desc));
			}
		} else {
			if (accessibilityEnabled) {
				View v = (View) getActivity().findViewById(
						R.id.directory_detail_footer_id);
				v.setContentDescription(getString(R.string.add_contacts_button_content_desc));
			}
		}
		imgDrawable.setColorFilter(colorFilter);
		contactButton.setImageDrawable(imgDrawable);
	}

	/**
	 * A short toast on the host activity. It needs an attached fragment.
	 */
	void showToast(String message) {
		Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Creates and shows a dialog kept in the static field, then schedules a DismissDialogTask 1500
	 * ms later on a new java.util.Timer, which runs tasks on its own background thread.
	 */
	private void showTimedDialog(String msg) {
		loadingDialog = DialogFactory.create(getActivity(),
				msg);
		loadingDialog.show();
		Timer timer = new Timer();
		timer.schedule(new DismissDialogTask(this,timer), 1500);
	}

	private File writeVCardFile(String data) {
		// Every share writes the same external-storage path, contactshare/contact.vcf, replacing
		// the previous file.
		String folder = Environment.getExternalStorageDirectory() + "/contactshare/";
		String outputFile = "contact.vcf";
		FileOutputStream out = null;

		try {

			File directory = new File(folder);
			directory.mkdirs();
			// getBytes uses the platform default charset.
			InputStream in = new ByteArrayInputStream(data.getBytes());

			out = new FileOutputStream(folder + outputFile);
			// Transfer bytes from in to out
			byte[] buf = new byte[1024];
			int len;
			while ((len = in.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
			in.close();
			out.close();
			File newfile = new File(folder + outputFile);
			// The file is returned only if it exists after writing. Any exception closes the
			// output stream and falls through to null.
			if (newfile.exists()) {
				return newfile;
			}
		} catch (Exception fnfe1) {
			if (out != null) {
				try { out.close(); } catch (Exception ce) {}
			}
		}
		// this happens if the file was not found or was not able to be saved
		return null;

	}

	
	/**
	 * Pass true when a load starts and false when it ends. Unbalanced calls leave isLoading stuck
	 * true.
	 */
	public void adjustPendingLoads(boolean increment) {
		pendingLoads += (increment ? 1 : -1);
	}


	protected boolean isLoading() {
		return pendingLoads != 0;
	}
								
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// This makes sure that the container activity has implemented
		// the callback interface. If not, it throws an exception
		try {
			// The host must implement ResultListener. Otherwise attaching fails right away with a
			// ClassCastException carrying the message below.
			listener = (ResultListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnHeadlineSelectedListener");
		}
	}
	
	
	/**
	 * Resets the header texts and empties the group, email, phone and address containers. The
	 * avatar resets only when showAvatar is set, and getView must be non-null.
	 */
	private void clearDetails() {
		if (this.showAvatar) {
			View v = getView();
			ImageView avatar = (ImageView) v
					.findViewById(R.id.directory_detail_image_id);
			avatar.setImageResource(R.drawable.avatar);
		}
		TextView nameTxt = (TextView) getView().findViewById(
				R.id.directory_detail_name_id);
		nameTxt.setText("");
		TextView companyTxt = (TextView) getView().findViewById(
				R.id.directory_detail_company_id);
		companyTxt.setText("");
		TextView companyNameTxt = (TextView) getView().findViewById(
				R.id.directory_detail_company_name_id);
		companyNameTxt.setText("");
		LinearLayout container = (LinearLayout) getView().findViewById(
				R.id.directory_detail_group_container_id);
		container.removeAllViews();
		container = (LinearLayout) getView().findViewById(
				R.id.directory_detail_email_container_id);
		container.removeAllViews();
		container = (LinearLayout) getView().findViewById(
				R.id.directory_detail_phone_container_id);
		container.removeAllViews();
		container = (LinearLayout) getView().findViewById(
				R.id.directory_detail_address_container_id);
		container.removeAllViews();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The entry is taken from shared AppState and not from the fragment arguments.
		contact = AppState.selectedContact;
		settings = ContentLookup.directoryModule.getConfig();
		AccessibilityManager accessibilityManager = (AccessibilityManager) getActivity()
				.getSystemService(Context.ACCESSIBILITY_SERVICE);
		accessibilityEnabled = accessibilityManager.isEnabled();// true if a screen-reader is
		// active.
		RelativeLayout detailView = (RelativeLayout) getActivity()
				.findViewById(R.id.directory_framework_container_id);
		detailView.setVisibility(View.GONE);
		ProgressBar progressBar = (ProgressBar) getActivity().findViewById(
				R.id.progress);
		progressBar.setVisibility(View.VISIBLE);

		LinearLayout footerLayout = (LinearLayout) getActivity().findViewById(
				R.id.directory_detail_footer_id);
		if (footerLayout != null) {
			footerLayout.setOnClickListener(this);
		}
		TextView addTextView = (TextView) getActivity().findViewById(
				R.id.text_contact_id);
		if (addTextView != null) {
			addTextView
					.setTextColor(ThemeColors
							.getSecondaryActionBarOverflowColor(getActivity()));
		}

		// The footer is hidden first and shown again only when contacts are enabled and the entry
		// is not an advisor.
		getActivity().findViewById(R.id.directory_detail_footer_id)
				.setVisibility(View.GONE);
		if (accessibilityEnabled) {
			footerLayout.setContentDescription(getString(R.string.add_contacts_button_content_desc));
		}

		if (contact != null) {
			if(activateContacts && !isAdvisor()){
				getActivity().findViewById(R.id.directory_detail_footer_id)
				.setVisibility(View.VISIBLE);
			}

			// Without a usable url the entry's own fields are shown at once, with a toast saying
			// the user info is missing.
			if (settings == null
					|| isInvalidUrl(settings.getString("url"))) {
				detailView.setVisibility(View.VISIBLE);
				progressBar.setVisibility(View.GONE);
				populateDetails();
				showToast(getString(R.string.msg_user_info_missing));
			} else {
				userUrl = settings.getString("url")
						+ "/user/";
				if (AppState.privacyConfig != null) {
					// Read on each remote load, so a privacy change applies to the next profile
					// shown.
					isPrivate = "true".equals(AppState.privacyConfig.getString("private")) ? true : false;
				}
				if (!HttpUtil.isBlank(contact.getId())) {
					// A profile is fetched only for entries with an id. Without one, the spinner
					// is hidden and the toast is shown.
					new ProfileLoadTask(this, this).execute();
				} else {
					progressBar.setVisibility(View.GONE);
					showToast(getString(R.string.msg_user_info_missing));
				}
			}
			// Runs on both remote and local paths, so the footer icon matches AppState.myContacts
			// whether or not a load started.
			updateContactButton();
		} else {
			// With no selected entry, the pane stays hidden and the progress bar keeps spinning.
			detailView.setVisibility(View.GONE);
			progressBar.setVisibility(View.VISIBLE);
		}
	}
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		if (args != null) {
			// The default true applies only when arguments exist but lack the key.
			activateContacts = args.getBoolean("activateContacts", true);
		}
	}
	@Override
	public View onCreateView(LayoutInflater inflator, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflating with a null root means the layout's own layout_ attributes have no parent to
		// apply to.
		return inflator.inflate(R.layout.widget_directory_detail,null);
		
	}
	@Override
	public void onResume() {
		super.onResume();
	}


	/**
	 * Required by OpenItemListener and intentionally left empty.
	 */
	@Override
	public void onOpenItem(String itemTitle, String itemUrl, String itemType,
			int resourceId, boolean isSilentMode) {

	}
	/**
	 * Switches the pane to the current AppState.selectedContact. It runs the same local-or-remote
	 * decision as onActivityCreated, but clears the previous details first.
	 */
	public void showUser(boolean activateContact, boolean showAvatar,String directoryType) {
		contact = AppState.selectedContact; 
		this.activateContacts = activateContact;
		this.showAvatar=showAvatar;
		// For example, with IntentExtras.contactDetail the scoping field saved in PreferenceStore
		// is read, and any other type sets orgKey to null.
		orgKey=directoryType.equals(IntentExtras.contactDetail)?PreferenceStore.getInstance().getString(IntentExtras.directorySearchScopingField):null;
		this.directoryType=directoryType; 
		RelativeLayout detailView = (RelativeLayout) getActivity()
				.findViewById(R.id.directory_framework_container_id);
		ProgressBar progressBar = (ProgressBar) getActivity().findViewById(
				R.id.progress);
		// While a load is counted as pending, or with no contact, both the pane and the progress
		// bar are hidden and nothing is requested.
		if (isLoading() || contact==null) {
			progressBar.setVisibility(View.GONE);
			detailView.setVisibility(View.GONE);
		} else {

			detailView.setVisibility(View.GONE);
			progressBar.setVisibility(View.VISIBLE);
			getActivity().findViewById(R.id.directory_detail_footer_id)
			.setVisibility(View.GONE);
			if(this.activateContacts){
				if(!this.isAdvisor())
					getActivity().findViewById(R.id.directory_detail_footer_id)
				.setVisibility(View.VISIBLE);
			}
			// Clearing before the load keeps rows from the previous entry off the new one.
			clearDetails();	
			if (settings == null	|| isInvalidUrl(settings.getString("url"))) {
				detailView.setVisibility(View.VISIBLE);
				progressBar.setVisibility(View.GONE);
				populateDetails();
				showToast(getString(R.string.msg_user_info_missing));
			} else {
				userUrl = settings.getString("url")
						+ "/user/";
				if (AppState.privacyConfig != null) {
					isPrivate = "true".equals(AppState.privacyConfig.getString("private")) ? true : false;
				}
				// As in onActivityCreated, an entry without an id gets only a toast, and its
				// header is not populated.
				if (!HttpUtil.isBlank(contact.getId())) {
					new ProfileLoadTask(this, this).execute();
				} else {
					progressBar.setVisibility(View.GONE);
					showToast(getString(R.string.msg_user_info_missing));
				}
			}
			updateContactButton();			
		} 
	}
	@Override
	public void onClick(View v) {
		// Chooser title. Each branch that uses it sets it first.
		String sender;
		switch(v.getId())
		{
		case R.id.directory_detail_footer_id:
			if (contact != null) {
				String uid = contact.getId();
				String msg = getString(R.string.directory_mycontacts_added_msg);
				if (!HttpUtil.isBlank(uid)) {
					// A new DirectoryEntry is built from the entry's data for the listener.
					DirectoryEntry item = new DirectoryEntry(
							contact
							.getData());
					// The listener receives the same call for both cases and only the code
					// differs: 0 when the id is not yet in AppState.myContacts (add), 1 when it
					// already is (remove). The toast text is chosen to match.
					if (!AppState.myContacts.containsKey(uid)) {
						listener.onFailure(item, 0);
					} else {
						listener.onFailure(item, 1);
						msg = getString(R.string.directory_mycontacts_removed_msg);
					}
					// Marks the directory list as needing a refresh after any add or remove.
					AppState.refreshDirectory=true;
					// The icon and description are redrawn from whatever AppState.myContacts holds
					// at this point, so they show the new state only if the listener has already
					// updated that table.
					updateContactButton();
					// Same name rule as populateDetails, so a blank FullName with preferred "Jo"
					// and last "Smith" gives "Jo Smith".
					String itemName = item
							.getString("FullName");
					if (HttpUtil.isBlank(itemName)) {
						String preferredName = item.getPreferredName();
						if (HttpUtil.isBlank(preferredName)) {
							String firstName = item
									.getFirstName();
							String lastName = item
									.getLastName();
							if (firstName == null)
								firstName = "";
							if (lastName == null)
								lastName = "";
							itemName = firstName + " " + lastName;
						} else {
							String lastName = item.getLastName();
							if (lastName == null
									|| preferredName.indexOf(lastName) > -1) {
								lastName = "";
							}
							itemName = preferredName + " " + lastName;
						}
					}

					// The dialog text is the name, a space and the localized added or removed
					// message.
					showTimedDialog(itemName + " " + msg);
				}
			}
			break;
			
			// The second row button is shared by email, phone and address rows, so the tag's type
			// picks the action: ListItem opens mail, PhoneNumber dials, and PostalAddress opens a
			// map.
			case R.id.list_image_button2_id:
				sender = getString(R.string.send_email);

				final Object context = v.getTag();
				// A PhoneNumber tag goes to dialing even if it is also a ListItem.
				if (context instanceof ListItem && !(context instanceof PhoneNumber)) {
					Intent sendIntent = new Intent(Intent.ACTION_SENDTO, Uri
							.parse("mailto:"
									+ ((ListItem) context)
									.getAddress()));
					// The two flags are distinct bits, so adding them equals OR-ing them.
					sendIntent
					.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
							+ Intent.FLAG_ACTIVITY_SINGLE_TOP);
					startActivity(Intent.createChooser(sendIntent,
							sender));
				} else if (context instanceof PhoneNumber) {
					// ACTION_CALL dials without a confirmation step and needs the CALL_PHONE
					// permission.
					Intent callIntent = new Intent(Intent.ACTION_CALL);
					callIntent.setData(Uri
							.parse("tel:"
									+ ((PhoneNumber) context)
									.getNumber()));
					startActivity(callIntent);
				} else if (context instanceof PostalAddress) {
					List<Address> addr = null;
					String address =((PostalAddress) context).getFormatted();
					if(!HttpUtil.isBlank(address))
						{
						Geocoder geocoder = new Geocoder(
								getActivity(),
								Locale.getDefault());
						boolean showAddress = false;
						try {
							// Asks for one match. An empty result or any exception makes
							// showAddress false, and the map query then uses the address text.
							addr = geocoder.getFromLocationName(
									address, 1);
							if (addr != null && addr.size() > 0) {
								showAddress = true;
							}

						} catch (Exception e1) {
							showAddress = false;
						}
						// The encoded address is used as the label and, without a geocode match,
						// as the query itself.
						String mapLocation = Uri.encode(address);
						if (showAddress) {
							// Builds a geo URI like "geo:0,0?q=LAT,LNG (label)" from the first
							// match's coordinates.
							startActivity(new Intent(
									Intent.ACTION_VIEW,
									Uri.parse("geo:0,0?q="
											+ addr.get(0)
											.getLatitude()
											+ ","
											+ addr.get(0)
											.getLongitude()
											+ " (" + mapLocation + ")")));

						} else {
							startActivity(new Intent(
									Intent.ACTION_VIEW,
									Uri.parse("geo:0,0?q="
											+ mapLocation
											+ " (" + mapLocation + ")")));

						}
					}
				}
					break;
				case R.id.list_image_button1_id:
					// Only PhoneNumber tags act here. The SMS button is tagged with one in
					// addPhones.
					sender = getString(R.string.send_text);
					Object tag= v.getTag();
					if(tag instanceof PhoneNumber)
					{
						Intent smsIntent = new Intent(Intent.ACTION_SENDTO);
						smsIntent.addCategory(Intent.CATEGORY_DEFAULT);
						smsIntent.setType("vnd.android-dir/mms-sms");
						smsIntent.setData(Uri
								.parse("smsto:"
										+ ((PhoneNumber) tag)
										.getNumber()));
						// The message body is prefilled with a single space.
						smsIntent.putExtra("sms_body", " ");
						try{ 
							// A missing SMS app gets its own toast, and any other failure gets a
							// general one.
							startActivity(Intent.createChooser(smsIntent,
									sender));

						} catch (ActivityNotFoundException error) {

							Toast.makeText(getActivity(), getString(R.string.no_sms_app_msg), Toast.LENGTH_LONG).show();
							error.printStackTrace();
						}catch (Exception error) {
							Toast.makeText(getActivity(),getString(R.string.sms_failed_msg), Toast.LENGTH_LONG).show();
							error.printStackTrace();

						}
					}
					break;
			// Both the share icon and the optional header view produce the same vCard share.
			case R.id.share_contact_view_id:
			case R.id.header_optional_view_id:
				String vcard = buildVCard();
				// A null or blank vCard, meaning buildVCard failed, skips sharing silently.
				if(!HttpUtil.isBlank(vcard)) {
					File outFile = writeVCardFile(vcard);
					if(outFile!=null)
					{
						File f= new File(Environment.getExternalStorageDirectory()+ "/contactshare/contact.vcf"); 
						// This local Uri named contact hides the contact field for the rest of
						// this case.
						Uri contact = Uri.fromFile(outFile);
						Intent shareIntent = new Intent(Intent.ACTION_SEND);
						shareIntent.setType("text/x-vcard");

						// The vCard is passed as a file Uri in EXTRA_STREAM, with type
						// text/x-vcard.
						shareIntent.putExtra(android.content.Intent.EXTRA_STREAM, contact);
						try{ 
							startActivity(Intent.createChooser(shareIntent,
									getString(R.string.select_stmt)));

						} catch (ActivityNotFoundException error) {

							Toast.makeText(getActivity(), getString(R.string.no_sms_app_msg), Toast.LENGTH_LONG).show();
							error.printStackTrace();
						}catch (Exception error) {
							Toast.makeText(getActivity(),getString(R.string.sms_failed_msg), Toast.LENGTH_LONG).show();
							error.printStackTrace();

						}
					}
				}
				break;
		}

	}
}
