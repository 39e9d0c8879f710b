/*
 * Shows one directory entry and its full profile, and acts on the contact details in it. onCreate
 * takes the entry from AppState.selectedContact, shows a fallback display name and checks the
 * directory module's configured URL. With a valid URL and a non-blank entry id it starts a
 * ProfileLoadTask; without a valid URL it calls loadDetails at once. The show methods inflate one
 * widget_directory_item row per value into fixed containers and tag each action button with its
 * model object, and onClick routes taps by view id and tag type. Saved contacts live in the shared
 * AppState.myContacts map and are written to SharedPreferences as JSON after every change.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norsarix.loader.Constants;
import com.b.a.recurrence.JsonWriter;
import com.school.model.PostalAddress;
import com.school.model.AddressList;
import com.school.model.ConfigNode;
import com.school.model.DirectoryEntry;
import com.school.model.ListItem;
import com.school.model.ItemList;
import com.school.model.Name;
import com.school.model.Organization;
import com.school.model.Organizations;
import com.school.model.PhoneNumber;
import com.school.model.PhoneNumbers;
import com.school.model.Photo;
import com.school.model.Photos;
import com.school.model.Profile;
import com.b.a.a.storage.PreferenceStore;
import com.b.a.tracking.Tracker;
import com.net.http.util.ObjectList;
import com.net.http.util.HttpUtil;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.ContentLookup;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.DeviceUtils;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.IntentExtras;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.ThemeColors;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;
import com.renrilor.northeastern.illinois.university.m.campuslife.widgets.DialogFactory;
import ezvcard.Ezvcard;
import ezvcard.VCard;
import ezvcard.VCardVersion;
import ezvcard.parameter.AddressType;
import ezvcard.parameter.EmailType;
import ezvcard.parameter.ImageType;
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

/**
 * Detail screen for the entry held in AppState.selectedContact. It shows the name, photo, phone,
 * email, address and note rows, toggles the entry in the saved contacts, and shares the profile as
 * a vCard file. This class is its own click listener, and each button is told apart by view id and
 * then by tag type.
 */
public class DirectoryDetailScreen extends AbstractScreen implements View.OnClickListener
{

	/**
	 * Entry being shown, taken from AppState.selectedContact in onCreate. Its id is the key for
	 * AppState.myContacts in onClick, updateContactButton and isAdvisor.
	 */
	DirectoryEntry directoryEntry;
	/**
	 * Set in onCreate to the configured directory URL plus "/user/", and only when that URL passes
	 * isInvalidUrl. Otherwise it stays null.
	 */
	String profileUrl;
	/**
	 * Holds the PreferenceStore scoping field only when the intent's display label equals
	 * IntentExtras.contactDetail. It is null for any other label.
	 */
	String userKey;
	/**
	 * Profile read by the show methods and buildVCard. When it is still null, loadDetails creates
	 * one that holds only a displayName.
	 */
	Profile details;
	/**
	 * True only when AppState.userConfig exists and its "private" value is exactly the string
	 * "true".
	 */
	boolean isPrivate = false;
	private TextView nameView;
	/**
	 * Comes from the directoryAddContactOption extra. It decides whether the footer may appear and
	 * whether onResume refreshes the contact icon.
	 */
	private boolean isModal = false;
	/**
	 * Static, so it belongs to the class rather than to one screen. Each showMessageDialog call
	 * replaces it with the newest dialog.
	 */
	static Dialog messageDialog;
	/**
	 * Banner title extra, or "" when absent. It is used as header text and is stamped as
	 * "category" on copies saved to myContacts, where isAdvisor later reads it.
	 */
	private String category;
	/**
	 * Photo URL last chosen by loadPhoto. It stays null when the profile has no photos.
	 */
	private String photoUrl;

