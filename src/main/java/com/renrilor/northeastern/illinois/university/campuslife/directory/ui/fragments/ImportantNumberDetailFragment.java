/*
 * Shows one directory contact and lets the user call, email, map or share it. refreshContent
 * clears the row containers and sets the name. It then adds phone, email and address rows; each
 * row's icon button is tagged with its PhoneNumber, ListItem or PostalAddress, and onClick reads
 * that tag to pick the intent. Address handling may copy GEO and ADR from a matching building in
 * AppState.sortedBuildingMap, or geocode on tap, and writes the result into the shared contact
 * object. Sharing runs buildVcardString, then writeVcardFile, then a send chooser, and every step
 * needs the view that onCreateView builds.
 */
package com.renrilor.northeastern.illinois.university.campuslife.directory.ui.fragments;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.b.a.tracking.Tracker;
import com.net.http.util.HttpUtil;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.DeviceUtils;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.IntentExtras;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.MapsScreen;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.ui.callbacks.RetryCallback;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.tablet.TabletCourseMapDialog;
import com.school.model.DiningHall;
import com.school.model.ListItem;
import com.school.model.ItemList;
import com.school.model.PhoneNumber;
import com.school.model.PhoneNumbers;
import com.school.model.AddressList;
import com.school.model.PostalAddress;
import ezvcard.Ezvcard;
import ezvcard.VCard;
import ezvcard.VCardVersion;
import ezvcard.parameter.AddressType;
import ezvcard.parameter.EmailType;
import ezvcard.parameter.ImageType;
import ezvcard.parameter.TelephoneType;
import ezvcard.property.Photo;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Detail screen for the contact held in AppState.selectedImportantNumber. It shows the name, phone, email
 * and address rows and an optional photo, and can share the contact as a vCard file. onRetry is
 * the share action; the share button calls it too.
 */
