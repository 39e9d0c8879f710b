/*
 * Builds a tablet admissions screen from configuration XML stored in app preferences. The screen
 * has a header with a logo and texts, up to three collapsible content sections, a team grid filled
 * by a background task, and a request-for-information form. onCreate parses the config, builds
 * each part in turn and sends clicks to this activity. Each form field view is kept in
 * requestViews and tagged with its AdmissionsItem, so a submit click can read the fields back,
 * check required and email fields, build the message text and open an email chooser. The header's
 * right button and a successful submit both call toggleLayout, which shows or hides the request
 * panel beside the main panel.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.tablet;

import static com.net.http.util.HttpUtil.closeQuietly;
import static com.net.http.util.HttpUtil.isBlank;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.text.util.Linkify;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.IntentExtras;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.AbstractScreen;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.AdmissionsTeamDetailScreen;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.ImageLoadTask;
import com.school.model.ConfigNode;
import com.school.model.FeedEntry;
import com.school.app.module.AdmissionsModule;
import com.b.a.recurrence.XmlParser;
import com.b.a.tracking.Tracker;

import java.io.ByteArrayInputStream;
import java.util.regex.Pattern;

public class TabletAdmissionsScreen extends AbstractScreen implements DialogInterface.OnDismissListener,
		View.OnClickListener, AdapterView.OnItemClickListener {
	/**
	 * Cache expiry in days for the team feed.
	 */
	static int expiryDays = 3650;
	GridView grid;
	AdmissionsAdapter adapter;
	LinearLayout teamContainer;
	private ViewHolder requestHolder;
	private ViewHolder teamHolder;
	private ConfigNode teamShare;
	private ConfigNode admissionsConfig;
	private String screenTitle;
	private ConfigNode requestInfo;
	/**
	 * Indexed by the position of each item in the config list; items that are hidden leave a null
	 * entry, which submitRequest skips.
	 */
	private View requestViews[];
	private Pattern mPattern;
	private String emailRegex = "(.+)\\@(.+)\\.(.+)";
    /**
     * Static, so it is shared by all instances; each onCreate replaces it with the current
     * config's children.
     */
    private static ConfigNode[] requestInfoItems = null;
    /**
     * False means the request panel is collapsed; toggleLayout flips it on every call.
     */
    private boolean requestExpanded = false;
    private Button rightButton;

	// count: 1 = text field without label, 5 = labelled text field, 3 = spinner of values
	private View addRequestField(LayoutInflater layoutInflater, LinearLayout parent, AdmissionsItem item, String title, String message, int count) {
		// Inflates one form row, shows the widget that matches count, tags the row with item and
		// inserts it into the form container.
		View view = layoutInflater.inflate(R.layout.widget_admissions_request, null);
		TextView textView = (TextView) view.findViewById(R.id.admissions_request_text);
		textView.setText(isBlank(title) ? "" : title);
		// Only the unlabelled text field (count 1) hides its label; the labelled field and the
		// spinner show the title.
		textView.setVisibility(1 == count ? View.GONE : View.VISIBLE);
		switch (count) {
			case 1:
			case 5:
				EditText editText = (EditText) view.findViewById(R.id.admissions_request_edittext);
				editText.setVisibility(View.VISIBLE);
				// The hint is kept as the item's description so submitRequest can tell which field
				// expects an email address.
				item.description = message;
				editText.setHint(message);
				if ("email".equalsIgnoreCase(message)) {
					editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
				} else if ("phone".equalsIgnoreCase(message)) {
					editText.setInputType(InputType.TYPE_CLASS_PHONE);
				}
				break;
			case 3:
				// Spinner options are separated by semicolons, so "Fall;Spring" gives two entries;
				// a null message gives an empty spinner.
				item.labels = null == message ? new String[] {} : message.split(";");
				Spinner spinner = (Spinner) view.findViewById(R.id.admissions_request_spinner);
				spinner.setVisibility(View.VISIBLE);
				ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.holo_simple_spinner_item, item.labels);
				adapter.setDropDownViewResource(R.layout.widget_spinner_text);
				spinner.setAdapter(adapter);
				break;
			default:
				break;
		}
		if (null != view) {
			view.setTag(item);
			// The index is childCount - 1, so the container's current last child stays last; on an
			// empty container the index is -1, which appends.
			parent.addView(view, parent.getChildCount() - 1);
		}
		return view;
	}

	/**
	 * The given row view becomes the holder's rowView and the content view with the given id is
	 * made visible; the title row is tagged with its text and stays hidden until the caller
	 * decides to show it.
	 */
	private ViewHolder createExpander(String expanderTitle, View parentView, int id, LayoutInflater layoutInflater, LinearLayout parentContainer) {
		ViewHolder holder = new ViewHolder();
		holder.rowView = parentView;
		holder.checkView = holder.rowView.findViewById(R.id.list_expander_title_id);
		holder.checkView.setBackgroundColor(Color.WHITE);
		TextView t = (TextView) holder.checkView.findViewById(R.id.list_expander_title_text_id);
		holder.rowView.findViewById(id).setVisibility(View.VISIBLE);
		t.setTextColor(Color.BLACK);
		t.setText(expanderTitle);
		t.setOnClickListener(this);
		t.setTag(R.id.list_parent_container_id, holder);
		holder.checkView.setTag(expanderTitle);
		holder.checkView.setVisibility(View.GONE);
		return holder;
	}

	/**
	 * Same as createExpander, but it uses the team title ids and does not change any content
	 * view's visibility.
	 */
	private ViewHolder createTeamExpander(String expanderTitle, View parentView, LayoutInflater layoutInflater, LinearLayout parentContainer) {
		ViewHolder holder = new ViewHolder();
		holder.rowView = parentView;
		holder.checkView = holder.rowView.findViewById(R.id.list_team_expander_title_id);
		holder.checkView.setBackgroundColor(Color.WHITE);
		TextView t = (TextView) holder.checkView.findViewById(R.id.list_team_expander_title_text_id);
		t.setTextColor(Color.BLACK);
		t.setText(expanderTitle);
		t.setOnClickListener(this);
		t.setTag(R.id.list_parent_container_id, holder);
		holder.checkView.setTag(expanderTitle);
		holder.checkView.setVisibility(View.GONE);
		return holder;
	}

	/**
	 * Text fields (count 1 or 5) return their typed text and spinners (count 3) return the
	 * selected label; any other count returns "".
	 */
	private String readFieldValue(AdmissionsItem item, View view) {
		String s = "";
		switch (item.count) {
			case 1:
			case 5:
				EditText edit = (EditText) view.findViewById(R.id.admissions_request_edittext);
				s = edit.getText().toString();
				break;
			case 3:
				Spinner spinner = (Spinner) view.findViewById(R.id.admissions_request_spinner);
				int index = spinner.getSelectedItemPosition();
				s = item.labels[index];
				break;
			default:
				break;
		}
		return s;
	}

	/**
	 * The logo is loaded in the background only when its URL is non-blank. The banner title falls
	 * back from "mainTitle" to "maintitle" only when the first is null, so a blank "mainTitle"
	 * hides the banner.
	 */
	private void populateHeader(ConfigNode config, ImageView imageView, TextView subTitle, TextView bannerSubTitle) {
		String url = config.getValue("logo");
		if (!isBlank(url)) {
			// remote url for image
			new ImageLoadTask(this, url, imageView, false, false).load();
		}
		url = config.getValue("mainTitle");
		url = (null == url) ? config.getValue("maintitle") : url;
		if (isBlank(url)) {
			bannerSubTitle.setVisibility(View.GONE);
		} else {
			bannerSubTitle.setVisibility(View.VISIBLE);
			bannerSubTitle.setText(url);
		}
		String aboutText = config.getValue("aboutText");
		subTitle.setText(null == aboutText ? "" : aboutText);
		// Turns web addresses, emails, phone numbers and map addresses in the about text into
		// tappable links.
		Linkify.addLinks(subTitle, Linkify.ALL);
	}

	/**
	 * Reads three fixed child nodes in order and adds an expander for each one that exists and has
	 * non-blank "sectioncontent"; the others are skipped.
	 */
	private void addSections(ConfigNode config, LinearLayout parentContainer, LayoutInflater layoutInflater) {
		ConfigNode sections[] = { config.getChild("sectionOneAdmissionContent"), config.getChild("sectionTwoAdmissionContent"), config.getChild("sectionThreeAdmissionContent") };
		ViewHolder holder;
		int i, count;
		for (i = 0, count = sections.length; i < count; ++i) {
			if (null != sections[i]) {
				if (!isBlank(sections[i].getValue("sectioncontent"))) {
					holder = createExpander(sections[i].getValue("title"), layoutInflater.inflate(R.layout.widget_text, null), R.id.text_id, layoutInflater, parentContainer);
					TextView t = (TextView) holder.rowView.findViewById(R.id.text_id);
					t.setText(sections[i].getValue("sectioncontent"));
					holder.checkView.setVisibility(View.VISIBLE);
					parentContainer.addView(holder.rowView);
				}
			}
		}
	}

	/**
	 * Builds one row per visible config item, then shows the header button and the submit button
	 * and adds the form only when at least one item is visible.
	 */
	private void setupRequestForm(String title, LayoutInflater layoutInflater, LinearLayout parentContainer, ViewHolder holder, ConfigNode[] items) {
		if (items != null && items.length > 0) {
			int i, count, visibleItems = 0;
			LinearLayout parent = (LinearLayout) holder.rowView.findViewById(R.id.admissions_parent_container_id);
			requestViews = new View[items.length];
			for (i = 0, count = items.length; i < count; ++i) {
				ConfigNode item = items[i];
				String temp = item.getValue("visible");
				// A blank "visible" shows the item; otherwise it is shown only when the value
				// starts with a lowercase "t", so "true" shows it while "false" or "True" hides
				// it.
				boolean visible = isBlank(temp) || temp.startsWith("t");
				if (visible) {
					++visibleItems;
					AdmissionsItem ai = new AdmissionsItem(this);
					ai.title = item.getValue("title");
					temp = item.getValue("require");
					// expanded marks the field as required; it is set only when "require" starts
					// with "t".
					ai.expanded = !isBlank(temp) && temp.startsWith("t");
					temp = item.getValue("populated");
					// The field kind is derived here. With "populated" blank, a titled item gets 5
					// (labelled text) and an untitled one gets 1. With "populated" set to "true",
					// the item gets 3 (spinner), but it falls back to 5 below when "value" is
					// blank.
					boolean populated = isBlank(temp) || temp.startsWith("f");
					ai.count = (!isBlank(ai.title) && populated) ? 5 : populated ? 1 : 3;
					if (3 == ai.count) {
						temp = item.getValue("value");
						if (isBlank(temp)) {
							ai.count = 5;
						}
					}
					// Spinners take their options from "value" and text fields take their hint
					// from "hint".
					String hint = 3 == ai.count ? item.getValue("value") : item.getValue("hint");
					requestViews[i] = addRequestField(layoutInflater, parent, ai, ai.title, hint, ai.count);
				}
			}
			if (visibleItems > 0) {
				rightButton = (Button) this.findViewById(R.id.header_button_right_id);
				rightButton.setContentDescription(this.getString(R.string.request_more_info_button_string));
				rightButton.setText(title);
				rightButton.setVisibility(View.VISIBLE);
				rightButton.setOnClickListener(this);
				// Only the width of the button's existing layout params is changed, so it wraps
				// the title text.
				LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) rightButton.getLayoutParams();
				p.width = LinearLayout.LayoutParams.WRAP_CONTENT;
				View view = parent.findViewById(R.id.button_id);
				view.setOnClickListener(this);
				view.setVisibility(View.VISIBLE);
				view.setContentDescription(this.getString(R.string.submit_request_button_string));
				holder.checkView.setVisibility(View.VISIBLE);
				parentContainer.addView(holder.rowView);
			}
		}
	}

	/**
	 * ACTION_SENDTO with a mailto URI goes to email apps; the subject is attached only when it is
	 * non-blank, and the keyboard is hidden after the chooser starts.
	 */
	private void sendEmail(String recipient, String subject, String requestText) {
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + recipient));
		intent.putExtra(Intent.EXTRA_TEXT, requestText);
		if (!isBlank(subject)) {
			intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		}
		startActivity(Intent.createChooser(intent, getString(R.string.send_email)));
		this.hideKeyboard();
	}

	/**
	 * Walks the form rows in order and appends "\nTitle : value" for each titled field and "value
	 * " for each untitled one. For example, Name "Ann" followed by an untitled "hi" gives "\nName
	 * : Ann" + "hi ".
	 */
	private void submitRequest(View[] views, String recipient, String subject) {
		int i, count;
		String r = "";
		for (i = 0, count = views.length; i < count; ++i) {
			View view = views[i];
			if (null != view) {
				AdmissionsItem item = (AdmissionsItem) view.getTag();
				String message = readFieldValue(item, view);
				// Only required fields are checked. An empty value fails, and a field whose hint
				// is "email" must also match mPattern; the first failure shows a toast and stops
				// the loop.
				if (item.expanded) {
					if (isBlank(message)) {
						Toast.makeText(this, this.getString(R.string.required_field_msg), Toast.LENGTH_SHORT).show();
						r = null;
						break;
					} else if (!isBlank(item.description) && item.description.equalsIgnoreCase("email") && !mPattern.matcher(message).matches()) {
						Toast.makeText(this, this.getString(R.string.valid_email_msg), Toast.LENGTH_SHORT).show();
						r = null;
						break;
					}
				}
				r += isBlank(item.title) ? "" : "\n" + item.title + " : ";
				r += (isBlank(message)) ? "" : message + (isBlank(item.title) ? " " : "");
			}
		}
		// Sends only when the composed text is non-blank. A send also records the tracking event,
		// uses "Request More Information" when no subject is set, and collapses the request panel.
		if (!isBlank(r)) {
			Tracker.getInstance().track(Tracker.ADMISSIONS_REQUEST_MORE_INFO);
			sendEmail(isBlank(recipient) ? "" : recipient, isBlank(subject) ? "Request More Information" : subject, r);
			toggleLayout();
		}

	}

	/**
	 * Same setup as createExpander; onCreate uses it for the request form, whose field container
	 * id is passed in and made visible.
	 */
	private ViewHolder createSimpleExpander(String expanderTitle, View parentView, int id, LayoutInflater layoutInflater, LinearLayout parentContainer) {
		ViewHolder holder = new ViewHolder();
		holder.rowView = parentView;
		holder.checkView = holder.rowView.findViewById(R.id.list_expander_title_id);
		holder.checkView.setBackgroundColor(Color.WHITE);
		TextView t = (TextView) holder.checkView.findViewById(R.id.list_expander_title_text_id);
		t.setTextColor(Color.BLACK);
		holder.rowView.findViewById(id).setVisibility(View.VISIBLE);
		t.setText(expanderTitle);
		t.setOnClickListener(this);
		t.setTag(R.id.list_parent_container_id, holder);
		holder.checkView.setTag(expanderTitle);
		holder.checkView.setVisibility(View.GONE);
		return holder;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// setContentView has to run before the findViewById calls below, and mPattern is compiled
		// here before any submit can use it.
		super.onCreate(savedInstanceState);
		title = Tracker.ADMISSIONS;
		this.setContentView(R.layout.screen_admissions);

        mPattern = Pattern.compile(emailRegex);

		screenTitle = getIntent().getStringExtra(IntentExtras.bannerTitle);
		screenTitle = null == screenTitle ? "Admissions" : screenTitle;
		this.setHeader(screenTitle, this);
        requestExpanded = false;
		LayoutInflater layoutInflater = this.getLayoutInflater();
		LinearLayout container = (LinearLayout) this.findViewById(R.id.admissions_container_id);
		LinearLayout requestContainer = (LinearLayout) this.findViewById(R.id.admissions_request_container_id);
		teamContainer = (LinearLayout) this.findViewById(R.id.admissions_team_container_id);
		grid = (GridView) this.findViewById(R.id.admissions_grid_id);
		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();

		display.getSize(size);
				
		// The grid has two columns, each half the display width.
		grid.setColumnWidth(size.x / 2);
		grid.setNumColumns(2);

		grid.setOnItemClickListener(this);

		// The whole screen is driven by the admissions part of the config XML stored under the
		// config preference.
		ConfigNode config = parseConfig(AppState.getPreference(IntentExtras.configPref));
		admissionsConfig = new AdmissionsModule(config).getConfig();
        requestInfoItems = admissionsConfig.getChildren("RequestInfoItems");
		populateHeader(admissionsConfig, (ImageView) this.findViewById(R.id.admissions_image), (TextView) this.findViewById(R.id.admissions_detail_id),
				(TextView) this.findViewById(R.id.admissions_title));

		teamShare = admissionsConfig.getChild("teamShareUrl");
		// The team section is built only when teamShareUrl has a non-blank value, which reaches
		// the load task through teamHolder.label.
		if ((null != teamShare)) {
			if (!isBlank(teamShare.getValue("value"))) {
				String s = isBlank(teamShare.getValue("title")) ? "Admissions" : teamShare.getValue("title");
				teamHolder = createTeamExpander(s, teamContainer, layoutInflater, container);
				teamHolder.label = teamShare.getValue("value");
				AdmissionsTeamLoadTask task = new AdmissionsTeamLoadTask(this, teamHolder, R.drawable.avatar, false, false);
				task.execute();
			}
		}
		
		requestInfo = admissionsConfig.getChild("RequestInfo");
		String requestTitle = ((null == requestInfo) || (isBlank(requestInfo.getValue("title"))) ? "Request More Information" : requestInfo.getValue("title"));
		requestHolder = createSimpleExpander(requestTitle, layoutInflater.inflate(R.layout.widget_admissions, null), R.id.admissions_parent_container_id,
				layoutInflater, requestContainer);
        // Without a RequestInfo node no form is built and requestViews stays null, so a submit
        // click does nothing.
        if (null != requestInfo) {
            setupRequestForm(isBlank(requestInfo.getValue("title")) ? "Request More Information" : requestInfo.getValue("title"), layoutInflater, requestContainer, requestHolder, requestInfoItems);
    	}
		addSections(admissionsConfig, container, layoutInflater);
		// Scrolls back to the top after all the sections have been added.
		ScrollView scrollview = ((ScrollView) findViewById(R.id.mainScrollPanel));
	    scrollview.smoothScrollTo(0, 0);
	    scrollview.setOnClickListener(null);
	}

    /**
     * Returns null for blank input; otherwise it parses the string's bytes in the platform's
     * default charset, and the stream is closed in finally even if parsing throws.
     */
    public static ConfigNode parseConfig(String result) {
        ConfigNode config = null;
        if (!isBlank(result)) {
            ByteArrayInputStream in = null;
            try {
                in = new ByteArrayInputStream(result.getBytes());
                config = new XmlParser().parseXml(in);
            } finally {
                closeQuietly(in);
            }
        }
        return config;
    }

	@Override
	public void onDismiss(DialogInterface dialog) {
		// Finishes the screen when a dialog is dismissed, except in the sidebar layout.
		if (!isSidebarLayout())
			this.finish();
	}

	// switches between showing the request panel beside the main panel and hiding it
	void toggleLayout() {
        LinearLayout panel = (LinearLayout) findViewById(R.id.section_request_id);
        LinearLayout panel1 = (LinearLayout) findViewById(R.id.section_main_id);
        LinearLayout.LayoutParams p = null;
        LinearLayout.LayoutParams p1 = null;
        // Both panels have zero width, so their weights split the row: 0.3 and 0.7 give the
        // request panel 30% and the main panel 70%, while 0 and 1 give all the width to the main
        // panel.
        if (!requestExpanded) {
        	p = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.FILL_PARENT, .3f);
        	p1 = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.FILL_PARENT, .7f);
        	requestExpanded = true;
        } else {
			p = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.FILL_PARENT, 0f);
			p1 = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.FILL_PARENT, 1f);
			requestExpanded = false;
		}
		panel.setLayoutParams(p);
		panel1.setLayoutParams(p1);
	}

	@Override
	public void onClick(View view) {
		// The left header button closes the screen, the right one shows or hides the request
		// panel, and the form's submit button sends using the email and subject from RequestInfo.
		switch (view.getId()) {
			case R.id.header_button_left_id:
				this.finish();
				break;
			case R.id.header_button_right_id:
				toggleLayout();
				break;
			case R.id.button_id:
				if (null != requestViews) {
					String email = null == requestInfo ? null : requestInfo.getValue("email");
					String subject = null == requestInfo ? null : requestInfo.getValue("subject");
					submitRequest(requestViews, email, subject);
				}
				break;
		}
	}

	@Override
	public void onItemClick(AdapterView adapter, View view, int position, long rowId) {
		// Switches on the clicked view's id rather than its position; only team rows, whose tag is
		// their FeedEntry, are handled. The entry is handed over through AppState.selectedEntry,
		// and the flags reuse an existing detail screen at the top of the stack.
		switch (view.getId()) {
			case R.id.news_container_id:
				Tracker.getInstance().track(Tracker.ADMISSIONS_TEAM);
				FeedEntry entry = (FeedEntry) view.getTag();
				AppState.selectedEntry = entry;
				Intent intent = new Intent(this, AdmissionsTeamDetailScreen.class);

				 intent.putExtra(IntentExtras.bannerButtonLabel, screenTitle);

				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

				startActivity(intent);
				break;
		}
	}
}
