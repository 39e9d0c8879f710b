/*
 * Builds an admissions page from cached XML configuration. onCreate parses the config, takes the
 * admissions node from AdmissionsModule and fills the header. It then adds to one container an
 * optional team list expander, a request-information expander and up to three text sections, in
 * that order. Each expander is a ClassRowHolder whose title view is tagged with the holder, so
 * onClick can find and toggle its content. The request form rows carry AdmissionsEntry settings as
 * tags; the submit button reads them back, validates them and opens an email chooser. Tapping a
 * team member stores it in AppState.selectedEntry and opens AdmissionsTeamDetailScreen.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import static com.net.http.util.HttpUtil.closeQuietly;
import static com.net.http.util.HttpUtil.isBlank;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.text.util.Linkify;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.school.app.module.AdmissionsModule;
import com.b.a.recurrence.XmlParser;
import com.b.a.tracking.Tracker;
import com.school.model.ConfigNode;
import com.school.model.FeedEntry;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.IntentExtras;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.ThemeColors;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;
import com.renrilor.northeastern.illinois.university.m.campuslife.widgets.NoScrollListView;

import java.io.ByteArrayInputStream;
import java.util.regex.Pattern;

public class AdmissionsScreen 
//===========================================
 	extends AbstractScreen
   	
 	implements DialogInterface.OnDismissListener
 	         , View.OnClickListener
    //----------------------
{
	/**
	 * Ten years expressed in days: 10 * 365 = 3650.
	 */
	static int	  cacheExpiryDays   = 10 * 365
				;

	/**
	 * RequestInfoItems titles and hints for 
	 * Request More Information fields
	 */
	private static ConfigNode[] 
				  requestInfoItems
				;
	/**
	 * Static, and set in onCreate before any expander is built, because createExpander and the
	 * expand/collapse handler tint with it.
	 */
	private static int themeColor;
	
	//
	//-------------------------------------
	//  Data and Supporting Objects
	//-------------------------------------
	//
    /**
     * Supporting regular expression patterns
     */
    private String emailRegex  = "(.+)\\@(.+)\\.(.+)"
				 , screenTitle
    			 ;
    private Pattern emailPattern
				;
	/**
	 * Expandable sections of the admissions screen.
	 */
    private ClassRowHolder 
    			  teamShareExpander
				, requestExpander
    			;
    /**
     * admissionsInfo is the version node of the parsed config; teamShareInfo and requestInfo are
     * its teamShareUrl and RequestInfo children and may be null.
     */
    private ConfigNode 
    			  admissionsInfo
    			, teamShareInfo
    			, requestInfo   // drives Request More Information fields
    			;
	/**
	 * One slot per RequestInfoItems entry, indexed like the config. Items hidden by their visible
	 * flag leave a null slot, which submitRequest skips.
	 */
	private View[] 
				  requestViews    // request more information form fields
				;

	/**
	 * Inflates one request row, configures it by type and inserts it just before the parent's last
	 * child, which holds the submit button. Type 1 hides the label and shows a text box, 5 shows
	 * both, and 3 shows a spinner. The text argument is the hint for 1 and 5, and the
	 * semicolon-separated option list for 3. The entry is stored as the row's tag so
	 * readFieldValue and submitRequest can read its settings back.
	 */
	private View addRequestField(LayoutInflater inflater
			                   , LinearLayout   parent
			                   , AdmissionsEntry admissionEntry 
			                   , String label
			                   , String text
			                   , int    type
			                   )
	//-----------------------------------------------
	{
		View view = inflater.inflate(R.layout.widget_admissions_request
                                   , null);

	   	TextView labelView = (TextView)view.findViewById(
	   										R.id.admissions_request_text);
	   	labelView.setVisibility(type == 1
		   	   					? View.GONE
		   	   					: View.VISIBLE
		   	   					);

		labelView.setText(isBlank(label)
						  ? ""
		   				  : label
		   				  );
   		EditText editText 	 		 = null;
   		
		// Case 5 has no body and falls into case 1, so labelled and unlabelled text fields are set
		// up alike; only the label visibility set above differs.
		switch(type)
		{
			//--------------------------------
			//   Labelled text field
			//--------------------------------
			case(5) :
			//--------------------------------
			//   Text/Other
			//--------------------------------
			case(1) :
			{
				// The hint is kept in entry.value; submitRequest compares it to "email" to decide
				// whether to check the address format.
				admissionEntry.value = text;
			   	editText = (EditText)view.findViewById(
	   										R.id.admissions_request_edittext);
			   	editText.setVisibility(View.VISIBLE);
			   	editText.setHint(text);
				// A hint of "email" or "phone", in any case, also picks the keyboard type; other
				// hints keep the layout's default input type.
				if ("email".equalsIgnoreCase(text))
			   	{
			   		editText.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
					 					| InputType.TYPE_CLASS_TEXT);
			   	}
			   	else if ("phone".equalsIgnoreCase(text))
			   	{
			   		editText.setInputType(InputType.TYPE_CLASS_PHONE);
			   	}
			}
			break;
			//--------------------------------
			//   Select (value should = options)
			//--------------------------------
			case(3) :
			{
				// For example "Fall;Spring" gives two options, and a null list gives none.
				admissionEntry.options  = text == null
										? new String[0]
										: text.split(";")
										;
			   	Spinner spinner = (Spinner)view.findViewById(
		   										R.id.admissions_request_spinner);
			   	spinner.setVisibility(View.VISIBLE);
			   	ArrayAdapter<String> adapter = new ArrayAdapter<String>(this
						, R.layout.holo_simple_spinner_item
						, admissionEntry.options);
				   adapter.setDropDownViewResource(R.layout.widget_spinner_text);
				   
				spinner.setAdapter(adapter);
				// The prompt is the select string resource, a space, then the field label.
				spinner.setPrompt( getString(R.string.select) + " " + admissionEntry.label);
			}
			break;
		}
		
		view.setTag(admissionEntry);
		
		// add view prior to button
		parent.addView(view
                     , parent.getChildCount() - 1);

		return view;
	}
	
	/**
	 * Wraps an inflated layout in a ClassRowHolder and sets up its title bar in the opened state,
	 * with the detail view named by textId shown and the theme tint applied. The title view is
	 * tagged with the holder under list_parent_container_id, which onClick uses to find the
	 * content to toggle. The title row starts hidden; callers show it and add itemView to the page
	 * once there is content.
	 */
	private ClassRowHolder createExpander(String title
					   					, View parent
					   					, int textId
					   					, LayoutInflater inflater
					   					, LinearLayout listContainer
					   					)
   	//-----------------------------------
	{
		ClassRowHolder listExpander = new ClassRowHolder();
		listExpander.itemView  = parent;
		listExpander.radioView = parent.findViewById(
										R.id.list_expander_title_id);
		TextView expanderTitle = (TextView) listExpander.radioView
									.findViewById(R.id.list_expander_title_text_id);
		expanderTitle.setBackgroundResource(R.drawable.expander_opened);
		parent.findViewById(textId).setVisibility(View.VISIBLE); // reveal the detail
		// The tint must follow setBackgroundResource, since it applies to the drawable just set.
		expanderTitle.getBackground()
					 .setColorFilter(themeColor, PorterDuff.Mode.MULTIPLY);
		expanderTitle.setTextColor(themeColor);
		expanderTitle.setText(title);
		expanderTitle.setOnClickListener(this);
		expanderTitle.setTag(R.id.list_parent_container_id
					        , listExpander
					        );
		
        listExpander.radioView.setTag(title);
		listExpander.radioView.setVisibility(View.GONE); // shown once content is added
		
		return listExpander;
	}
	
	/**
	 * Reads the user's answer from a row built by addRequestField, choosing the widget by
	 * entry.position. Positions 5 and 1 give the EditText text, and 3 gives the selected spinner
	 * option. Any other position gives an empty string.
	 */
	private String readFieldValue(AdmissionsEntry admissionEntry
			                    , View view
			                    )
	//-------------------------------------------------------------
	{
		String value = "";

   		EditText editText;
   		
		// Case 5 falls into case 1, which reads the same EditText again, so both give the typed
		// text.
		switch(admissionEntry.position)
		{
			//--------------------------------
			//   Labelled text field
			//--------------------------------
			case(5) :
			{
			   	editText = (EditText)view.findViewById(
	   										R.id.admissions_request_edittext);
				value = editText.getText().toString();
			}
			//--------------------------------
			//   Text/Other
			//--------------------------------
			case(1) :
			{
			   	editText = (EditText)view.findViewById(
	   										R.id.admissions_request_edittext);
				value = editText.getText().toString();
			}
			break;
			//--------------------------------
			//   Select (value should = options)
			//--------------------------------
			case(3) :
			{
			   	Spinner spinner = (Spinner)view.findViewById(
		   										R.id.admissions_request_spinner);
			   int spinnerPosition = spinner.getSelectedItemPosition();
			   
			   // The spinner position indexes the options array that was also handed to the
			   // spinner's adapter.
			   value = admissionEntry.options[spinnerPosition];
			}
			break;
		}

		return value;
	}


	//
	//--------------------------------
	//   Request form support
	//--------------------------------
	//
    private void addRequestFields(LayoutInflater inflater
		                        , LinearLayout   parent
		                        , ClassRowHolder requestExpander
		                        , ConfigNode[]   requestInfoItems
		                        )
	//----------------------------------------------------------
	{
		// Only when request items are configured
		if (requestInfoItems != null
		&&	requestInfoItems.length > 0
		   )
		{
			// Fields go into the request expander's own container, not the page parent. The page
			// parent only receives the expander itself, and only when at least one item is shown.
			LinearLayout layout = (LinearLayout)requestExpander.itemView
													 .findViewById(
													   R.id.admissions_parent_container_id);
			requestViews = new View[requestInfoItems.length];
			
			// For button visibility if no valid entries
			int displayedItems = 0;
			// Load items
			for (int i = 0; i < requestInfoItems.length; i++)
			{
				ConfigNode item = requestInfoItems[i];
				String  visible = item.getString("visible");
				// An item is shown when its visible value is blank or starts with "t", as in
				// "true"; a value such as "false" hides it.
				if (isBlank(visible)
				|| 	visible.startsWith("t")
				   )
				{
					displayedItems++;
					
					AdmissionsEntry entry; 
					String label;
					entry = new AdmissionsEntry(this);
					label = item.getString("title");
					entry.label = (label);
					
					String  require = item.getString("require");
					boolean notHint = true;
					
					// A require value starting with "t" marks the field as required for
					// submitRequest.
					entry.selected = !isBlank(require) 
								  && require.startsWith("t")
								   ;
					require = item.getString("populated");
					// A populated value that is blank or starts with "f" means a free-text field;
					// any other value means the item's value holds options.
					notHint = isBlank(require) 
							|| 	require.startsWith("f") 
							   ;
	
					// Trace: populated "true" gives 3, a spinner. Populated "false" with title
					// "Name" gives 5, and with a blank title gives 1.
					entry.position = notHint
								   ? isBlank(entry.label)
								     ? 1 // text field without label
									 : 5 // labelled text field
								   : 3 // options
								   ;
					
					
					if (3 == entry.position
					&& isBlank(item.getString("value"))
					   )
					{
						entry.position = 5;  // no options: fall back to a text field
					}
					
					
					// Spinner rows receive the value option list; text rows receive the hint.
					requestViews[i] = addRequestField(inflater
	                		                        , layout
	                		                        , entry
	                		                        , entry.label
	                		                        , entry.position == 3
	                		                        ? item.getString("value") // options
	                		                        : item.getString("hint")  // hint
			                                        , entry.position);
				}
			}

			// The submit button and the expander title appear only when some field is shown;
			// otherwise the expander is never added to the page.
			if (displayedItems>0)
			{
				// Set Submit Request button label, action
				layout.findViewById(
					   R.id.button_id).setContentDescription(
							   getString(R.string.submit_request_button_string));
				layout.findViewById(
					   R.id.button_id).setOnClickListener(this);
				layout.findViewById(
						   R.id.button_id).setVisibility(View.VISIBLE);
				//
				requestExpander.radioView.setVisibility(View.VISIBLE);
				parent.addView(requestExpander.itemView); 

			}
		}
	}
	
    /**
     * Fills the header from admissionsInfo. It starts an image load for a non-blank logo URL,
     * shows the title only when it is non-blank, and sets the about text with links detected.
     */
    private void bindHeader(ConfigNode admissionsInfo, ImageView logoImg, TextView description, TextView title)
	//-----------------------------------------------------------------------------------
	{
		String imgUrl = admissionsInfo.getString("logo");
		if (!isBlank(imgUrl) 
		   )
		{
			// If url - load/cache image
			new ImageLoadTask(this
					        , imgUrl
			                , logoImg
			                , false 
			                , false
			                ).load();
		}
		
		String mainTitle = admissionsInfo.getString("mainTitle");
		// The lower-case key is tried only when mainTitle is absent; a present but blank value is
		// not replaced and hides the title.
		if (mainTitle == null)
		{
			mainTitle = admissionsInfo.getString("maintitle");
		}
		if (isBlank(mainTitle))
		{
			title.setVisibility(View.GONE);
		}
		else
		{
			title.setVisibility(View.VISIBLE);
			title.setText(mainTitle);
		}
		

		mainTitle = admissionsInfo.getString("aboutText");
		description.setText(mainTitle == null ? "" : mainTitle);
		
		// The mask passed to Linkify selects which kinds of links become tappable in the about
		// text.
		Linkify.addLinks(description, 0x0F);
	}
	
    /**
     * Adds up to three text expanders, from the sectionOne, sectionTwo and sectionThree
     * AdmissionContent children, in that order. A section is skipped when its child is missing or
     * its sectioncontent is blank.
     */
    private void addSections(ConfigNode admissionsInfo
		                   , LinearLayout parent
		                   , LayoutInflater inflater)
	//-------------------------------------
	{
		final String ADMISSION_SECTION = "AdmissionContent";

		ConfigNode[] items =
		{
		  admissionsInfo.getChild("sectionOne" + ADMISSION_SECTION)
		, admissionsInfo.getChild("sectionTwo" + ADMISSION_SECTION)
		, admissionsInfo.getChild("sectionThree" + ADMISSION_SECTION)
		};
		
		for (int i = 0; i < items.length; i++)
		{
			if (items[i]       != null
			&&	!isBlank(items[i].getString("sectioncontent"))
			   )
			{ 
				ClassRowHolder textSection = createExpander(items[i].getString("title")
		                                                  , inflater.inflate(R.layout.widget_text
		                                                		           , null)
		                                                  , R.id.text_id
		                                                  , inflater
		                                                  , parent);
	
				TextView textContent = (TextView)textSection.itemView.findViewById(
							   											  R.id.text_id);
				
				// Populate section text
				String text = items[i].getString("sectioncontent");
				textContent.setText(text);
	
				textSection.radioView.setVisibility(View.VISIBLE); 
				parent.addView(textSection.itemView);
			}
		}
	}
	
    /**
     * Opens a chooser for apps handling a mailto address, with the body as extra text and the
     * subject only when non-blank; the keyboard is hidden afterward.
     */
    private void sendEmail(String to
    		             , String subject
    		             , String body
    		             )
    //----------------------------------------	
	{
		Intent intent = 
			   new Intent(Intent.ACTION_SENDTO
					     , Uri.parse("mailto:" + to)
					     );
        // message content
		intent.putExtra(Intent.EXTRA_TEXT
				      , body
				      );

		// message subject
		if (!isBlank(subject))
		{
			intent.putExtra(Intent.EXTRA_SUBJECT
					      , subject);
		}
		// chooser
		startActivity(Intent.createChooser(intent
                                         , getString(R.string.send_email)));
		
		// Hide keyboard
		hideKeyboard();
	}
 
    /**
     * Validates the rows in config order and builds the email body. The first required field that
     * is blank, or that has an "email" hint and fails emailPattern, shows a toast and stops.
     * Otherwise each row adds "\nlabel : " when it has a label, then its value, plus a space when
     * the label is blank. Example: a Name row with "Ann" and an unlabelled "hi" give "\nName :
     * Annhi ".
     */
    private void submitRequest(View[] fields
    		                 , String to
    		                 , String optSubject
    		                 )
    //---------------------------------------------
	{
		String message = "";

		for (int i = 0; i < fields.length; i ++)
		{
			if (fields[i] != null)
			{
				AdmissionsEntry entry = (AdmissionsEntry)fields[i].getTag();
				String value = readFieldValue(entry , fields[i]);
				if (entry.selected)
				{
					if (isBlank(value))
					{
						Toast.makeText(this
								     , getString(R.string.required_field_msg)
								     , Toast.LENGTH_SHORT).show();
						// null marks the form as rejected for the check after the loop; the loop
						// ends at the first failing field, so only one toast shows.
						message = null;
						break;
					}
					// simple format check for email fields
					if (!isBlank(entry.value)
					&&	entry.value.equalsIgnoreCase("email")
					&&	!emailPattern.matcher(value).matches()
					   )
					{
						Toast.makeText(this
								     , getString(R.string.valid_email_msg)
								     , Toast.LENGTH_SHORT).show();
						message = null;
						break;
					}
				}
				message += isBlank(entry.label) ? "" : "\n" 
						+  entry.label 
						+ " : " 
						;
				message += isBlank(value) ? "" : value 
								+  (isBlank(entry.label) ? " " : "")
								   ;
			}
		}

		// A form where every row is empty and unlabelled leaves message blank, so nothing is
		// tracked or sent.
		if (!isBlank(message))
		{
			Tracker.getInstance().track(
					Tracker.ADMISSIONS_REQUEST_MORE_INFO); 
		    
			// A blank recipient becomes an empty mailto address, and a blank subject becomes
			// "Request More Information".
			sendEmail(isBlank(to) ? "" : to
					, isBlank(optSubject) ? "Request More Information" : optSubject
							, message);
		}	
	}

    
	//
	//--------------------------------
	//   Config parsing
	//--------------------------------
	//
    public static ConfigNode parseDate(String configXml)
    //---------------------------------------------------------
	{   	
		// Parses an XML string into a ConfigNode tree with XmlParser. Blank input returns null
		// without parsing, and the stream is closed whether or not parsing throws.
		ConfigNode config = null;
		if (!isBlank(configXml))
		{
			ByteArrayInputStream inputStream = null;
			
			try
			{
				// getBytes() with no argument encodes with the platform default charset.
				inputStream = 
						new ByteArrayInputStream(configXml.getBytes());
		
				
				config = (new XmlParser()).parseXml(inputStream);
			}
			finally
			{
		    	closeQuietly(inputStream);
			}
		}

		return config;
    }

	
	//
	//--------------------------------
	//   Activity overrides
	//--------------------------------
	//
    @Override
	public void onClick(View v) 
	//--------------------------
	{
		// Dispatches clicks by view id: back navigation finishes, expander titles toggle their
		// content, the submit button sends the form, and team rows open the detail screen.
		switch (v.getId()) 
		{
			//--------------------------------
			//   List navigation
			//--------------------------------
			case(R.id.action_header_navigation_id) :
			case(R.id.header_button_left_id) :
			{
				finish();
				break;
			}
			//--------------------------------
			//   Expand/contract
			//--------------------------------
			case(R.id.list_expander_title_text_id)	:
			{
				ClassRowHolder viewHolder = (ClassRowHolder)v.getTag(R.id.list_parent_container_id);
				// The content view is looked up by the three ids used by createExpander's callers:
				// the team list, then a text section, then the request form container.
				View parent  = viewHolder.itemView.findViewById(
												 android.R.id.list);
				if (parent == null)
					parent = viewHolder.itemView.findViewById(
												 		   R.id.text_id);
				if (parent == null)
				{
					parent  	   = viewHolder.itemView.findViewById(
													R.id.admissions_parent_container_id);
				}
				
				// Visible content collapses with the closed arrow; hidden content expands with the
				// opened arrow. The tint is reapplied each time because the background drawable is
				// replaced.
				if (parent.getVisibility() == View.VISIBLE)
				{
					v.setBackgroundResource(R.drawable.expander_closed);
					v.getBackground()
					 .setColorFilter(themeColor, PorterDuff.Mode.MULTIPLY);
					parent.setVisibility(View.GONE);
				}
				else
				{
					v.setBackgroundResource(R.drawable.expander_opened);
					v.getBackground()
					 .setColorFilter(themeColor, PorterDuff.Mode.MULTIPLY);
					parent.setVisibility(View.VISIBLE);
				}
				
				
				break;
			}
			//--------------------------------
			//   Submit button 
			//--------------------------------
			case(R.id.button_id) :
			{
				// requestViews stays null when no request items were configured, so the click then
				// does nothing.
				if (requestViews != null)
				{
					submitRequest(requestViews
					            , (requestInfo == null) ? null 
					            : requestInfo.getString("email")
					            , requestInfo == null ? null
					            : requestInfo.getString("subject")
					            );
				}
				break;
			}
			//--------------------------------
			//   Team member selection
			//--------------------------------
			case(R.id.list_item_2_id) :
			{
				Tracker.getInstance().track(
						Tracker.ADMISSIONS_TEAM);
		
				// The row's tag must hold the FeedEntry. The detail screen reads this static field
				// in its onCreate, so it is set before startActivity.
				AppState.selectedEntry = (FeedEntry) v.getTag();
				
				Intent intent = new Intent(this
                                         ,	AdmissionsTeamDetailScreen.class);
				// The screen title becomes the detail screen's back label.
				intent.putExtra(IntentExtras.bannerButtonLabel, 
									screenTitle);
		 									
		 		// With no break, this case falls into the empty default.
		 		startActivity(intent);
			}
			//--------------------------------
			//  Fall through or n/a
			//--------------------------------
			default :
			{
			}
		}
	}
	
    @Override
	protected void onCreate(Bundle icicle)
	//------------------------------------
	{
		super.onCreate(icicle);

		title = Tracker.ADMISSIONS;
		setContentView(R.layout.screen_admissions);

		/*
		 * Email validation pattern
		 */
		this.emailPattern       = Pattern.compile(emailRegex);
				
		/*
		 * Configure header
		 */
		screenTitle = getIntent().getStringExtra(
	              IntentExtras.bannerTitle);
		// The banner title extra wins; without it the admissions string resource is used.
		screenTitle = screenTitle == null ? getString(R.string.admissions) : screenTitle;
		if (isSidebarLayout())
		{
			setHeader(screenTitle
					, this);
		}
		else
		{
			setupHeader(screenTitle
        			  , getString(R.string.home)
        			  , this);
		}
		// Read before any createExpander call below, which tints with it.
		themeColor = ThemeColors.getPrimaryTextColor(this);
		
		/*
		 * Local objects used for screen config
		 */
        LayoutInflater inflater = getLayoutInflater();
		LinearLayout   parent   = ((LinearLayout)findViewById(
	           									R.id.admissions_container_id));
        
        //
        // Load config
		//
		ConfigNode configNode = parseDate(AppState.getCachedValue(IntentExtras.configPref));
		
		// admissionsInfo is used without a null check from here on, so the cached config must
		// yield a version node.
		this.admissionsInfo            = new AdmissionsModule(configNode).getVersionNode();
		// Assigned through this, but the field is static, so the items are shared across
		// instances.
		this.requestInfoItems          = admissionsInfo.getChildren("RequestInfoItems");
						
        // Add initial header info
        bindHeader(this.admissionsInfo
        		 , (ImageView)findViewById(R.id.admissions_image)
        		 , (TextView)findViewById(R.id.admissions_detail_id)
        		 , (TextView)findViewById(R.id.admissions_title));
            	
        // Add 'Admissions Team' expander (if teamShareUrl has a value)
        this.teamShareInfo = admissionsInfo.getChild("teamShareUrl");
       
        
		// The team expander is built only when teamShareUrl has a non-blank value.
		if (this.teamShareInfo       != null
		&&	!isBlank(this.teamShareInfo.getString("value"))
		   )
		{	
			// The team list sits in the scrolling page, so it is a list that is as tall as its rows
			LayoutInflater listInflater = inflater.cloneInContext(this);
			// The factory swaps each ListView tag in widget_list for a NoScrollListView and
			// returns null for any other tag, so normal inflation handles the rest.
			listInflater.setFactory(new LayoutInflater.Factory() {
				public View onCreateView(String name, Context context, AttributeSet attrs) {
					return name.equals("ListView") ? new NoScrollListView(context, attrs) : null;
				}
			});
			this.teamShareExpander = 
					 createExpander(isBlank(this.teamShareInfo.getString("title"))
	                              ? "Admissions"
	                              : this.teamShareInfo.getString("title")
	                              , listInflater.inflate(R.layout.widget_list, null)
	                              , android.R.id.list
	                              , inflater
	        		                     , parent);

			// courseText carries the team list URL for AdmissionsListTask.
			this.teamShareExpander.courseText = this.teamShareInfo.getString("value");
			// The expander is on the page before its background load starts.
			parent.addView(this.teamShareExpander.itemView);
			// Load the team list in the background
			AdmissionsListTask listTask = 
					new AdmissionsListTask(this
		                       , this.teamShareExpander
		                       , R.drawable.avatar
		                       , false
		                       , false
		                       );
	
			listTask.execute();
		}	

		// Add 'Request More' expander and fields
		this.requestInfo = admissionsInfo.getChild("RequestInfo");
		
		// The request expander is always created, with a default title when none is configured,
		// but addRequestFields adds it to the page only if a field is shown.
		requestExpander = createExpander(this.requestInfo != null 
										 && !isBlank(this.requestInfo.getString("title"))
										? this.requestInfo.getString("title")
										: "Request More Information"
										, inflater.inflate(R.layout.widget_admissions
										                 , null)
										, R.id.admissions_parent_container_id
										, inflater
		        		                , parent);

		if (this.requestInfo      != null
		   )
		{
			addRequestFields(inflater
		                   , parent
		                   , this.requestExpander
		                   , this.requestInfoItems
		                   );
		
		}

							
		// Add the configured text sections
		addSections(admissionsInfo
				  , parent
				  , inflater
				  );

		// scroll to top of screen
		((ScrollView)findViewById(R.id.mainScrollPanel))
						.smoothScrollTo(0, 0);
		((ScrollView)findViewById(R.id.mainScrollPanel))
						.setOnClickListener(null);
	}

    @Override
	public void onDismiss(DialogInterface dialog) 
	//---------------------------------------
    {
        // Finish the screen when the modal dialog closes
		if (!isSidebarLayout())
		{
	        finish();
		}
    }	
}