	/**
	 * Serializes the whole contacts table with JsonWriter and stores it under directoryMyContacts
	 * in the pushServicePref preferences. A null JSON result is stored as an empty string. commit
	 * writes synchronously, so the value is saved by the time the method returns. Callers pass a
	 * new Hashtable filled from AppState.myContacts rather than the map itself.
	 */
	public static void saveContacts(Context context, Hashtable contacts)
	{
		String json = (new JsonWriter()).toJson(contacts);
		if(json == null)
		{
			json = "";
		}
		SharedPreferences preferences = context.getSharedPreferences(
				IntentExtras.pushServicePref, Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(IntentExtras.directoryMyContacts, json);
		editor.commit();
		json = null;
	}

	/**
	 * Picks the first photo's URL, then replaces it with the first photo whose type is exactly
	 * "thumbnail". For example, [profile A, thumbnail B] gives B, and [profile A] gives A. The
	 * image view is made visible before any photo is found.
	 */
	private void loadPhoto(Profile details)
	{

		ImageView photoView = (ImageView) findViewById(R.id.directory_detail_image_id);
		photoView.setVisibility(View.VISIBLE);

		Photos photos = details.getPhotos();
		String uri = null;

		if(photos != null)
		{
			// An empty array leaves uri null, so photoUrl becomes null and no load is started.
			Photo[] arrayPhoto = photos.getPhotos();
			if(arrayPhoto.length > 0)
			{
				uri = arrayPhoto[0].getUrl();
			}

			for(Photo photo : arrayPhoto)
			{
				String photoType = photo.getType();
				if("thumbnail".equals(photoType))
				{
					uri = photo.getUrl();
					break;
				}
			}
			photoUrl = uri;
			if(photoUrl != null)
			{
				new ImageFitLoaderTask(this, this, photoUrl, photoView, true, false, photoView).load();
			}
		}
	}

	/**
	 * Adds one row for each phone whose number is non-blank. The divider is added and the
	 * container shown whenever the array is non-empty, even if every number is blank.
	 */
	void showProfilePhones(Profile details)
	{
		PhoneNumbers phones = details.getPhoneNumbers();
		if(phones != null)
		{
			PhoneNumber[] list = phones.getPhoneNumbers();
			if(list.length > 0)
			{
				LinearLayout container = (LinearLayout) findViewById(R.id.directory_detail_phone_container_id);
				for(PhoneNumber _phone : list)
				{
					// Only a case-insensitive "false" in "link" hides the buttons. A missing flag
					// or any other value shows both SMS and call buttons.
					String shouldShowPhoneData = _phone.getString("link");
					View phoneRow = getLayoutInflater().inflate(R.layout.widget_directory_item, null);
					// The row's background is cleared so that rows stacked in the container have
					// no background of their own.
					phoneRow.findViewById(R.id.list_item_id).setBackgroundDrawable(null);

					ImageView smsButton = (ImageView) phoneRow.findViewById(R.id.list_image_button1_id);
					smsButton.setVisibility(View.GONE);

					ImageView phoneButton = (ImageView) phoneRow.findViewById(R.id.list_image_button2_id);
					phoneButton.setVisibility(View.GONE);

					String label = _phone.getType();
					// The type is used as the label. "other" in any case, or a blank type, is
					// shown as the localized other string.
					if(!HttpUtil.isBlank(label) && label.equalsIgnoreCase("other"))
					{
						label = getString(R.string.other);
					}

					if(!HttpUtil.isBlank(_phone.getNumber()))
					{
						if(HttpUtil.isBlank(label))
						{
							label = getString(R.string.other);
						}
						TextView labelView = (TextView) phoneRow.findViewById(R.id.list_item_text1_id);
						labelView.setText(label);

						TextView numberView = (TextView) phoneRow.findViewById(R.id.list_item_text2_id);
						numberView.setText(_phone.getNumber());

						// Both buttons start hidden, so only the else branch makes them visible.
						// The "false" branch just keeps the call button hidden.
						if(!HttpUtil.isBlank(shouldShowPhoneData)
								&& shouldShowPhoneData.equalsIgnoreCase("false"))
						{
							phoneButton.setVisibility(View.GONE);
						}
						else
						{
							// The same gray multiply filter tints every row icon in this class.
							LightingColorFilter lightingColorFilter = new LightingColorFilter(Color.parseColor("#939393"), Color.BLACK);

							Drawable message_button = getResources().getDrawable(R.drawable.img_contact_btn_message);
							message_button.setColorFilter(lightingColorFilter);
							smsButton.setImageDrawable(message_button);
							smsButton.setVisibility(View.VISIBLE);
							smsButton.setOnClickListener(this);
							// Both buttons carry the same PhoneNumber tag. onClick sends an SMS
							// when the tag is on button1 and dials when it is on button2.
							smsButton.setTag(_phone);
							smsButton.setContentDescription(getString(R.string.talkback_sms_button_string));
							Drawable call_button = getResources().getDrawable(R.drawable.img_contact_btn_call);
							call_button.setColorFilter(lightingColorFilter);
							phoneButton.setImageDrawable(call_button);
							phoneButton.setVisibility(View.VISIBLE);
							phoneButton.setOnClickListener(this);
							phoneButton.setTag(_phone);
							phoneButton.setContentDescription(getString(R.string.talkback_call_button_string));
						}
						container.addView(phoneRow);
					}
				}
				// One divider follows the whole group, not each row.
				View dView = getLayoutInflater().inflate(R.layout.widget_hline, null);
				if(dView != null)
				{
					container.addView(dView);
				}
				container.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Shows up to four notes in a single row inside the group container. Note index 0 fills text2,
	 * index 1 text3, index 2 text4 and index 3 text5; later notes are ignored. The row is added
	 * only when the first note is non-blank. For example, notes ["A", "", "C"] show "A" in text2,
	 * keep text3 hidden and show "C" in text4.
	 */
	@SuppressWarnings("unchecked")
	void showProfileExtras(Profile details)
	{
		Object _hash = details.parseTable("notes");
		if(_hash != null)
		{
			// The table is parsed again and cast to ObjectList. The first result only served as
			// the null check.
			ObjectList notes = (ObjectList) details.parseTable("notes");
			if(notes != null && notes.size() > 0)
			{
				// Each list element is expected to be a Hashtable with a "note" key. Any other
				// element type throws a ClassCastException here or in the loop.
				Hashtable noteHash = (Hashtable) notes.get(0);
				String _note = (String) noteHash.get("note");
				if(!HttpUtil.isBlank(_note))
				{
					LinearLayout container = (LinearLayout) findViewById(R.id.directory_detail_group_container_id);
					View noteRow = getLayoutInflater().inflate(R.layout.widget_directory_item, null);
					noteRow.findViewById(R.id.list_item_id).setBackgroundDrawable(null);

					ImageView smsButton = (ImageView) noteRow.findViewById(R.id.list_image_button1_id);
					smsButton.setVisibility(View.GONE);

					ImageView phoneButton = (ImageView) noteRow.findViewById(R.id.list_image_button2_id);
					phoneButton.setVisibility(View.GONE);

					TextView labelView = (TextView) noteRow.findViewById(R.id.list_item_text1_id);
					labelView.setVisibility(View.GONE);

					TextView numberView = (TextView) noteRow.findViewById(R.id.list_item_text2_id);
					TextView number3View = (TextView) noteRow.findViewById(R.id.list_item_text3_id);
					TextView number4View = (TextView) noteRow.findViewById(R.id.list_item_text4_id);
					TextView number5View = (TextView) noteRow.findViewById(R.id.list_item_text5_id);

					number3View.setVisibility(View.GONE);
					number4View.setVisibility(View.GONE);
					number5View.setVisibility(View.GONE);

					//group info holds multiple notes
					for(int i = 0; i < notes.size(); i++)
					{
						Hashtable _hash2 = (Hashtable) notes.get(i);
						String _str = (String) _hash2.get("note");

						if(!HttpUtil.isBlank(_str))
						{
							// i + 2 turns the note index into the suffix of its text view, so
							// index 0 lands on text2 and index 3 on text5.
							switch(i + 2)
							{
								case 2:
									numberView.setText(_str);
									break;
								case 3:
									number3View.setText(_str);
									number3View.setVisibility(View.VISIBLE);
									break;
								case 4:
									number4View.setText(_str);
									number4View.setVisibility(View.VISIBLE);
									break;
								case 5:
									number5View.setText(_str);
									number5View.setVisibility(View.VISIBLE);
									break;
								default:
									break;
							}
						}
					}
					container.addView(noteRow);

					View dView = getLayoutInflater().inflate(R.layout.widget_hline, null);
					if(dView != null)
					{
						container.addView(dView);
					}
					container.setVisibility(View.VISIBLE);
				}
			}
		}

	}

	/**
	 * Adds one row for each non-blank email address. Only button2 is used, with a mail icon, and
	 * it is tagged with the ListItem so onClick opens a mailto chooser. The divider is added and
	 * the container shown whenever the list is non-empty.
	 */
	void showProfileEmails(Profile details)
	{
		ItemList creds = details.getEmailList();
		if(creds != null)
		{
			ListItem[] list = creds.getEmails();
			if(list.length > 0)
			{
				LinearLayout container = (LinearLayout) findViewById(R.id.directory_detail_email_container_id);
				for(ListItem _creds : list)
				{
					String e = _creds.getAddress();

					if(!HttpUtil.isBlank(e))
					{
						// Follows the same "link" rule as phones: only a case-insensitive "false"
						// keeps the mail button hidden.
						String shouldShowPhoneData = _creds.getString("link");
						View phoneRow = getLayoutInflater().inflate(R.layout.widget_directory_item, null);
						phoneRow.findViewById(R.id.list_item_id).setBackgroundDrawable(null);

						ImageView smsButton = (ImageView) phoneRow.findViewById(R.id.list_image_button1_id);
						smsButton.setVisibility(View.GONE);

						ImageView emailButton = (ImageView) phoneRow.findViewById(R.id.list_image_button2_id);
						emailButton.setVisibility(View.GONE);

						String label = _creds.getType();
						if(!HttpUtil.isBlank(label) && label.equalsIgnoreCase("other"))
						{
							label = getString(R.string.other);
						}

						if(HttpUtil.isBlank(label))
						{
							label = getString(R.string.other);
						}
						TextView labelView = (TextView) phoneRow.findViewById(R.id.list_item_text1_id);
						labelView.setText(label);

						TextView emailView = (TextView) phoneRow.findViewById(R.id.list_item_text2_id);
						emailView.setText(e);

						if(!HttpUtil.isBlank(shouldShowPhoneData)
								&& shouldShowPhoneData.equalsIgnoreCase("false"))
						{
							emailButton.setVisibility(View.GONE);
						}
						else
						{
							LightingColorFilter lightingColorFilter = new LightingColorFilter(Color.parseColor("#939393"), Color.BLACK);

							Drawable email_button = getResources().getDrawable(R.drawable.img_contact_btn_email);
							email_button.setColorFilter(lightingColorFilter);
							emailButton.setImageDrawable(email_button);
							emailButton.setVisibility(View.VISIBLE);
							emailButton.setOnClickListener(this);
							emailButton.setTag(_creds);
							emailButton.setContentDescription(getString(R.string.talkback_email_button_string));
						}
						container.addView(phoneRow);
					}
				}
				View dView = getLayoutInflater().inflate(R.layout.widget_hline, null);
				if(dView != null)
				{
					container.addView(dView);
				}
				container.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Adds one phone row for a raw number string. A PhoneNumber is built with the localized other
	 * type and "link" set to "true", so both SMS and call buttons always appear and carry it as
	 * their tag. The number text is read back through getNumber rather than taken from the
	 * argument.
	 */
	void showPhoneOption(String phone)
	{
		if(!HttpUtil.isBlank(phone))
		{
			LinearLayout container = (LinearLayout) findViewById(R.id.directory_detail_phone_container_id);
			PhoneNumber _phone = new PhoneNumber();
			_phone.setString(Constants.VALUE, phone);
			_phone.setString(Constants.TYPE, getString(R.string.other));
			_phone.setString("link", "true");
			// "link" was set to "true" just above, so the "false" branch below is not taken.
			String shouldShowPhoneData = _phone.getString("link");
			View phoneRow = getLayoutInflater().inflate(R.layout.widget_directory_item, null);
			phoneRow.findViewById(R.id.list_item_id).setBackgroundDrawable(null);

			ImageView smsButton = (ImageView) phoneRow.findViewById(R.id.list_image_button1_id);
			smsButton.setVisibility(View.GONE);

			ImageView phoneButton = (ImageView) phoneRow.findViewById(R.id.list_image_button2_id);
			phoneButton.setVisibility(View.GONE);

			// The label is fixed to the localized other string, so the type set on the PhoneNumber
			// is not used for display.
			String label = getString(R.string.other);

			if(!HttpUtil.isBlank(phone))
			{
				if(HttpUtil.isBlank(label))
				{
					label = getString(R.string.other);
				}
				TextView labelView = (TextView) phoneRow.findViewById(R.id.list_item_text1_id);
				labelView.setText(label);

				TextView numberView = (TextView) phoneRow.findViewById(R.id.list_item_text2_id);
				numberView.setText(_phone.getNumber());

				if(!HttpUtil.isBlank(shouldShowPhoneData)
						&& shouldShowPhoneData.equalsIgnoreCase("false"))
				{
					phoneButton.setVisibility(View.GONE);
				}
				else
				{
					LightingColorFilter lightingColorFilter = new LightingColorFilter(Color.parseColor("#939393"), Color.BLACK);

					Drawable message_button = getResources().getDrawable(R.drawable.img_contact_btn_message);
					message_button.setColorFilter(lightingColorFilter);
					smsButton.setImageDrawable(message_button);
					smsButton.setVisibility(View.VISIBLE);
					smsButton.setOnClickListener(this);
					smsButton.setTag(_phone);
					smsButton.setContentDescription(getString(R.string.talkback_sms_button_string));

					Drawable call_button = getResources().getDrawable(R.drawable.img_contact_btn_call);
					call_button.setColorFilter(lightingColorFilter);
					phoneButton.setImageDrawable(call_button);
					phoneButton.setVisibility(View.VISIBLE);
					phoneButton.setOnClickListener(this);
					phoneButton.setTag(_phone);
					phoneButton.setContentDescription(getString(R.string.talkback_call_button_string));
				}
				container.addView(phoneRow);

			}
			View dView = getLayoutInflater().inflate(R.layout.widget_hline, null);
			if(dView != null)
			{
				container.addView(dView);
			}
			container.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Uses only the first organization. Its primary phone goes into the company view and its
	 * primary email into the company name view, with blank values shown as "". buildVCard uses the
	 * same primary-phone value as the organization name.
	 */
	void showProfileLinks(Profile details)
	{
		Organizations orgs = details.getOrganizations();
		if(orgs != null)
		{
			Organization[] parts = orgs.getOrganizations();
			if(parts.length > 0)
			{
				String u = parts[0].getPrimaryPhone();
				String e = parts[0].getPrimaryEmail();
				if(HttpUtil.isBlank(u))
				{
					u = "";
				}
				if(HttpUtil.isBlank(e))
				{
					e = "";
				}
				TextView orgUnit = (TextView) findViewById(R.id.directory_detail_company_id);
				orgUnit.setText(u);
				orgUnit = (TextView) findViewById(R.id.directory_detail_company_name_id);
				orgUnit.setText(e);
			}
		}
	}

	/**
	 * Email counterpart of showPhoneOption. A ListItem built from the raw address, with the
	 * localized other type and "link" "true", always gets a visible mail button that carries it as
	 * its tag.
	 */
	void showEmailOption(String email)
	{
		if(!HttpUtil.isBlank(email))
		{
			LinearLayout container = (LinearLayout) findViewById(R.id.directory_detail_email_container_id);
			ListItem _email = new ListItem();
			_email.setString(Constants.VALUE, email);
			_email.setString(Constants.TYPE, getString(R.string.other));
			_email.setString("link", "true");

			String shouldShowPhoneData = _email.getString("link");
			View phoneRow = getLayoutInflater().inflate(R.layout.widget_directory_item, null);
			phoneRow.findViewById(R.id.list_item_id).setBackgroundDrawable(null);

			ImageView smsButton = (ImageView) phoneRow.findViewById(R.id.list_image_button1_id);
			smsButton.setVisibility(View.GONE);

			ImageView emailButton = (ImageView) phoneRow.findViewById(R.id.list_image_button2_id);
			emailButton.setVisibility(View.GONE);

			// The type read back here is the localized other string set above, so both label
			// checks end with that string.
			String label = _email.getType();
			if(!HttpUtil.isBlank(label) && label.equalsIgnoreCase("other"))
			{
				label = getString(R.string.other);
			}

			if(HttpUtil.isBlank(label))
			{
				label = getString(R.string.other);
			}
			TextView labelView = (TextView) phoneRow.findViewById(R.id.list_item_text1_id);
			labelView.setText(label);

			TextView emailView = (TextView) phoneRow.findViewById(R.id.list_item_text2_id);
			emailView.setText(email);

			if(!HttpUtil.isBlank(shouldShowPhoneData)
					&& shouldShowPhoneData.equalsIgnoreCase("false"))
			{
				emailButton.setVisibility(View.GONE);
			}
			else
			{
				LightingColorFilter lightingColorFilter = new LightingColorFilter(Color.parseColor("#939393"), Color.BLACK);

				Drawable email_button = getResources().getDrawable(R.drawable.img_contact_btn_email);
				email_button.setColorFilter(lightingColorFilter);
				emailButton.setImageDrawable(email_button);
				emailButton.setVisibility(View.VISIBLE);
				emailButton.setOnClickListener(this);
				emailButton.setTag(_email);
				emailButton.setContentDescription(getString(R.string.talkback_email_button_string));
			}
			container.addView(phoneRow);

			View dView = getLayoutInflater().inflate(R.layout.widget_hline, null);
			if(dView != null)
			{
				container.addView(dView);
			}
			container.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Adds one row for each address whose formatted text is non-blank. Before rendering, it writes
	 * fields back onto each PostalAddress, which belongs to details, so later readers of the same
	 * profile see the changed values.
	 */
	void showProfileAddresses(Profile details)
	{
		AddressList creds = details.getAddressList();
		if(creds != null)
		{
			PostalAddress[] list = creds.getAddresses();
			if(list.length > 0)
			{
				LinearLayout container = (LinearLayout) findViewById(R.id.directory_detail_address_container_id);
				for(PostalAddress _creds : list)
				{
					String shouldShowAddressData = _creds.getString("link");
					// When address1 is missing or empty, it takes the street address.
					if(_creds.getAddress1() == null || _creds.getAddress1().length() == 0)
					{
						_creds.setString("address1", _creds.getStreetAddress());
					}
					// Each value read through its getter is stored again under a fixed lowercase
					// key on the same object.
					_creds.setString("city", _creds.getCity());
					_creds.setString("stateorprovince", _creds.getStateOrProvince());
					_creds.setString("countryname", _creds.getCountry());
					View addressRow = getLayoutInflater().inflate(R.layout.widget_directory_item, null);
					addressRow.findViewById(R.id.list_item_id).setBackgroundDrawable(null);

					ImageView smsButton = (ImageView) addressRow.findViewById(R.id.list_image_button1_id);
					smsButton.setVisibility(View.GONE);

					ImageView emailButton = (ImageView) addressRow.findViewById(R.id.list_image_button2_id);
					emailButton.setVisibility(View.GONE);

					// The row label is the address type. "other" and blank values both show the
					// localized "other" string.
					String label = _creds.getType();

					if(!HttpUtil.isBlank(label) && label.equalsIgnoreCase("other"))
					{
						label = getString(R.string.other);
					}

					if(HttpUtil.isBlank(label))
					{
						label = getString(R.string.other);
					}
					TextView labelView = (TextView) addressRow.findViewById(R.id.list_item_text1_id);
					labelView.setText(label);

					TextView emailView = (TextView) addressRow.findViewById(R.id.list_item_text2_id);
					String formatedAdress = _creds.getFormatted();
					// An address row is added only when the formatted text is non-blank. Only then
					// does the map button get the PostalAddress as its tag.
					if(!HttpUtil.isBlank(formatedAdress))
					{
						// Doubled newlines are collapsed once. For example, "1 Main St\n\nChicago"
						// is shown as "1 Main St\nChicago".
						emailView.setText(formatedAdress.replaceAll("\n\n", "\n"));

						if(_creds.getFormatted() != null && _creds.getFormatted().length() > 0)
						{
							if(!HttpUtil.isBlank(shouldShowAddressData)
									&& shouldShowAddressData.equalsIgnoreCase("false"))
							{
								emailButton.setVisibility(View.GONE);
							}
							else
							{
								LightingColorFilter lightingColorFilter = new LightingColorFilter(Color.parseColor("#939393"), Color.BLACK);

								Drawable email_button = getResources().getDrawable(R.drawable.img_contact_btn_map);
								email_button.setColorFilter(lightingColorFilter);
								emailButton.setImageDrawable(email_button);
								emailButton.setVisibility(View.VISIBLE);
								emailButton.setOnClickListener(this);
								emailButton.setTag(_creds);
								emailButton.setContentDescription(getString(R.string.talkback_map_button_string));
							}
						}
						else
						{
							emailButton.setVisibility(View.GONE);
						}
						container.addView(addressRow);
					}
				}
				View dView = getLayoutInflater().inflate(R.layout.widget_hline, null);
				if(dView != null)
				{
					container.addView(dView);
				}
				container.setVisibility(View.VISIBLE);
			}
		}
	}

	private boolean isInvalidUrl(String url)
	{
		return url == null || url.length() == 0 || url.trim().length() < 2
				|| !url.startsWith("http");
	}

	/**
	 * Every clickable view registered in this class uses this listener. Ids without a case, such
	 * as tablet_modal_content, do nothing.
	 */
	@Override
	public void onClick(View v) {

		switch (v.getId())
		{
			// Toggles the entry in AppState.myContacts. Adding stores a new DirectoryEntry stamped
			// with the screen's category, and removing deletes by id. Either change saves a fresh
			// Hashtable copy of the whole map, sets AppState.refreshDirectory, swaps the icon and
			// shows a timed message. A blank id does nothing, with no message.
			case R.id.contact_container_id:
				boolean handled = false;
				String selectedUserId = directoryEntry.getId();
				String toastMsg = getString(R.string.directory_mycontacts_added_msg);
				if (!HttpUtil.isBlank(selectedUserId)) {

					if (!AppState.myContacts.containsKey(selectedUserId)) {
						// The category is set on the new entry, not on directoryEntry. isAdvisor
						// later reads it back from myContacts.
						DirectoryEntry copyEntry = new DirectoryEntry(directoryEntry.getProperties());
						copyEntry.setString("category", category);
						AppState.myContacts.put(selectedUserId, copyEntry);

						Hashtable contacts = new Hashtable();
						contacts.putAll(AppState.myContacts);
						saveContacts(this, contacts);
						contacts = null;
						handled = true;
					} else {
						// remove
						AppState.myContacts.remove(selectedUserId);
						Hashtable contacts = new Hashtable();
						contacts.putAll(AppState.myContacts);
						saveContacts(this, contacts);
						contacts = null;
						handled = true;
						toastMsg = getString(R.string.directory_mycontacts_removed_msg);
					}

					if (handled) {
						AppState.refreshDirectory = true;

						// set drawable
						updateContactButton();

						// Name fallback order: FullName, then getName with the last name appended
						// unless it already appears, then first + " " + last. For example, getName
						// "Ana" with last name "Ruiz" gives "Ana Ruiz", while "Ana Ruiz" with last
						// name "Ruiz" gives "Ana Ruiz " with a trailing space.
						String name = null;
						name = directoryEntry.getString("FullName");
						if (!HttpUtil.isBlank(name)) {
							// Good to go
						} else {
							// Build name from parts
							name = directoryEntry.getName();
							if (HttpUtil.isBlank(name)) {
								String firstName = directoryEntry
										.getFirstName();
								String lastName = directoryEntry
										.getLastName();
								if (firstName == null) {
									firstName = "";
								}
								if (lastName == null) {
									lastName = "";
								}
								name = firstName + " " + lastName;
							} else {
								String lastName = directoryEntry
										.getLastName();
								// An empty last name is also dropped here, because indexOf("")
								// returns 0.
								if (lastName == null || name.indexOf(lastName) > -1) {
									lastName = "";
								}
								name = name + " " + lastName;
							}
						}
						// The message is the name and the added or removed text joined by one
						// space. With the trailing-space fallback this leaves a double space.
						name = name + " " + toastMsg;
						showMessageDialog(name);

					}

				}
				break;
			case R.id.action_header_navigation_id:
			case R.id.header_button_left_id:
				finish();
				break;
			// Only PhoneNumber tags act here. The SMS intent uses an smsto: URI and a single-space
			// body. A missing SMS app shows the no-app toast, and any other exception shows the
			// failure toast.
			case R.id.list_image_button1_id:
				Object _sObj = v.getTag();
				if (_sObj instanceof PhoneNumber) {
					Intent i = new Intent(android.content.Intent.ACTION_SENDTO);
					i.addCategory(Intent.CATEGORY_DEFAULT);
					i.setType("vnd.android-dir/mms-sms");
					i.setData(Uri.parse("smsto:"+ ((PhoneNumber) _sObj).getNumber()));
					i.putExtra("sms_body", " ");
					try {
						startActivity(Intent.createChooser(i, getString(R.string.send_text)));
					} catch (ActivityNotFoundException ex) {
						Toast.makeText(this,
								getString(R.string.no_sms_app_msg),
								Toast.LENGTH_LONG).show();
						ex.printStackTrace();
					} catch (Exception e) {
						Toast.makeText(this,
								getString(R.string.sms_failed_msg),
								Toast.LENGTH_LONG).show();
						e.printStackTrace();
					}
				}
				break;
			// Routes on the tag type. A tag that is both a ListItem and a PhoneNumber goes to the
			// call branch, because the mail branch excludes PhoneNumber.
			case R.id.list_image_button2_id:
				Object tag = v.getTag();
				if(tag instanceof ListItem && !(tag instanceof PhoneNumber)){
					Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"+((ListItem)tag).getAddress()));
					intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(Intent.createChooser(intent, getString(R.string.send_email)));
				}else if(tag instanceof PhoneNumber){
					// ACTION_CALL starts the call directly instead of opening the dialer with the
					// number filled in.
					Intent dial = new Intent(Intent.ACTION_CALL);
					dial.setData(Uri.parse("tel:"+((PhoneNumber) tag).getNumber()));
					startActivity(dial);
				} else if(tag instanceof PostalAddress){
					// A blank formatted address does nothing. Otherwise the address is geocoded to
					// one match, and any geocoder exception just leaves hasLocation false.
					String addr = ((PostalAddress)tag).getFormatted();
					if(!HttpUtil.isBlank(addr))
					{
						boolean hasLocation = false;
						List<Address> list = null;
						Geocoder geocoder = new Geocoder(this, Locale.getDefault());
						try{
							list = geocoder.getFromLocationName(addr, 1);
							if(list != null && list.size()>0){
								hasLocation = true;
							}
						}catch(Exception ex){}

						// With a match, the URI pins the coordinates and labels them with the
						// encoded address, for example "geo:0,0?q=41.9,-87.7 (1%20Main%20St)".
						// Without one, the encoded address serves as both query and label.
						String query = Uri.encode(addr);
						if(hasLocation){
							Intent locationMapIntent = new Intent(android.content.Intent.ACTION_VIEW, 
									Uri.parse("geo:0,0?q="+list.get(0).getLatitude()+","+list.get(0).getLongitude()+" ("+query+")"));
							startActivity(locationMapIntent);
						}else{
							Intent locationMapIntent = new Intent(android.content.Intent.ACTION_VIEW, 
									Uri.parse("geo:0,0?q="+query+" ("+query+")"));
							startActivity(locationMapIntent);
						}
					}
				}
				break;
			// Taps on the outer modal frame close the screen. The inner content also uses this
			// listener but has no case, so taps inside it are absorbed and do not close it.
			case R.id.tablet_modal_frame:
				finish();
				break;
			// Shares the profile as a vCard. A null or blank card, or a failed file write, ends
			// silently. Otherwise ACTION_SEND with the text/x-vcard type and a file: URI goes
			// through a chooser, and failures show the same toasts as the SMS branch.
			case R.id.header_optional_view_id:	
				String mStrVCardInformation = buildVCard();
				if (!HttpUtil.isBlank(mStrVCardInformation)){
					File vCardFile = writeVCardFile(mStrVCardInformation);

					if (vCardFile != null){
						File mFilePath = new File(Environment.getExternalStorageDirectory() + "/campusfiles/" + "contact.vcf");

						Uri contactPath = Uri.fromFile(vCardFile);
						Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
						shareIntent.setType("text/x-vcard"); //vCard MIME Directory   
						shareIntent.putExtra(android.content.Intent.EXTRA_STREAM, contactPath);
						try
						{
							startActivity(Intent.createChooser(shareIntent,getString(R.string.select_stmt)));
						}catch(ActivityNotFoundException ex)
						{
							Toast.makeText(this,
									getString(R.string.no_sms_app_msg),
									Toast.LENGTH_LONG).show();
							ex.printStackTrace();
						}catch (Exception e2) {

							Toast.makeText(this,
									getString(R.string.sms_failed_msg),
									Toast.LENGTH_LONG).show();
							e2.printStackTrace();
						}
					}
				}				
				return;
		}



	}

	/**
	 * The dialog is stored in the static field before it is shown. A new java.util.Timer runs
	 * DismissDetailProgressTask on its own background thread after 1500 ms, and the Timer itself
	 * is passed to the task.
	 */
	private void showMessageDialog(String msg)
	{
		messageDialog = DialogFactory.createDialog(this, msg);
		messageDialog.show();
		Timer t = new Timer();
		t.schedule(new DismissDetailProgressTask(this, t), 1500);
	}

	/**
	 * Writes the vCard text to contact.vcf in a campusfiles directory on external storage,
	 * replacing any earlier file. It returns that file only when it exists after writing, and null
	 * on any exception.
	 */
	private File writeVCardFile(String content)
	{
		File f = null;
		String path = Environment.getExternalStorageDirectory() + "/campusfiles/";
		try
		{
			// mkdirs returns false rather than throwing when the directory already exists, so this
			// catch covers only thrown errors such as security exceptions.
			File create = new File(path);
			create.mkdirs();
		}catch (Exception e)
		{
			return f;
		}
		FileOutputStream os = null;
		try
		{
			// getBytes uses the platform default charset. The copy goes through a 1024-byte
			// buffer, so a 2500-byte card is written in chunks of 1024, 1024 and 452 bytes.
			InputStream is = new ByteArrayInputStream(content.getBytes());
			os = new FileOutputStream(path + "contact.vcf");
			byte[] buffer = new byte[1024];
			int len = -1;
			while((len = is.read(buffer)) != -1)
			{
				os.write(buffer, 0, len);
			}
			is.close();
			os.close();
		}catch(Exception ex)
		{
			if(os != null)
			{
				try { os.close(); } catch(Exception ce) {;}
			}
			return f;
		}
		// The File is created only after a successful write, and the exists check turns a missing
		// file into null.
		f = new File(path + "contact.vcf");
		if(!f.exists())
		{
			f = null;
		}
		return f;
	}


	/**
	 * Layout and entry come first. With no selected entry the screen finishes and skips all setup,
	 * because everything else sits in the else branch.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		title = Tracker.CONTACT_DETAIL;

		setContentView(R.layout.screen_directory_detail);
		directoryEntry = AppState.selectedContact;
		if (directoryEntry==null) {
			finish();
		}else {
			// The display label decides userKey, the screen title (a label containing
			// "roaster_detail" switches to the roster title) and the argument passed to
			// ProfileLoadTask.
			String label = getIntent().getStringExtra(IntentExtras.classDisplayDetails);
			userKey = label.equals(IntentExtras.contactDetail) ? PreferenceStore.getInstance().getString(IntentExtras.directorySearchScopingField) : null;
			category = getIntent().getStringExtra(IntentExtras.bannerTitle);
			isModal = getIntent().getBooleanExtra(IntentExtras.directoryAddContactOption, false);
			category = category == null ? "" : category;
			String pageTitle = getString(R.string.directory_detail_screen_content_desc);
			String pageTitleDesc = getString(R.string.directory_detail_screen_content_desc);
			if( label.contains("roaster_detail")){
				pageTitle = getString(R.string.courses_roster_detail_screen_content_desc);
				pageTitleDesc = getString(R.string.courses_roster_detail_screen_content_desc);
			}
			setTitle(pageTitleDesc);
			// On a tablet with a modal intent the shared active count is raised and the header
			// button says close. onDestroy lowers the count under the same condition.
			if (DeviceUtils.isTablet(this) && DeviceUtils.isModalIntent(getIntent()))
			{
				DeviceUtils.getInstance().increaseActiveCount();
				setupHeader(category, getString(R.string.close), this);
			}
			else
			{
				setupHeader(category, getString(R.string.back), this);
			}

			nameView = (TextView) findViewById(R.id.directory_detail_name_id);
			// Same fallback chain as in onClick. It gives the screen a name before any profile is
			// loaded.
			String name = directoryEntry.getString("FullName");
			if(!HttpUtil.isBlank(name))
			{
				//Good to go
			} 
			else 
			{
				//Build name from parts
				name = directoryEntry.getName();
				if(HttpUtil.isBlank(name))
				{
					String firstName = directoryEntry.getFirstName();
					String lastName = directoryEntry.getLastName();
					if(firstName == null)
					{
						firstName = "";
					}
					if(lastName == null)
					{
						lastName = "";
					}
					name = firstName + " " + lastName;
				} 
				else 
				{
					String lastName = directoryEntry.getLastName();
					if(lastName == null || name.indexOf(lastName) > -1)
					{
						lastName = "";
					}
					name = name + " " + lastName;
				}
			}

			nameView.setText(name);
			// get user info and contact info
			ConfigNode serverInfo = ContentLookup.directoryModule.getConfig();
			// A missing config or an invalid URL shows the missing-info toast and calls
			// loadDetails at once, so only the entry's own name is shown.
			boolean configExists = serverInfo != null;
			if (configExists)
			{
				configExists = !isInvalidUrl(serverInfo.getString("url"));
			}
			if(configExists)
			{
				profileUrl = serverInfo.getString("url") + "/user/";
				if(AppState.userConfig != null)
				{
					isPrivate = "true".equals(AppState.userConfig.getString("private"));
				}
				// A blank entry id only shows the toast. loadDetails is not called on this path,
				// and details stays null.
				if(!HttpUtil.isBlank(directoryEntry.getId()))
				{
					ProfileLoadTask loadTask = new ProfileLoadTask(this, label);
					loadTask.execute();
					loadTask = null;
				}
				else 
				{
					showToast(getString(R.string.msg_user_info_missing));
				}
			}
			else
			{
				showToast(getString(R.string.msg_user_info_missing));
				loadDetails();
			}
			// The standard header buttons are hidden, and the optional header view becomes the
			// tinted share button that is handled in onClick.
			setHeaderButtonsVisible(false, false, false);
			LightingColorFilter imageColor = new LightingColorFilter(ThemeColors.getSecondaryActionBarOverflowColor(this), 0);

			ImageView addGroupButton = (ImageView) findViewById(R.id.header_optional_view_id);
			if(addGroupButton != null)
			{
				Drawable screenDrawable = getResources().getDrawable(R.drawable.ic_action_share);
				screenDrawable.setColorFilter(imageColor);
				addGroupButton.setImageDrawable(screenDrawable);	
				addGroupButton.setVisibility(View.VISIBLE);
				addGroupButton.setOnClickListener(this);
				addGroupButton.setContentDescription(getString(R.string.talkback_share_button_string));
			}

			if (accessibilityEnabled) {
				findViewById(R.id.text_contact_id).setContentDescription(getString(R.string.add_contacts_button_content_desc));
			}
			
			LinearLayout contactContainer = (LinearLayout) findViewById(R.id.contact_container_id);
			if(contactContainer != null)
			{
				contactContainer.setOnClickListener(this);
			}

			TextView text_contact = (TextView) findViewById(R.id.text_contact_id);
			if(text_contact != null)
			{
				text_contact.setTextColor(ThemeColors.getTextBannerColor(this));
			}
			// The footer with the contact toggle appears only for modal launches, and not when the
			// entry is saved as an advisor.
			if (isModal && !isAdvisor()) {
				View modalFooter = findViewById(R.id.directory_detail_footer_id);
				modalFooter.setVisibility(View.VISIBLE);
			}
			View outContainer = findViewById(R.id.tablet_modal_frame);
			View innerContainer = findViewById(R.id.tablet_modal_content);

			// Both frames are registered so that outer taps close the screen and inner taps are
			// absorbed.
			if (outContainer != null && innerContainer != null)
			{
				outContainer.setOnClickListener(this);
				innerContainer.setOnClickListener(this);
			}
		}
	}

	/**
	 * Clears AppState.resultHandler when the screen is destroyed.
	 */
	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
		AppState.resultHandler = null;
		// Uses the same condition that raised the active count in onCreate. A screen that finished
		// for lack of an entry never raised it, so it does not lower it.
		if (directoryEntry != null && DeviceUtils.isTablet(this) && DeviceUtils.isModalIntent(getIntent()))
		{
			DeviceUtils.getInstance().decreaseActiveCount();
		}
	}

	/**
	 * Clears AppState.pendingProfile whenever the screen returns to the foreground.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// The contact icon is refreshed only for modal screens, so that it matches
		// AppState.myContacts each time the screen resumes.
		AppState.pendingProfile = null;
		if (isModal) {
			updateContactButton();
		}
	}


	/**
	 * Shows the remove icon when the entry's id is in AppState.myContacts and the add icon
	 * otherwise, tinted with the theme overflow color. The talkback description changes to match
	 * only when accessibility is enabled.
	 */
	private void updateContactButton()
	{
		LightingColorFilter imageColor = new LightingColorFilter(ThemeColors.getSecondaryActionBarOverflowColor(this), 0);
		ImageView addContactIcon = (ImageView) findViewById(R.id.contact_view_id);

		Drawable addContact_button = getResources().getDrawable(R.drawable.img_contact_btn_add);
		if (AppState.myContacts.containsKey(directoryEntry.getId())) {
			addContact_button = getResources().getDrawable(R.drawable.img_contact_btn_remove);
			if(accessibilityEnabled)
				findViewById(R.id.text_contact_id).setContentDescription(getString(R.string.remove_contacts_button_content_desc));
		}else{
			if(accessibilityEnabled)
				findViewById(R.id.text_contact_id).setContentDescription(getString(R.string.add_contacts_button_content_desc));
		}
		addContact_button.setColorFilter(imageColor);
		addContactIcon.setImageDrawable(addContact_button);
	}

	/**
	 * Fills the header from details, creating a name-only Profile first when none exists. Every
	 * step sits in one try, so an exception partway leaves the screen partly filled and only
	 * prints the trace.
	 */
	final void loadDetails()
	{
		String name;
		try
		{
			// The new profile holds only displayName, and only when the fallback name is
			// non-blank. An entry with no name parts gets an empty profile.
			if(details == null)
			{
				Hashtable props = new Hashtable();

				// get name
				name = directoryEntry.getString("FullName");
				if(HttpUtil.isBlank(name))
				{
					//Build name from parts
					name = directoryEntry.getName();
					if(HttpUtil.isBlank(name))
					{
						String firstName = directoryEntry.getFirstName();
						String lastName = directoryEntry.getLastName();
						if(firstName == null)
						{
							firstName = "";
						}
						if(lastName == null)
						{
							lastName = "";
						}
						name = firstName + " " + lastName;
					} 
					else 
					{
						String lastName = directoryEntry.getLastName();
						if(lastName == null || name.indexOf(lastName) > -1)
						{
							lastName = "";
						}
						name = name + " " + lastName;
					}
				}

				// Deal with case where name is blank
				if(!HttpUtil.isBlank(name))
				{
					props.put("displayName", name);
				}

				details = new Profile(props);
				props = null;
			}
			// When the profile has a Name, non-blank lastName and firstName are copied to
			// familyName and givenName on the same object.
			Name uName = details.getName();
			if(uName != null)
			{
				// copy first and last name into the given and family name keys
				String mStrLastName = uName.getString("lastName");
				if (!HttpUtil.isBlank(mStrLastName)){
					uName.setString("familyName", uName.getString("lastName"));
				} 

				String mStrFirstName = uName.getString("firstName");
				if (!HttpUtil.isBlank(mStrFirstName)){
					uName.setString("givenName", uName.getString("firstName"));
				} 
			} 
			else
			{
				// Without a Name object, the entry's fallback name becomes the profile's
				// displayName, so the name view still gets a value.
				name = directoryEntry.getString("FullName");
				if(HttpUtil.isBlank(name))
				{
					//Build name from parts
					name = directoryEntry.getName();
					if(HttpUtil.isBlank(name))
					{
						String firstName = directoryEntry.getFirstName();
						String lastName = directoryEntry.getLastName();
						if(firstName == null)
						{
							firstName = "";
						}
						if(lastName == null)
						{
							lastName = "";
						}
						name = firstName + " " + lastName;
					} 
					else 
					{
						String lastName = directoryEntry.getLastName();
						if(lastName == null || name.indexOf(lastName) > -1)
						{
							lastName = "";
						}
						name = name + " " + lastName;
					}
				}
				// Deal with case where name is blank
				if(!HttpUtil.isBlank(name))
				{
					details.setString("displayName", name);
				}
			}

			nameView = (TextView) findViewById(R.id.directory_detail_name_id);
			// Display name first. Otherwise first and last from Name: a null first name leaves
			// just the last name, and "Ana" with a blank last name gives "Ana ".
			if(!HttpUtil.isBlank(details.getDisplayName()))
			{
				nameView.setText(details.getDisplayName());
			}
			else if(uName != null)
			{
				String fname = uName.getString("firstName");
				String lname = "";
				if(!HttpUtil.isBlank(uName.getString("lastName")))
				{
					lname = uName.getString("lastName");
				}
				if(fname != null)
				{
					lname = fname + " " + lname;
				}
				if(!HttpUtil.isBlank(lname))
				{
					nameView.setText(lname);
				}
			}

			// The photo is loaded only when the intent carries an iconId other than -1. Otherwise
			// the image view is hidden.
			if(getIntent().getIntExtra(IntentExtras.iconId, -1) != -1)
			{
				loadPhoto(details);
			} 
			else 
			{
				findViewById(R.id.directory_detail_image_id).setVisibility(View.GONE);
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Builds a vCard 3.0 string from details with Ezvcard and returns null if any step throws.
	 * onClick treats that null as blank and shares nothing.
	 */
	private String buildVCard()
	{
		String vcardString = null;
		try
		{
			VCard card = new VCard();
			// The structured name takes last, first and an optional prefix from the Name. The
			// formatted name is added only when the display name is non-null.
			Name uName = details.getName();
			if(uName != null)
			{
				StructuredName vname = new StructuredName();
				vname.setFamily(uName.getLastName());
				vname.setGiven(uName.getFirstName());
				if(uName.getPrefix() != null)
				{
					vname.getPrefixes().add(uName.getPrefix());
				}
				card.setStructuredName(vname);
			}

			if(details.getDisplayName() != null)
			{
				card.setFormattedName(details.getDisplayName());
			}

			// The photo URL is chosen the same way as in loadPhoto, and the photo is added with
			// the PNG image type.
			Photos photos = details.getPhotos();
			if(photos != null)
			{
				Photo[] arrayPhoto = photos.getPhotos();
				String uri = null;
				if(arrayPhoto.length > 0)
				{
					uri = arrayPhoto[0].getUrl();
				}
				
				for(Photo photo : arrayPhoto)
				{
					String photoType = photo.getType();
					if("thumbnail".equals(photoType))
					{
						uri = photo.getUrl();
						break;
					}
				}

				card.addPhoto(new ezvcard.property.Photo(uri, ImageType.PNG));
			}
			Organizations orgs = details.getOrganizations();
			if(orgs != null)
			{
				Organization[] parts = orgs.getOrganizations();
				if(parts.length > 0)
				{
					// The first organization's primary-phone value becomes the card's
					// organization, matching the company field shown on screen.
					String u = parts[0].getPrimaryPhone();
					parts[0].getPrimaryEmail();
					if(!HttpUtil.isBlank(u))
					{
						card.setOrganization(u);
					}
				}
			}

			// Each address becomes a card address with only its non-blank parts. Every entry is
			// added, even when all its parts are blank.
			AddressList creds = details.getAddressList();
			if(creds != null)
			{
				PostalAddress[] list = creds.getAddresses();
				if(list.length > 0)
				{
					for(PostalAddress _creds : list)
					{
						ezvcard.property.Address addressEntry = new ezvcard.property.Address();
						if(!HttpUtil.isBlank(_creds.getStreetAddress()))
						{
							addressEntry.setStreetAddress(_creds.getStreetAddress());
						}
						if(!HttpUtil.isBlank(_creds.getCity()))
						{
							addressEntry.setLocality(_creds.getCity());
						}
						if(!HttpUtil.isBlank(_creds.getStateOrProvince()))
						{
							addressEntry.setRegion(_creds.getStateOrProvince());
						}
						if(!HttpUtil.isBlank(_creds.getPostalCode()))
						{
							addressEntry.setPostalCode(_creds.getPostalCode());
						}
						if(!HttpUtil.isBlank(_creds.getCountry()))
						{
							addressEntry.setCountry(_creds.getCountry());
						}

						// The address type comes from getType, the same field the address
						// rows use as their label. Only "home" and "work" get a type; anything
						// else is written with no type.
						String tag = _creds.getType();
						if(!HttpUtil.isBlank(tag) && !tag.equalsIgnoreCase("other"))
						{
							if(tag.equalsIgnoreCase("home"))
							{
								addressEntry.getTypes().add(AddressType.HOME);
							} else if(tag.equalsIgnoreCase("work"))
							{
								addressEntry.getTypes().add(AddressType.WORK);
							}
						}
						card.addAddress(addressEntry);
					}
				}
			}

			ItemList _creds = details.getEmailList();
			if(_creds != null)
			{
				ListItem[] list = _creds.getEmails();
				if(list.length > 0)
				{
					for(ListItem email : list)
					{
						String e = email.getAddress();

						if(!HttpUtil.isBlank(e))
						{
							// Non-blank emails are always added. "home" and "work" map to their
							// types, and any other or blank type becomes INTERNET.
							String tag = email.getType();
							if(!HttpUtil.isBlank(tag) && !tag.equalsIgnoreCase("other"))
							{
								if(tag.equalsIgnoreCase("home"))
								{
									card.addEmail(e, EmailType.HOME);
								} else if(tag.equalsIgnoreCase("work"))
								{
									card.addEmail(e, EmailType.WORK);
								} else
								{
									card.addEmail(e, EmailType.INTERNET);
								}
							} else
							{
								card.addEmail(e, EmailType.INTERNET);
							}
						}
					}
				}
			}

			// Phones are typed by case-insensitive checks on their type. "home" and "work" map
			// directly, text containing "main" maps to VOICE, and "mobile" or "cell" maps to CELL.
			// A blank type, "other" or any other text, such as "Fax", leaves the number off the
			// card.
			PhoneNumbers phones = details.getPhoneNumbers();
			if(phones != null)
			{
				PhoneNumber[] list = phones.getPhoneNumbers();
				if(list.length > 0)
				{
					for(PhoneNumber _phone : list)
					{
						String phoneNo = _phone.getNumber();
						if(HttpUtil.isBlank(phoneNo))
						{
							continue;
						}
						String type = _phone.getType();
						if(!HttpUtil.isBlank(type) && !type.equalsIgnoreCase("other"))
						{
							if(type.equalsIgnoreCase("home"))
							{
								card.addTelephoneNumber(phoneNo, TelephoneType.HOME);
							} else if(type.equalsIgnoreCase("work"))
							{
								card.addTelephoneNumber(phoneNo, TelephoneType.WORK);
							} else if(type.toLowerCase().contains("main"))
							{
								card.addTelephoneNumber(phoneNo, TelephoneType.VOICE);
							} else if(type.toLowerCase().contains("mobile") || type.toLowerCase().contains("cell"))
							{
								card.addTelephoneNumber(phoneNo, TelephoneType.CELL);
							}
						}
					}
				}
			}


			// Written as vCard version 3.0.
			vcardString = Ezvcard.write(card).version(VCardVersion.V3_0).go();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return vcardString;
	}


	/**
	 * True only when the saved copy for this id has a category equal, ignoring case, to either
	 * advisor label. That category comes from the banner title stamped when the entry was added,
	 * so an entry saved from an advisor list hides the footer.
	 */
	private boolean isAdvisor()
	{
		if((directoryEntry != null) && (!AppState.myContacts.isEmpty()))
		{
			String selectedUserId = directoryEntry.getId();
			if (!HttpUtil.isBlank(selectedUserId))
			{
				if (AppState.myContacts.containsKey(selectedUserId))
				{
					DirectoryEntry selectedContact = (DirectoryEntry)AppState.myContacts.get(selectedUserId);
					// The saved copy's id must match the map key ignoring case. The key is the
					// entry id that onClick used when it added the copy.
					if (selectedContact!=null && selectedContact.getId().equalsIgnoreCase(selectedUserId) ) 
					{
						String selectedContactCategory = selectedContact.getString("category");
						if (!HttpUtil.isBlank(selectedContactCategory)  && (selectedContactCategory.equalsIgnoreCase(getString(R.string.directory_primary_advisor_label)) || selectedContactCategory.equalsIgnoreCase(getString(R.string.directory_advisor_label)) )) 
						{
							return true;
						}														
					}
				}				
			}
		}
		return false;
	}

	/**
	 * Only request code 1 with result code 1 acts. It sends message 1 to AppState.resultHandler if
	 * one is set, then clears the handler.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == 1 && resultCode == 1)
		{
			if(AppState.resultHandler != null)
			{
				AppState.resultHandler.sendEmptyMessage(1);
			}
			// The handler is cleared even when it was null, so a later matching result sends
			// nothing.
			AppState.resultHandler = null;
		}
	}
}
