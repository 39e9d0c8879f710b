/*
 * Displays one building taken from AppState.selectedBuilding. onCreate fills the name, type,
 * photo, first address and note views, hides sections with no data, and wires the header, share,
 * address, directions and modal-frame views to onClick. onClick dispatches on the view id. For
 * sharing, buildVcard turns the building into vCard 3.0 text, parseDate writes that text to a .vcf
 * file under external storage, and the file is offered through a send chooser. On tablets in modal
 * mode, onCreate raises a shared active count and onDestroy lowers it again.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import ezvcard.Ezvcard;
import ezvcard.VCard;
import ezvcard.VCardVersion;
import ezvcard.parameter.AddressType;
import ezvcard.property.Address;
import ezvcard.property.StructuredName;

import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.DeviceUtils;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.IntentExtras;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.ThemeColors;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;
import com.b.a.tracking.Tracker;
import com.school.model.PostalAddress;
import com.school.model.AddressList;
import com.school.model.DiningHall;
import com.net.http.util.HttpUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Hashtable;
import java.util.Set;

/**
 * Shows building details
 *
 */
public class BuildingDetailScreen extends AbstractScreen implements
        View.OnClickListener {

    /**
     * Building being shown. onCreate sets it from AppState.selectedBuilding, and the share and
     * directions handlers read it; their listeners are set only after onCreate has passed the null
     * check.
     */
    private DiningHall contact;
    /**
     * Base name of the shared .vcf file. onCreate sets it to the building name with "&amp;" turned
     * into "&". It keeps its initial value when the name is blank.
     */
    String fileName = "";
    /**
     * Writes the vCard text to dublabs/<fileName>.vcf under the external storage directory,
     * creating the folder first, and returns that file. Returns null when the target resolves
     * outside the folder, when anything throws, or when the file is missing after the write.
     */
    private File parseDate(String response) {
        String PATH = Environment.getExternalStorageDirectory() + "/dublabs/";
        try {

            File file = new File(PATH);
            file.mkdirs();
            File target = new File(PATH + fileName + ".vcf");
            // Canonical paths resolve any ".." in fileName, so a name such as "../x" resolves
            // outside dublabs and the method returns null before anything is written.
            if (!target.getCanonicalPath().startsWith(file.getCanonicalPath() + File.separator))
                return null;
            // getBytes uses the platform default charset. The bytes are copied in 1024-byte
            // chunks, and the finally block closes the output stream even when a write fails.
            InputStream is = new ByteArrayInputStream(response.getBytes());
            FileOutputStream fos = new FileOutputStream(target);
            try {
                byte[] buff = new byte[1024];
                int ch;
                while ((ch = is.read(buff)) != -1) {
                    fos.write(buff, 0, ch);

                }
            } finally {
                fos.close();
            }
            is.close();
            File f = new File(PATH + fileName + ".vcf");
            if (f.exists())
                return f;
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Builds a vCard from contact: the building name goes into the family-name part of N, and each
     * postal address becomes one ADR entry. Returns the text written as vCard 3.0, or prints the
     * stack trace and returns null if building or writing throws.
     */
    private String buildVcard() {
        String vcard = null;
        try {

            VCard card = new VCard();

            StructuredName name = new StructuredName();
            name.setFamily(contact.getName());
            card.setStructuredName(name);

            AddressList addresses = contact.getAddressList();
            if (addresses != null) {
                PostalAddress[] addressesArray = addresses.getAddresses();
                if (addressesArray.length > 0) {
                    for (PostalAddress address : addressesArray) {
                        Address vCardAddress = new Address();
                        // Non-blank address1, address2, address3 and streetAddress are joined with
                        // single spaces and then trimmed. For example, a blank address1 with
                        // address2 "Room 2" and streetAddress "Main St" gives " Room 2 Main St",
                        // which is stored as "Room 2 Main St".
                        String addressLine = "";
                        if (!HttpUtil.isBlank(address.getAddress1()))
                            addressLine = address.getAddress1();
                        if (!HttpUtil.isBlank(address.getAddress2()))
                            addressLine += " " + address.getAddress2();
                        if (!HttpUtil.isBlank(address.getAddress3()))
                            addressLine += " " + address.getAddress3();
                        if (!HttpUtil.isBlank(address.getStreetAddress()))
                            addressLine += " " + address.getStreetAddress();

                        if (addressLine != null && addressLine.length() > 0)
                            vCardAddress.setStreetAddress(addressLine.trim());

                        // City, state or province, postal code and country map to locality,
                        // region, postal code and country. Each is set only when non-blank.
                        if (!HttpUtil.isBlank(address.getCity()))
                            vCardAddress.setLocality(address.getCity());

                        if (!HttpUtil.isBlank(address.getStateOrProvince()))
                            vCardAddress.setRegion(address.getStateOrProvince());

                        if (!HttpUtil.isBlank(address.getPostalCode()))
                            vCardAddress.setPostalCode(address.getPostalCode());

                        if (!HttpUtil.isBlank(address.getCountry()))
                            vCardAddress.setCountry(address.getCountry());

                        // The ADR type comes from the address type. Only "home" or "work" (any case)
                        // sets a type; every other value leaves the entry untyped.
                        String type = address.getType();
                        if (!HttpUtil.isBlank(type) && !type.equalsIgnoreCase("other")) {
                            if (type.equalsIgnoreCase("home"))
                                vCardAddress.getTypes().add(AddressType.HOME);
                            else if (type.equalsIgnoreCase("work"))
                                vCardAddress.getTypes().add(AddressType.WORK);
                        }

                        // Every address is added to the card, even when none of its fields were
                        // set.
                        card.addAddress(vCardAddress);
                    }
                }
            }

            vcard = Ezvcard.write(card).version(VCardVersion.V3_0).go();
        } catch (Exception ex) {

            ex.printStackTrace();
        }
        return vcard;
    }
    /**
     * Whether a tap on the address opens the campus map. onCreate decides this before wiring the
     * address view.
     */
    boolean addressClickable = true;

    @Override
    public void onClick(View v) {
        // Dispatches on the id of the tapped view; ids with no case do nothing.
        switch (v.getId()) {
            case R.id.header_share_view_id:
                // Sharing needs a non-blank vCard and a written file. If either step yields null,
                // the tap does nothing.
                String vcard = buildVcard();
                if (!HttpUtil.isBlank(vcard)) {
                    File file = parseDate(vcard);
                    if (file != null) {
                        File theFile = new File(Environment.getExternalStorageDirectory() + "/dublabs/" + fileName + ".vcf");
                        // The share stream is a file Uri of the written file, sent with the
                        // text/x-vcard type through a chooser titled by select_stmt.
                        Uri uri = Uri.fromFile(file);
                        Intent shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.setType("text/x-vcard");
                        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                        try {
                            startActivity(Intent.createChooser(shareIntent, getString(R.string.select_stmt)));
                        } catch (ActivityNotFoundException exception) {
                            Toast.makeText(this, getString(R.string.no_sms_app_msg), Toast.LENGTH_LONG).show();
                            exception.printStackTrace();
                        } catch (Exception ex) {
                            Toast.makeText(this, getString(R.string.sms_failed_msg), Toast.LENGTH_LONG).show();
                            ex.printStackTrace();
                        }
                    }
                }
                break;
            case R.id.header_button_left_id:
            case R.id.action_header_navigation_id:
                // Both header back controls close the screen.
                finish();
                break;
            case R.id.tablet_modal_frame:
                super.finish();
                break;
            case R.id.building_detail_address_id:
                // On tablets, tapping the address does nothing. On phones it opens MapsScreen with
                // map type 4, and FLAG_ACTIVITY_SINGLE_TOP reuses that screen if it is already on
                // top instead of creating another.
                if (!DeviceUtils.isTablet(this)) {
                    Intent i = new Intent(this, MapsScreen.class);
                    i.putExtra(IntentExtras.mapType, 4);
                    i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

                    startActivity(i);
                    Tracker.getInstance().track(Tracker.VIEW_CAMPUS_MAP);
                }
                break;
            case R.id.building_detail_directions_id:
                Tracker.getInstance().track(Tracker.GET_DIRECTIONS);
                String googleDirectionsQuery = null;
                // Coordinates are split on ";" and the first two parts are joined with a comma, so
                // "41.98;-87.71" gives daddr=41.98,-87.71. A value with fewer than two parts falls
                // back to the first address.
                String[] coords = contact.getCoordinates() == null ? null : contact.getCoordinates().split(";");
                if (coords != null && coords.length > 1)
                    googleDirectionsQuery = "http://maps.google.com/maps?saddr=&daddr=" + coords[0] + "," + coords[1];
                AddressList addresses = contact.getAddressList();
                if (googleDirectionsQuery == null && addresses != null && addresses.getAddresses().length > 0) {
                    try {
                        // The multi-argument URI constructor quotes characters not legal in a URI,
                        // and toASCIIString encodes non-ASCII ones, so "5500 N Main" becomes
                        // "5500%20N%20Main". On a syntax error the query stays null.
                        URI uri = new URI(null, addresses.getAddresses()[0].getFormatted(), null);
                        String formattedAddress = uri.toASCIIString();
                        googleDirectionsQuery =
                                "http://maps.google.com/maps?saddr=&daddr=" + formattedAddress;
                    } catch (URISyntaxException e) {
                        e.printStackTrace();
                    }

                }
                // With neither coordinates nor a usable address, the tap only passes
                // GET_DIRECTIONS to the tracker and opens nothing.
                if (googleDirectionsQuery != null) {
                    Intent googleDirectionsIntent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse(googleDirectionsQuery));
                    startActivity(Intent.createChooser(googleDirectionsIntent, getString(R.string.get_directions_using)));
                }
                break;
        }

    }

    /**
     * Requires AppState.selectedBuilding; without it the screen finishes at once. addressClickable
     * becomes false in wide-screen mode or when selectorSkipAllOption is set, which stops the
     * address from opening the map.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        addressClickable = true;
        
        // Wide-screen mode uses its own layout, and every later findViewById lookup runs against
        // whichever layout is chosen here.
        if (this.getIntent().getBooleanExtra(IntentExtras.classWideScreenMode, false)) {
            setContentView(R.layout.screen_wide_building_detail);
            addressClickable = false;
        } else {
            setContentView(R.layout.screen_building_detail);
        }

        // One more check
        if (addressClickable && this.getIntent().getBooleanExtra(IntentExtras.selectorSkipAllOption, false)) {
            addressClickable = false;
        }
        
        // Avoid Null Pointer Exceptions !
        contact = AppState.selectedBuilding;
        // Finishing before the tablet count is raised means onDestroy, which checks contact, never
        // lowers a count that was not raised.
        if (contact == null) {
            finish();
            return;
        }
        // Set Title
        String headerTitle = HttpUtil.isBlank(contact.getType()) ? contact.getName(): contact.getType();
        if (headerTitle != null && headerTitle.length() > 18) {
        	headerTitle = headerTitle.substring(0, 18) + "...";
        }

        // Modal tablet screens raise the shared active count and get a Close button, with a single
        // space in place of a null title. All other screens get a Back button.
        if (DeviceUtils.isTablet(this) && DeviceUtils.isModalIntent(this.getIntent())) {
            DeviceUtils.getInstance().increaseActiveCount();
            this.setupHeader(headerTitle == null ? " " : headerTitle,  getString(R.string.close), this);
            setShareVisible(true);

        } else {
            this.setupHeader(headerTitle,  getString(R.string.back), this);
            setShareVisible(true);
        }
        // The share icon is tinted with the theme overflow color. shareBtn is null when the chosen
        // layout lacks the header share view, and then nothing is wired.
        LightingColorFilter lightfilter0 = new LightingColorFilter(ThemeColors.getSecondaryActionBarOverflowColor(this), 0);
        ImageView shareBtn = (ImageView) findViewById(R.id.header_share_view_id);
        if (shareBtn != null) {
            Drawable d = getResources().getDrawable(
                    R.drawable.ic_action_share);
            d.setColorFilter(lightfilter0);
            shareBtn.setImageDrawable(d);
            shareBtn.setVisibility(View.VISIBLE);
            shareBtn.setOnClickListener(this);
            shareBtn.setContentDescription(getString(R.string.talkback_share_button_string));
        }

        // Set Icon
        ImageView icon = (ImageView) findViewById(R.id.building_detail_image_id);

        // The photo URL comes from data keys starting with "PHOTO;VALUE". When several match, the
        // last non-blank one visited in Hashtable order wins.
        Hashtable fields = contact.getData();
        String photoUrl = null;
        if (fields != null) {
            Set<String> columnNames = fields.keySet();
            for (String fieldName : columnNames) {
                String fieldValue;
                if (fieldName.startsWith("PHOTO;VALUE"))
                {
                    fieldValue = contact.getString(fieldName);
                    if (!HttpUtil.isBlank(fieldValue))
                        photoUrl = fieldValue;
                }
            }
        }

        // With no photo URL the icon is removed from layout. Otherwise a BuildingPhotoLoadTask is
        // started with the URL, the icon and sizes 300 and 300.
        if (!HttpUtil.isBlank(photoUrl)) {
            new BuildingPhotoLoadTask(this, this, photoUrl,  icon, false, 300, 300).execute();
        } else {
            icon.setVisibility(View.GONE);
        }


        TextView thing = (TextView) this.findViewById(R.id.text_building_id);
        if (thing != null)
            thing.setTextColor(ThemeColors.getSecondaryActionBarOverflowColor(this));

        // With a blank name, the type label, the name and their rule are all hidden even if a type
        // exists, and fileName is left unchanged.
        String name = contact.getName();
        if (!HttpUtil.isBlank(name)) {
            // An "&amp;" in the name is shown as "&". The same unescaped name becomes fileName for
            // the shared .vcf.
            if (name.contains("&amp;")) {
                name = name.replace("&amp;", "&");
            }
            TextView placeNameTextView = (TextView) findViewById(R.id.building_detail_type_id);
            placeNameTextView.setText(name);
            // Set Type
            String type = contact.getType();
            if (!HttpUtil.isBlank(type)) {

                TextView descLabel = (TextView) findViewById(R.id.building_detail_type_label_id);
                descLabel.setText(type);
            }

            fileName = name;
        } else {
            // if there is no name, just do not show it!
            findViewById(R.id.building_detail_type_label_id)
                    .setVisibility(View.GONE);
            findViewById(R.id.building_detail_type_id).setVisibility(
                    View.GONE);
            findViewById(R.id.type_horizontal_rule_id).setVisibility(
                    View.GONE);
        }

        // Set Address
        AddressList addresses = contact.getAddressList();
        if (addresses != null && addresses.getAddresses().length > 0) {
            TextView addressTextView = (TextView) findViewById(R.id.building_detail_address_id);
            // Only the first address is shown, and a blank formatted text hides the address block.
            // Otherwise each pair of newlines is collapsed to one, scanning left to right, so
            // three newlines become two.
            String addressBody = addresses.getAddresses()[0].getFormatted();
            if (HttpUtil.isBlank(addressBody)) {
                findViewById(R.id.addr_horizontal_rule_id).setVisibility(
                        View.GONE);
                findViewById(
                        R.id.building_detail_address_container_id)
                        .setVisibility(View.GONE);

            } else {
                addressTextView.setText(
                        addressBody
                                .replaceAll("\n\n", "\n"));

                addressTextView.setBackgroundColor(Color.TRANSPARENT);
                // The listener is cleared first and set again only when addressClickable, so the
                // map icon and the tap action appear together or not at all.
                addressTextView.setOnClickListener(null);
                LightingColorFilter lightfilter2 = new LightingColorFilter(Color.parseColor("#939393"), 0xFF000000);

                Drawable map = getResources().getDrawable(R.drawable.img_contact_btn_map);
                map.setColorFilter(lightfilter2);
                if (addressClickable) {
                    addressTextView.setOnClickListener(this);
                    addressTextView.setCompoundDrawablesWithIntrinsicBounds(null, null,
                            map, null);

                }
            }

        } else {
            findViewById(R.id.addr_horizontal_rule_id).setVisibility(
                    View.GONE);
            findViewById(R.id.building_detail_address_container_id)
                    .setVisibility(View.GONE);
        }

        // Set Note
        if (!HttpUtil.isBlank(contact.getNote()) && contact.getNote().length() > 2) {
            TextView noteTextView = (TextView) findViewById(R.id.building_detail_note_id);
            noteTextView.setText(contact.getNote());

        } else {
            findViewById(R.id.building_detail_note_id).setVisibility(
                    View.GONE);
            findViewById(R.id.building_detail_note_sep_id)
                    .setVisibility(View.GONE);
        }

        //Set directions click handler, talkback
        findViewById(R.id.building_detail_directions_id).setOnClickListener(this);
        findViewById(R.id.building_detail_directions_id).setContentDescription(getString(R.string.get_direction_button_content_desc));

        // Set Tablet Modal Click Handlers to Close
        View modalFrame = findViewById(R.id.tablet_modal_frame);
        View modalContent = findViewById(R.id.tablet_modal_content);
        // Taps on the frame close the screen. The content view gets the listener too, but its id
        // has no case in onClick, so taps inside it do nothing.
        if (modalFrame != null && modalContent != null) {
            modalFrame.setOnClickListener(this);
            modalContent.setOnClickListener(this);
        }

    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        
        // Lowers the active count only under the same tablet-modal condition onCreate used to
        // raise it, and only if onCreate got past the null check.
        if (contact != null && DeviceUtils.isTablet(this) && DeviceUtils.isModalIntent(this.getIntent()))
            DeviceUtils.getInstance().decreaseActiveCount();
    }

}