public class ImportantNumberDetailFragment extends Fragment implements
        View.OnClickListener, RetryCallback {

    /**
     * Replaced from AppState.selectedImportantNumber on every refreshContent call. addAddressItems and
     * onClick write GEO and ADR back into this object, so those changes also show up in AppState.
     */
    private DiningHall currentContact;

    /**
     * Re-fetched from the view on each clearViews and refreshContent call, so it always points at
     * the current layout's name label.
     */
    private TextView nameView;
    /**
     * Kept from onCreateView so refreshContent can hide or show the whole detail body on tablets
     * when no contact is selected.
     */
    private View mainLayout;
    /**
     * Kept from onCreateView; refreshContent changes its background on tablets depending on
     * whether a contact is selected.
     */
    private View scrollView;


    /**
     * Decodes in two passes: first only the bounds, to pick a power-of-sample step, then the real
     * pixels at that reduced size. Returns null when any error is thrown, including
     * OutOfMemoryError, so callers must handle a missing bitmap.
     */
    public static Bitmap decodeSampledBitmap(byte[] imageBytes, int regionWidth, int regionHeight) {
        try {

            // With inJustDecodeBounds set, decodeByteArray fills outWidth and outHeight without
            // allocating pixel memory.
            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length, options);

            // Raw height and width of image
            final int height = options.outHeight;
            final int width = options.outWidth;
            int inSampleSize = 1;

            // Example: a 2000x1000 image for a 300x300 region gives widthRatio round(6.67)=7 and
            // heightRatio round(3.33)=3, so inSampleSize is 3 and the decoded image is about
            // 667x333. An image already within the region keeps a step of 1.
            if (height > regionHeight || width > regionWidth) {

                // Calculate ratios of height and width to requested height and
                // width
                final int heightRatio = Math.round((float) height / (float) regionHeight);
                final int widthRatio = Math.round((float) width / (float) regionWidth);

                // Choose the smallest ratio as inSampleSize value, this will
                // guarantee
                // a final image with both dimensions larger than or equal to
                // the requested height and width.
                inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
            }

            // The same Options object is reused, so inJustDecodeBounds must be cleared below or
            // the second call would again return no bitmap.
            options.inSampleSize = inSampleSize;

            // Decode bitmap with inSampleSize set
            options.inJustDecodeBounds = false;
            return BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length, options);

        }
        catch(OutOfMemoryError me) {
            me.printStackTrace();
        }
        catch(NegativeArraySizeException ne) {
            ne.printStackTrace();
        }
        catch(Exception e) {
            e.printStackTrace();
        }
        // Reached only after one of the catches above has printed its stack trace.
        return null;
    }


     /**
      * Linear search over every TreeSet in AppState.sortedBuildingMap for the first DiningHall
      * whose X-D-BLDG-ID property equals bldgId. Map key order decides which entry wins if two
      * share an id; returns null when the map is empty or nothing matches.
      */
     private DiningHall findBuildingById(String bldgId) {

        DiningHall deBldg  = null;

        // An empty map skips the search and leaves deBldg null.
        if(AppState.sortedBuildingMap.size() > 0) {

            Map<String, TreeSet<DiningHall>> bldgMap = AppState.sortedBuildingMap;
            Set<String> bldgKeys = bldgMap.keySet();

            boolean foundBuilding = false;

            for (String bldgKey : bldgKeys) {

                TreeSet<DiningHall> currentSet = bldgMap.get(bldgKey);
                if (currentSet != null) {

                    // Entries with an empty id are skipped, so an empty bldgId can never match.
                    DiningHall bldgItems[] = currentSet.toArray(new DiningHall[0]);

                    for (int i = 0; i < bldgItems.length; i++) {
                        String currentId = bldgItems[i].getProperty("X-D-BLDG-ID");
                        if (!HttpUtil.isEmpty(currentId)) {
                            if (currentId.equals(bldgId)) {
                                deBldg = bldgItems[i];
                                foundBuilding = true;
                                break;
                            }
                        }
                    }
                }
                // The inner break only leaves the array loop; this flag stops the outer key loop
                // as well.
                if (foundBuilding)
                    break;
            }
        }
        return deBldg;
    }


    /**
     * Writes the vCard text to a .vcf file under the external storage root and returns it, or
     * returns null if any step throws or the file does not exist afterwards. A later share of a
     * contact with the same name overwrites the earlier file.
     */
    private File writeVcardFile(String vcardData) {

        // Files land in a campusapp folder under Environment.getExternalStorageDirectory().
        String baseDir = Environment.getExternalStorageDirectory() + "/campusapp/";

        File vcfFile = null;
        OutputStream os = null;
        try {

            // mkdirs is harmless when the folder already exists; a failure here shows up as an
            // exception from FileOutputStream below.
            new File(baseDir).mkdirs();

            InputStream is = new ByteArrayInputStream(vcardData.getBytes());

            // Used only when the contact has no formatted name.
            String contactName = "important_number.vcf";
            // Example: "Campus Police / Safety" becomes "campus police / safety.vcf", then
            // "campus_police_/_safety.vcf", then "campus_police___safety.vcf". Replacing slashes
            // and backslashes keeps the name from naming a subfolder.
            if(currentContact.getFormattedName() != null) {
                contactName = currentContact.getFormattedName();
                contactName = contactName + ".vcf";
                contactName = contactName.toLowerCase();
                contactName = contactName.replaceAll(" ", "_");
                contactName = contactName.replaceAll("[/\\\\]", "_");
            }

            // getBytes above uses the platform default charset, so the file holds the vCard in
            // that encoding.
            os = new FileOutputStream( baseDir + contactName );
            byte[] buffer = new byte[1024];
            int length;

            // Copies 1024 bytes at a time until read returns -1 at the end of the in-memory
            // stream.
            while( ( length = is.read(buffer) ) != -1 )
                os.write(buffer, 0, length);

            is.close();
            os.close();

            vcfFile = new File(baseDir + contactName);
            if(vcfFile.exists())
                return vcfFile;

        }
        catch(Exception e) {
            // Only the output stream is closed on failure; the byte-array input stream holds no
            // system resource.
            if(os != null) {
                try { os.close(); } catch(Exception ce) {;}
            }
        }

        return null;

    }



    /**
     * Adds one row per non-empty phone number to the phone container. Each row's right button
     * carries the PhoneNumber as its tag for onClick, and a divider follows the last row.
     */
    private void addPhoneItems() {

        // setup phone details, if exist
        PhoneNumbers phoneNumbers = currentContact.getPhoneNumbers();
        if(phoneNumbers != null) {
            PhoneNumber[] phs = phoneNumbers.getNumbers();
            // If every number is empty, the container still becomes visible and holds only the
            // divider.
            if (phs.length > 0) {

                LinearLayout phContainer = (LinearLayout) getView().findViewById(R.id.importantno_detail_phone_container_id);

                for (PhoneNumber pn : phs) {

                    String phoneDetail = "";
                    // Inflated with a null parent, so the row's root layout parameters come from
                    // the container when it is added.
                    View vw = getActivity().getLayoutInflater().inflate(R.layout.widget_directory_item, null);
                    View listItem = vw.findViewById(R.id.list_item_id);
                    // Clearing the row background, together with hiding the left button and the
                    // first text line, leaves a single bold text line plus one icon.
                    listItem.setBackgroundDrawable(null);

                    View img0 = vw.findViewById(R.id.list_image_button1_id);
                    img0.setVisibility(View.GONE);

                    ImageView img1 = (ImageView) vw.findViewById(R.id.list_image_button2_id);
                    img1.setVisibility(View.GONE);

                    String phNum = pn.getNumber();
                    String phType = pn.getType();

                    if (!HttpUtil.isEmpty(phNum)) {

                        // With a type the text reads type then number, for example "Fax" followed
                        // by a space and the number; without a type only the number is shown.
                        if (HttpUtil.isEmpty(phType))
                            phoneDetail = phNum;
                        else
                            phoneDetail = phType + " " + phNum;

                        vw.findViewById(R.id.list_item_text1_id).setVisibility(View.GONE);

                        TextView textView = (TextView) vw.findViewById(R.id.list_item_text2_id);
                        textView.setTextColor(getActivity().getResources().getColor(R.color.list_item_header));
                        textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                        textView.setText(phoneDetail);

                        // Same grey multiply filter the email and address icons use, so all row
                        // icons share one tint.
                        LightingColorFilter cf = new LightingColorFilter(Color.parseColor("#939393"), Color.BLACK);
                        Drawable phoneDrawable = getResources().getDrawable(R.drawable.img_contact_btn_call);
                        phoneDrawable.setColorFilter(cf);
                        img1.setImageDrawable(phoneDrawable);
                        img1.setVisibility(View.VISIBLE);
                        img1.setOnClickListener(this);
                        // onClick tells the row kinds apart by this tag's class, not by view id,
                        // since all rows use the same button id.
                        img1.setTag(pn);

                        // Tablets without telephony hide the call button and drop its listener, so
                        // ACTION_CALL is never fired on them.
                        if (DeviceUtils.isTablet(getActivity()) && !DeviceUtils.hasTelephony(getContext())) {
                            img1.setVisibility(View.GONE);
                            img1.setOnClickListener(null);
                        }
                        phContainer.addView(vw);
                    }
                    // Set even for rows that were skipped and never added, which has no visible
                    // effect.
                    img1.setContentDescription(getString(R.string.talkback_call_button_string));
                }
                // One divider after the whole group, not after each row.
                View vw = getActivity().getLayoutInflater().inflate(R.layout.widget_hline, null);
                if (vw != null) {
                    phContainer.addView(vw);
                }

                // The container is shown only when at least one number exists.
                phContainer.setVisibility(View.VISIBLE);
            }
        }
    }


    /**
     * Same row layout as the phone rows. The ListItem tag drives the mailto intent in onClick.
     */
    private void addEmailItems() {

        // setup email details, if exist
        ItemList emailList = currentContact.getEmailList();
        if(emailList != null) {
            ListItem[] emls = emailList.getEmails();
            if (emls.length > 0) {

                LinearLayout emailContainer = (LinearLayout) getView().findViewById(R.id.importantno_detail_email_container_id);

                for (ListItem el : emls) {

                    String emlStr = el.getAddress();
                    if (!HttpUtil.isEmpty(emlStr)) {

                        View vw = getActivity().getLayoutInflater().inflate(R.layout.widget_directory_item, null);
                        View listItem = vw.findViewById(R.id.list_item_id);
                        listItem.setBackgroundDrawable(null);

                        ImageView img0 = (ImageView) vw.findViewById(R.id.list_image_button1_id);
                        img0.setVisibility(View.GONE);

                        ImageView img1 = (ImageView) vw.findViewById(R.id.list_image_button2_id);
                        img1.setVisibility(View.GONE);


                        vw.findViewById(R.id.list_item_text1_id).setVisibility(View.GONE);

                        TextView textView = (TextView) vw.findViewById(R.id.list_item_text2_id);
                        textView.setTextColor(getActivity().getResources().getColor(R.color.list_item_header));
                        textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                        textView.setText(emlStr);

                        LightingColorFilter cf = new LightingColorFilter(Color.parseColor("#939393"), Color.BLACK);
                        Drawable envelopeDrawable = getResources().getDrawable(R.drawable.img_contact_btn_email);
                        envelopeDrawable.setColorFilter(cf);
                        img1.setImageDrawable(envelopeDrawable);
                        img1.setVisibility(View.VISIBLE);
                        img1.setOnClickListener(this);
                        img1.setTag(el);
                        img1.setContentDescription(getString(R.string.talkback_email_button_string));
                        emailContainer.addView(vw);
                    }
                }

                View vw = getActivity().getLayoutInflater().inflate(R.layout.widget_hline, null);
                if (vw != null)
                    emailContainer.addView(vw);

                emailContainer.setVisibility(View.VISIBLE);
            }

        }

    }


    /**
     * Before building rows, it may fill the contact's GEO and ADR from the building its
     * X-D-BLDG-ID points to. Those values are written into the shared contact object, so the map
     * branch of onClick later finds GEO already set.
     */
    private void addAddressItems() {

        // setup address details, if exist
        AddressList addressList = currentContact.getAddressList();
        if(addressList != null) {

            // check first to see if there is a building id reference, if so, then the address/geo details
            // should be updated before any further processing
            if(!HttpUtil.isEmpty(currentContact.getProperty("X-D-BLDG-ID"))) {
                // Runs on every refresh, so a building's GEO replaces any GEO the contact had.
                DiningHall deBuilding = findBuildingById(currentContact.getProperty("X-D-BLDG-ID"));
                if(deBuilding != null) {
                    if(!HttpUtil.isEmpty(deBuilding.getGeo())) {
                        currentContact.setProperty("GEO", deBuilding.getGeo());
                    }
                    // ADR is copied only when the contact has none, so the contact's own address
                    // takes precedence over the building's.
                    if(HttpUtil.isEmpty(currentContact.getProperty("ADR"))) {
                        currentContact.setProperty("ADR", deBuilding.getProperty("ADR"));
                    }
                    deBuilding.getProperty("FN");
                }
            }

            // Address rows below use addressList, not the ADR property set above.
            PostalAddress[] addresses = addressList.getAddresses();

            if (addresses.length > 0) {

                LinearLayout addressContainer = (LinearLayout) getView().findViewById(R.id.importantno_detail_address_container_id);

                for (PostalAddress adr : addresses) {

                    // When address1 is empty or null, the street value is copied into address1, so
                    // getFullAddress and the vCard can use it.
                    if (("".equals(adr.getAddress1())) ||
                            ((adr.getAddress1() == null) && ((adr.getStreet() != "") || (adr.getStreet() != null)))) {

                        adr.setField("address1", adr.getStreet());

                    }
                    // City, state and country are written back through setField before
                    // getFullAddress is read below.
                    adr.setField("city", adr.getCity());
                    adr.setField("stateorprovince", adr.getState());
                    adr.setField("countryname", adr.getCountry());

                    // just show complete address as single text view data
                    View vw = getActivity().getLayoutInflater().inflate(R.layout.widget_directory_item, null);
                    View listItem = vw.findViewById(R.id.list_item_id);
                    listItem.setBackgroundDrawable(null);

                    ImageView img0 = (ImageView) vw.findViewById(R.id.list_image_button1_id);
                    img0.setVisibility(View.GONE);

                    ImageView img1 = (ImageView) vw.findViewById(R.id.list_image_button2_id);
                    img1.setVisibility(View.GONE);

                    vw.findViewById(R.id.list_item_text1_id).setVisibility(View.GONE);

                    // Addresses whose full text is empty get no row.
                    String addressStr = adr.getFullAddress();
                    if (!HttpUtil.isEmpty(addressStr)) {

                        // Collapses doubled line breaks left by empty fields; a single pass turns
                        // "\n\n\n" into "\n\n", not "\n".
                        addressStr = addressStr.replaceAll("\n\n", "\n");

                        TextView textView = (TextView) vw.findViewById(R.id.list_item_text2_id);
                        textView.setTextColor(getActivity().getResources().getColor(R.color.list_item_header));
                        textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                        textView.setText(addressStr);
                        // The map button and its PostalAddress tag are only set when the full address
                        // text is non-empty.
                        if (adr.getFullAddress() != null && adr.getFullAddress().length() > 0) {
                            LightingColorFilter cf = new LightingColorFilter(Color.parseColor("#939393"), Color.BLACK);
                            Drawable pinDrawable = getResources().getDrawable(R.drawable.img_contact_btn_map);
                            pinDrawable.setColorFilter(cf);
                            img1.setImageDrawable(pinDrawable);
                            img1.setVisibility(View.VISIBLE);
                            img1.setOnClickListener(this);
                            img1.setTag(adr);
                        } else {
                            img1.setVisibility(View.GONE);
                        }
                        // Set even when the map button stays hidden.
                        img1.setContentDescription(getString(R.string.talkback_map_button_string));
                        addressContainer.addView(vw);
                    }
                }

                // Divider after the address group; the container is shown even if every address
                // was skipped.
                View vw = getActivity().getLayoutInflater().inflate(R.layout.widget_hline, null);
                if (vw != null)
                    addressContainer.addView(vw);

                addressContainer.setVisibility(View.VISIBLE);
            }
        }
    }


    /**
     * Hides the photo view, then hands it to ImageLoadTask together with this fragment when the
     * contact has a photo URI property.
     */
    private void loadPhoto() {

        ImageView contactPhoto = (ImageView) getView().findViewById(R.id.importantno_detail_image_id);
        contactPhoto.setVisibility(View.GONE);

        // The property key includes the vCard parameter text, so only a photo stored under exactly
        // this key is found.
        String photoURL = currentContact.getProperty("PHOTO;VALUE=uri");
        if(!HttpUtil.isEmpty(photoURL))
            new ImageLoadTask(this, getActivity().getBaseContext(), photoURL, contactPhoto, false, 300, 300).execute();
        else
            contactPhoto.setVisibility(View.GONE);
    }


    /**
     * Builds a vCard 3.0 string from the name, addresses, emails, phones and photo URI of
     * currentContact. Returns null if the writer or any getter throws; onRetry treats that as
     * nothing to share.
     */
    private String buildVcardString() {

        String vCardData = null;

        try {

            VCard card = new VCard();
            // Without a formatted name the card is written with no FN property.
            if (currentContact.getFormattedName() != null) {
                card.setFormattedName(currentContact.getFormattedName());
            }

            AddressList addrList = currentContact.getAddressList();
            if(addrList != null) {
                PostalAddress[] addresses = addrList.getAddresses();
                if (addresses.length > 0) {
                    for (PostalAddress addr : addresses) {
                        ezvcard.property.Address contactAddress = new ezvcard.property.Address();
                        // Only non-empty fields are set, so empty source fields produce empty
                        // components rather than blank strings.
                        if (!HttpUtil.isEmpty(addr.getAddress1()))
                            contactAddress.setStreetAddress(addr.getAddress1());
                        if (!HttpUtil.isEmpty(addr.getCity()))
                            contactAddress.setLocality(addr.getCity());
                        if (!HttpUtil.isEmpty(addr.getState()))
                            contactAddress.setRegion(addr.getState());
                        if (!HttpUtil.isEmpty(addr.getPostalCode()))
                            contactAddress.setPostalCode(addr.getPostalCode());
                        if (!HttpUtil.isEmpty(addr.getCountry()))
                            contactAddress.setCountry(addr.getCountry());

                        // Only "home" and "work", in any case, add a type; "other" or any other
                        // value leaves the address untyped.
                        String addrType = addr.getType();
                        if (!HttpUtil.isEmpty(addrType)) {
                            if ((!addrType.equalsIgnoreCase("other"))) {
                                if (addrType.equalsIgnoreCase("home"))
                                    contactAddress.getTypes().add(AddressType.HOME);
                                else if (addrType.equalsIgnoreCase("work"))
                                    contactAddress.getTypes().add(AddressType.WORK);
                            }
                        }
                        card.addAddress(contactAddress);
                    }
                }
            }

            ItemList emailList = currentContact.getEmailList();
            if(emailList != null) {
                ListItem[] emls = emailList.getEmails();
                if(emls.length > 0) {
                    for (ListItem el : emls) {
                        String email = el.getAddress();
                        if (!HttpUtil.isEmpty(email)) {
                            String emailType = el.getType();
                            // An empty type or "other" maps to INTERNET, as does any value that is
                            // not "home" or "work".
                            if (HttpUtil.isEmpty(emailType) || (emailType.equalsIgnoreCase("other"))) {
                                card.addEmail(email, EmailType.INTERNET);
                            } else if (emailType.equalsIgnoreCase("home"))
                                card.addEmail(email, EmailType.HOME);
                            else if (emailType.equalsIgnoreCase("work"))
                                card.addEmail(email, EmailType.WORK);
                            else
                                card.addEmail(email, EmailType.INTERNET);
                        }
                    }
                }
            }

            PhoneNumbers phoneNumbers = currentContact.getPhoneNumbers();
            if(phoneNumbers != null) {
                PhoneNumber[] phs = phoneNumbers.getNumbers();
                if(phs.length > 0) {
                    for (PhoneNumber ph : phs) {
                        String phNum = ph.getNumber();
                        if (!HttpUtil.isEmpty(phNum)) {
                            // A number with an empty type is left out of the card entirely, unlike
                            // on screen, where it still gets a row.
                            String phoneDesc = ph.getType();
                            if (!HttpUtil.isEmpty(phoneDesc)) {
                                // Checks run in order, for example "Main Office" gives VOICE
                                // because it contains "main", "Mobile" gives CELL, and "Fax" falls
                                // through to VOICE.
                                if (phoneDesc.equalsIgnoreCase("home"))
                                    card.addTelephoneNumber(phNum, TelephoneType.HOME);
                                else if (phoneDesc.equalsIgnoreCase("work"))
                                    card.addTelephoneNumber(phNum, TelephoneType.WORK);
                                else if (phoneDesc.toLowerCase().contains("main"))
                                    card.addTelephoneNumber(phNum, TelephoneType.VOICE);
                                else if ((phoneDesc.toLowerCase().contains("mobile")) ||
                                        (phoneDesc.equalsIgnoreCase("mobile")) ||
                                        (phoneDesc.equalsIgnoreCase("cell")) ||
                                        (phoneDesc.equalsIgnoreCase("call")))
                                    card.addTelephoneNumber(phNum, TelephoneType.CELL);
                                else   //We may lost the type of the phone number here
                                    card.addTelephoneNumber(phNum, TelephoneType.VOICE);
                            }
                        }
                    }
                }
            }
            // The photo is added as a URI reference, not as embedded image bytes.
            String photoURL = currentContact.getProperty("PHOTO;VALUE=uri");
            if(!HttpUtil.isEmpty(photoURL)) {
                ImageType imageType = ImageType.PNG;

                // The type is guessed from the URL text, for example "logo.JPG" lower-cases to
                // contain "jpg" and gives JPEG; no match leaves PNG.
                if ((photoURL.toLowerCase().contains("jpeg")) || (photoURL.toLowerCase().contains("jpg")))
                    imageType = ImageType.JPEG;
                else if ((photoURL.toLowerCase().contains("gif")))
                    imageType = ImageType.GIF;

                Photo vcPhoto = new Photo(photoURL, imageType);
                card.addPhoto(vcPhoto);
            }

            // go() returns the serialized text of the single card.
            vCardData = Ezvcard.write(card).version(VCardVersion.V3_0).go();

        }
        catch(Exception e) {
            e.printStackTrace();
        }

        return vCardData;
    }


    /**
     * Empties the name, hides the photo and share views and removes every row from the three
     * containers. Without it, each refreshContent call would add a second copy of all rows.
     */
    private void clearViews() {

        nameView = (TextView) getView().findViewById(R.id.importantno_detail_name_id);
        nameView.setText("");

        getView().findViewById(R.id.importantno_detail_image_id).setVisibility(View.GONE);
        getView().findViewById(R.id.importantno_detail_share_image_id).setVisibility(View.GONE);

        LinearLayout phoneContainer = (LinearLayout) getView().findViewById(R.id.importantno_detail_phone_container_id);
        phoneContainer.removeAllViews();

        LinearLayout emailContainer = (LinearLayout) getView().findViewById(R.id.importantno_detail_email_container_id);
        emailContainer.removeAllViews();

        LinearLayout addressContainer = (LinearLayout) getView().findViewById(R.id.importantno_detail_address_container_id);
        addressContainer.removeAllViews();

    }


    /**
     * Rebuilds the whole screen from AppState.selectedImportantNumber. It needs getView(), so it may only
     * run once the view exists.
     */
    public void refreshContent() {

        // Re-read on every call, so a new selection in AppState is picked up when the screen is
        // refreshed.
        currentContact = AppState.selectedImportantNumber;
        ImageView shareImage;
        LightingColorFilter cf;

        clearViews();

        // With no contact on a tablet, the detail body is hidden over a white background; on
        // phones the cleared views stay as they are.
        if(currentContact == null) {   // disable detailing at this point
            if(DeviceUtils.isTablet((getActivity()))) {
                mainLayout.setVisibility(View.GONE);
                scrollView.setBackgroundColor(0xFFFFFFFF);
            }
        }
        else {

            // With a contact on a tablet, the body shows over a grey background.
            if(DeviceUtils.isTablet((getActivity()))) {
                mainLayout.setVisibility(View.VISIBLE);
                scrollView.setBackgroundColor(Color.parseColor("#EEEEEE"));
            }


            if(currentContact != null) {

                // Stays empty when neither a formatted nor a structured name exists.
                String contactName = "";

                nameView = (TextView) getView().findViewById(R.id.importantno_detail_name_id);

                if (!HttpUtil.isEmpty(currentContact.getFormattedName()))
                    contactName = currentContact.getFormattedName();
                else if (!HttpUtil.isEmpty(currentContact.getStructuredName()))
                    contactName = currentContact.getStructuredName();

                // A semicolon-separated name is reordered; for example "Smith;John;Q" gives "Q
                // Smith" and then "John Q Smith". With two parts, "Smith;John" gives "John Smith".
                if (contactName.contains(";")) {
                    String[] nameArray = contactName.split(";");
                    if (nameArray.length > 0) {
                        if (nameArray[0] != null)
                            contactName = nameArray[0];
                    }
                    if (nameArray.length > 1) {
                        if (nameArray[1] != null) {
                            if (nameArray.length > 2) {
                                if (nameArray[2] != null)
                                    contactName = nameArray[2] + " " + contactName;
                            }
                            contactName = nameArray[1] + " " + contactName;  //Name First
                        }
                    }
                }
                nameView.setText(contactName);

                // The share button is only wired up on tablets; on phones it stays hidden, and
                // sharing reaches onRetry some other way.
                if (DeviceUtils.isTablet(getActivity())) {
                    cf = new LightingColorFilter(Color.parseColor("#939393"), Color.BLACK);
                    shareImage = (ImageView) getView().findViewById(R.id.importantno_detail_share_image_id);
                    Drawable shareDrawable = getResources().getDrawable(R.drawable.ic_action_share);
                    shareDrawable.setColorFilter(cf);
                    shareImage.setImageDrawable(shareDrawable);
                    shareImage.setVisibility(View.VISIBLE);
                    shareImage.setOnClickListener(this);
                }
                else
                    getView().findViewById(R.id.importantno_detail_share_image_id).setVisibility(View.GONE);

                // setup phone details, if exist
                addPhoneItems();

                // setup email details, if exist
                addEmailItems();

                // setup address details, if exist
                addAddressItems();

                // setup photo if exist
                loadPhoto();
            }
        }
    }

    /**
     * The share action, also used as the retry callback. A null or empty vCard, or a null file,
     * ends it silently with no message.
     */
    @Override
        public void onRetry() {

        // build a VCARD string
    String vcfData = buildVcardString();
    if(!HttpUtil.isEmpty(vcfData)) {

        // save vcf data string to a file, the share intent takes its URI
        File vcardFile = writeVcardFile(vcfData);
        // writeVcardFile returns null on any failure, so no intent is built in that case.
        if (vcardFile != null) {

            // A file: URI pointing at external storage, so the receiving app must be able to read
            // that path.
            Uri vcardUri = Uri.fromFile(vcardFile);

            // create a share intent for the vcf file
            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.setType("text/x-vcard");
            sendIntent.putExtra(Intent.EXTRA_STREAM, vcardUri);
            try {
                // The chooser lets the user pick any app that accepts text/x-vcard with a stream
                // extra.
                startActivity(Intent.createChooser(sendIntent, getString(R.string.select_stmt)));
            } catch (ActivityNotFoundException navEx) {
                // Shown when no activity can take the chooser intent; any other exception gets the
                // general failure message below.
                Toast.makeText(getActivity(), getString(R.string.no_sms_app_msg), Toast.LENGTH_LONG).show();
                navEx.printStackTrace();
            } catch (Exception e) {
                Toast.makeText(getActivity(), getString(R.string.sms_failed_msg), Toast.LENGTH_LONG).show();
                e.printStackTrace();
            }

        }

    }

    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

         super.onActivityCreated(savedInstanceState);

         // refreshContent calls getView(), so it can only run here, after onCreateView has
         // returned the layout.
         refreshContent();

    }


    /**
     * Dispatches on view id: the share button runs onRetry; list buttons act on their tag's class.
     * Calls and emails start at once, while map taps may first geocode the address.
     */
    @Override
    public void onClick(View v) {

        // Every phone, email and address row uses the same button id, so the tag is what tells
        // them apart.
        switch(v.getId()) {

            case R.id.importantno_detail_share_image_id:

                onRetry();
                break;

            case R.id.list_image_button2_id:

                Object eventObj = v.getTag();
                // The second test keeps any PhoneNumber tag out of the mailto branch, so it
                // reaches the call branch below.
                if(eventObj instanceof ListItem && !(eventObj instanceof PhoneNumber)) {
                    ListItem addrContact = (ListItem) eventObj;
                    String mailTo = "mailto:" + addrContact.getAddress();
                    Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse(mailTo));
                    emailIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);

                    startActivity(Intent.createChooser(emailIntent, getString(R.string.send_email)));
                }
                else if(eventObj instanceof PhoneNumber) {

                    PhoneNumber phoneContact = (PhoneNumber) eventObj;

                    // ACTION_CALL places the call directly instead of opening the dialer, which
                    // needs the CALL_PHONE permission; on tablets without telephony the button was
                    // never wired up.
                    Intent phoneIntent = new Intent(Intent.ACTION_CALL);
                    phoneIntent.setData(Uri.parse("tel:" + phoneContact.getNumber()));
                    startActivity(phoneIntent);
                }
                else if(eventObj instanceof PostalAddress) {

                    // Geocoding runs only when the contact has no GEO and no building id; a
                    // building id case was already given GEO by addAddressItems when the building
                    // had one.
                    if(HttpUtil.isEmpty(currentContact.getGeo()) && HttpUtil.isEmpty(currentContact.getProperty("X-D-BLDG-ID"))) {

                        String addressStr = null;

                        AddressList addressList = currentContact.getAddressList();
                        if (addressList != null) {
                            PostalAddress[] addresses = addressList.getAddresses();
                            if (addresses.length > 0) {
                                // Only the first address is used, with its line breaks turned into
                                // spaces for the geocoder query.
                                addressStr = addresses[0].getFullAddress().replaceAll("\n", " ");
                            }
                        }

                        // no geocodes yet, so look them up from the address
                        if(HttpUtil.isEmpty(addressStr)) {
                            // if address is not set, try with the name if available...
                            addressStr = currentContact.getProperty("N");
                            // With neither an address nor an N property, GEO is set to "0;0" and
                            // no lookup is attempted.
                            if (HttpUtil.isEmpty(addressStr)) {
                                // give up, no address to look up
                                currentContact.setProperty("GEO", "0;0");
                            }
                        }

                        if(!HttpUtil.isEmpty(addressStr)) {

                            // Uses the device locale; getFromLocationName blocks until the lookup
                            // finishes.
                            Geocoder geocoder = new Geocoder(getActivity(), Locale.getDefault());
                            try {

                                List<Address> addrList = geocoder.getFromLocationName(addressStr, 1);
                                if (addrList != null && addrList.size() > 0) {
                                    // Stored as "latitude;longitude" from the first match, for
                                    // example 41.5 and -87.25 give "41.5;-87.25". When there is no
                                    // match, GEO stays unset.
                                    currentContact.setProperty("GEO", Double.toString((addrList.get(0)).getLatitude()) + ";" + Double.toString((addrList.get(0)).getLongitude()));
                                }
                            } catch (Exception e) {
                                // Any lookup failure also falls back to "0;0".
                                currentContact.setProperty("GEO", "0;0");
                            }
                        }
                    }

                    // The map screens read the contact from AppState.selectedBuilding, so it must be set
                    // before starting either one.
                    AppState.selectedBuilding = currentContact;   // cache the target for the map screen
                    // Tablets open a dialog activity given the contact's raw data and title;
                    // phones open MapsScreen. Both are tracked as MAPS_DETAIL.
                    if(DeviceUtils.isTablet((getActivity()))) {
                        // show course detail as dialog on map screen, on tablets only...
                        Intent mapIntent = new Intent(getActivity(), TabletCourseMapDialog.class);
                        mapIntent.putExtra(IntentExtras.classObject, currentContact.getRawData());
                        mapIntent.putExtra("title", currentContact.getFormattedName());
                        startActivity(mapIntent);
                        Tracker.getInstance().track(Tracker.MAPS_DETAIL);
                    }
                    else {
                        Intent mapIntent = new Intent(getActivity(), MapsScreen.class);
                        // MapsScreen receives only this mapType value; it reads the contact itself
                        // from AppState.selectedBuilding.
                        mapIntent.putExtra(IntentExtras.mapType, 4);
                        mapIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(mapIntent);
                        Tracker.getInstance().track(Tracker.MAPS_DETAIL);
                    }

                }
            // Reached for unknown ids and also after the list-button case finishes, where it only
            // ends the switch.
            default:
                break;
        }
    }


    /**
     * Inflates the detail layout and keeps the two views refreshContent toggles. It adds spoken
     * labels only when accessibility is on; content is filled later from onActivityCreated.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {

        // Inflated with a null parent, so the layout's root parameters are resolved by whatever
        // container hosts the fragment.
        View vw = inflater.inflate(R.layout.fragment_importantno_detail, null);

        mainLayout = vw.findViewById(R.id.mainLayout);
        scrollView = vw.findViewById(R.id.mainScrollview);

        // Labels are set only when the accessibility service is enabled at creation time.
        AccessibilityManager accessibilityService = (AccessibilityManager) getActivity().getSystemService(getActivity().ACCESSIBILITY_SERVICE);
        if (accessibilityService.isEnabled()) {
            ImageView globalBackButtonView = (ImageView) vw.findViewById(R.id.header_icon_view_id);
            // The back button may be absent from this layout, hence the null check; the share
            // button is assumed present.
            if (globalBackButtonView != null) {
                globalBackButtonView.setContentDescription(getString(R.string.talkback_global_back_button_string));
            }

            View shareButtonView = vw.findViewById(R.id.importantno_detail_share_image_id);
            shareButtonView.setContentDescription(getString(R.string.talkback_share_button_string));
        }
        return vw;
    }



    @Override
    public void onResume() {
        // When accessibility is on, a HeaderFocusRunnable for this fragment is scheduled once per
        // resume, off the UI thread.
        AccessibilityManager accessibilityService = (AccessibilityManager) this.getActivity().getSystemService(this.getActivity().ACCESSIBILITY_SERVICE);
        if (accessibilityService.isEnabled()) {
            // Delays Focus event by 4 seconds
            HeaderFocusRunnable runnable = new HeaderFocusRunnable(this);
            ScheduledExecutorService worker = Executors.newSingleThreadScheduledExecutor();
            worker.schedule(runnable, 4, TimeUnit.SECONDS);
            // shutdown still lets the already scheduled delayed task run, under the executor's
            // default policy, and then ends its thread, so no thread is left behind.
            worker.shutdown();
        }

        // Called after scheduling; the 4-second delay does not depend on this order.
        super.onResume();
    }

}
