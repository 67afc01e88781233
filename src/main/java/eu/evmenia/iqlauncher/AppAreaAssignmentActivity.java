package eu.evmenia.iqlauncher;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import eu.evmenia.iqlauncher.db.AppAreaAssignmentDB;
import eu.evmenia.iqlauncher.db.AppAssignmentDB;
import eu.evmenia.iqlauncher.db.SensorAssignmentDB;
import eu.evmenia.iqlauncher.db.UrlAssignmentDB;
import eu.evmenia.iqlauncher.utils.TypefaceProvider;
import eu.evmenia.iqlauncher.utils.Utils;

import java.util.Arrays;

public class AppAreaAssignmentActivity extends Activity {

	/**
	 * Milliseconds, added to System.currentTimeMillis() to form the deadline passed to
	 * checkUrlLoadingTimeout.
	 */
	private static final int URL_LOADING_TIMEOUT = 10000;
	private static final int APP_TAB_INDEX = 0;
	private static final int URL_TAB_INDEX = 1;
	/**
	 * Indices follow the addTab order in configureTabs. onCreate removes only the sensor tab's
	 * indicator view from the widget, and the tab itself stays registered in the host.
	 */
	private static final int SENSOR_TAB_INDEX = 2;
	
	public static final String BUTTON_INDEX_EXTRA = "button_position";
	
	private TabHost assignmentTabHost = null;
	private TabWidget assignmentTabWidget = null;
	
	// App selection
	private RelativeLayout appAssignmentVisionRelativeLayout = null;
	private RelativeLayout appAssignmentVideophoneRelativeLayout = null;
	private RelativeLayout appAssignmentIPCamViewerRelativeLayout = null;
	private RelativeLayout appAssignmentKibroRelativeLayout = null;
	private RelativeLayout appAssignmentScreencleanerRelativeLayout = null;
	
	// Website selection
	private EditText urlEditText = null;
	private Spinner urlIconSpinner = null;
	private EditText urlNameEditText = null;
	
	// Sensor selection
	private CheckBox temperatureCheckBox = null;
	private CheckBox humidityCheckBox = null;
	private Spinner temperatureUnitSpinner = null;
	private EditText sensorNameEditText = null;
	
	// Control buttons
	private Button assignButton = null;
	private Button unassignButton = null;
	private Button cancelButton = null;
	
	// Button registration index
	private int buttonIndex = -1;
	
	// ID of the selected app layout
	private int selectedLayoutID = -1;
	
	// Progress dialog for URL loading
	private ProgressDialog progressDialog = null;
	
	// WebView for URL loading
	private WebView webView = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.app_area_assignment);
		
		/* Get references to UI classes */
		assignmentTabHost = (TabHost)findViewById(R.id.assignmentTabHost);
		assignmentTabWidget = (TabWidget)findViewById(android.R.id.tabs);
		
		appAssignmentVisionRelativeLayout = (RelativeLayout)findViewById(R.id.appAssignmentVisionRelativeLayout);
		appAssignmentVideophoneRelativeLayout = (RelativeLayout)findViewById(R.id.appAssignmentVideophoneRelativeLayout);
		appAssignmentIPCamViewerRelativeLayout = (RelativeLayout)findViewById(R.id.appAssignmentIPCamViewerRelativeLayout);
		appAssignmentKibroRelativeLayout = (RelativeLayout)findViewById(R.id.appAssignmentKibroRelativeLayout);
		appAssignmentScreencleanerRelativeLayout = (RelativeLayout)findViewById(R.id.appAssignmentScreencleanerRelativeLayout);
		
		urlEditText = (EditText)findViewById(R.id.urlEditText);
		urlIconSpinner = (Spinner)findViewById(R.id.urlIconSpinner);
		urlNameEditText = (EditText)findViewById(R.id.urlNameEditText);
		
		temperatureCheckBox = (CheckBox)findViewById(R.id.temperatureCheckBox);
		humidityCheckBox = (CheckBox)findViewById(R.id.humidityCheckBox);
		temperatureUnitSpinner = (Spinner)findViewById(R.id.temperatureUnitSpinner);
		sensorNameEditText = (EditText)findViewById(R.id.sensorNameEditText);
		
		assignButton = (Button)findViewById(R.id.assignButton);
		unassignButton = (Button)findViewById(R.id.unassignButton);
		cancelButton = (Button)findViewById(R.id.cancelButton);
		
		// Evaluate shared preferences
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// The fallback value comes from a boolean resource when the preference has never been set.
		boolean anonymize = prefs.getBoolean("anonymizeCheckBoxPreference", getResources().getBoolean(R.bool.anonymizePreferenceValueDefault));
		if(anonymize){
			setTitle(getString(R.string.app_name_anonymize));
		}else{
			setTitle(getString(R.string.app_name));
		}
		
		// Get button index
		Bundle extras = getIntent().getExtras();
		if ((extras != null) && getIntent().hasExtra(BUTTON_INDEX_EXTRA)) {
			// Zero-based. Index 0 is shown as "#1" in the title. Without the extra, buttonIndex
			// stays -1, and that value is used for lookups and saves.
			buttonIndex = extras.getInt(BUTTON_INDEX_EXTRA);
			// Add button number to titlebar text
			setTitle(getTitle() + " - " + getString(R.string.assignmentButton) + " #" + (buttonIndex+1));
		}
		
		// Prepare tab host
		assignmentTabHost.setup();
		
		// Configure tabs
		configureTabs();
		
		// Preset spinners
		urlIconSpinner.setSelection(0);
		temperatureUnitSpinner.setSelection(0);
		
		// Remove sensor tab
		assignmentTabHost.getTabWidget().removeView(assignmentTabHost.getTabWidget().getChildTabViewAt(SENSOR_TAB_INDEX));
	}
	
	/**
	 * Listeners and tab contents are reapplied on every resume, not only after creation.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		
		// Configure tabs depending on contents
		configureAppTab();
		configureUrlTab();
		configureSensorTab();
		configureAssignButton();
		configureUnassignButton();
		configureCancelButton();
	}

	/***************************
	 * Settings and preferences
	 ***************************/
	
	private void configureTabs(){
		String appTabName = getString(R.string.appTab);
		TabHost.TabSpec appTabSpec = assignmentTabHost.newTabSpec(appTabName);
		appTabSpec.setContent(R.id.assignmentAppLinearLayout);
		appTabSpec.setIndicator(appTabName);
		assignmentTabHost.addTab(appTabSpec);
		
		String urlTabName = getString(R.string.urlTab);
		TabHost.TabSpec urlTabSpec = assignmentTabHost.newTabSpec(urlTabName);
		urlTabSpec.setContent(R.id.assignmentUrlLinearLayout);
		urlTabSpec.setIndicator(urlTabName);
		assignmentTabHost.addTab(urlTabSpec);
		
		String sensorTabName = getString(R.string.sensorTab);
		TabHost.TabSpec sensorTabSpec = assignmentTabHost.newTabSpec(sensorTabName);
		sensorTabSpec.setContent(R.id.assignmentSensorLinearLayout);
		sensorTabSpec.setIndicator(sensorTabName);
		assignmentTabHost.addTab(sensorTabSpec);
	}
	
	/**
	 * Runs on every resume. It rebuilds both circle bitmaps and resets all five tiles to the
	 * unselected look before attaching a shared listener.
	 */
	private void configureAppTab(){
		/* Prepare circle for app icons */
        int backgroundColorInnerUnselected = ContextCompat.getColor(this, R.color.appAreaOverlayBlack);
        // Final because the click listener uses it to restore the previous tile. The same colour
        // also serves as unselected text colour and icon tint.
        final int backgroundColorOuterUnselected = ContextCompat.getColor(this, R.color.appAreaTextColorBlack);
        final int backgroundColorInnerSelected = ContextCompat.getColor(this, R.color.appAreaOverlayWhite);
        final int backgroundColorOuterSelected = ContextCompat.getColor(this, R.color.appAreaTextColorWhite);
        
        // Define variables for drawing the circle
        int width = 250;
        int height = 250;
        Paint paint;
        
        // Create unselected button background
        final Bitmap unselectedCircle = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvasUnselected = new Canvas(unselectedCircle);
        
        // Unselected inner circle
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(backgroundColorInnerUnselected);
        // 250x250 bitmap with centre 125,125. A fill radius of 125 touches all four edges.
        canvasUnselected.drawCircle(125, 125, 125, paint);
        
        // Unselected outer circle
        paint.setStyle( Paint.Style.STROKE );
        paint.setColor( backgroundColorOuterUnselected);
        paint.setStrokeWidth( 4 );
        // A 4 px stroke centred on radius 123 covers radii 121 to 125, so the ring stays inside
        // the bitmap instead of being clipped.
        canvasUnselected.drawCircle(125, 125, 123, paint);        
        
        // Create selected button background
        final Bitmap selectedCircle = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvasSelected = new Canvas(selectedCircle);
                
        // Selected inner circle
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(backgroundColorInnerSelected);
        canvasSelected.drawCircle(125, 125, 125, paint);
        
        // Selected outer circle
        paint.setStyle( Paint.Style.STROKE );
        paint.setColor( backgroundColorOuterSelected );
        paint.setStrokeWidth( 4 );
        canvasSelected.drawCircle(125, 125, 123, paint);   
        
        // Apply background images and text color
        ((ImageView)appAssignmentVisionRelativeLayout.findViewById(R.id.circleImageView)).setImageBitmap(unselectedCircle);
        ((ImageView)appAssignmentVideophoneRelativeLayout.findViewById(R.id.circleImageView)).setImageBitmap(unselectedCircle);
        ((ImageView)appAssignmentIPCamViewerRelativeLayout.findViewById(R.id.circleImageView)).setImageBitmap(unselectedCircle);
        ((ImageView)appAssignmentKibroRelativeLayout.findViewById(R.id.circleImageView)).setImageBitmap(unselectedCircle);
        ((ImageView)appAssignmentScreencleanerRelativeLayout.findViewById(R.id.circleImageView)).setImageBitmap(unselectedCircle);
        ((TextView)appAssignmentVisionRelativeLayout.findViewById(R.id.labelTextView)).setTextColor(backgroundColorOuterUnselected);
        ((TextView)appAssignmentVideophoneRelativeLayout.findViewById(R.id.labelTextView)).setTextColor(backgroundColorOuterUnselected);
        ((TextView)appAssignmentIPCamViewerRelativeLayout.findViewById(R.id.labelTextView)).setTextColor(backgroundColorOuterUnselected);
        ((TextView)appAssignmentKibroRelativeLayout.findViewById(R.id.labelTextView)).setTextColor(backgroundColorOuterUnselected);
        ((TextView)appAssignmentScreencleanerRelativeLayout.findViewById(R.id.labelTextView)).setTextColor(backgroundColorOuterUnselected);
        
        // Use Segoe UI for text rendering
        ((TextView)appAssignmentVisionRelativeLayout.findViewById(R.id.labelTextView)).setTypeface(TypefaceProvider.getInstance(this).getSegoeUITypeface());
        ((TextView)appAssignmentVideophoneRelativeLayout.findViewById(R.id.labelTextView)).setTypeface(TypefaceProvider.getInstance(this).getSegoeUITypeface());
        ((TextView)appAssignmentIPCamViewerRelativeLayout.findViewById(R.id.labelTextView)).setTypeface(TypefaceProvider.getInstance(this).getSegoeUITypeface());
        ((TextView)appAssignmentKibroRelativeLayout.findViewById(R.id.labelTextView)).setTypeface(TypefaceProvider.getInstance(this).getSegoeUITypeface());
        ((TextView)appAssignmentScreencleanerRelativeLayout.findViewById(R.id.labelTextView)).setTypeface(TypefaceProvider.getInstance(this).getSegoeUITypeface());
        
        // Set text labels
        ((TextView)appAssignmentVisionRelativeLayout.findViewById(R.id.labelTextView)).setText(R.string.appAreaAssignmentVision);
        ((TextView)appAssignmentVideophoneRelativeLayout.findViewById(R.id.labelTextView)).setText(R.string.appAreaAssignmentVideophone);
        ((TextView)appAssignmentIPCamViewerRelativeLayout.findViewById(R.id.labelTextView)).setText(R.string.appAreaAssignmentIPCamViewer);
        ((TextView)appAssignmentKibroRelativeLayout.findViewById(R.id.labelTextView)).setText(R.string.appAreaAssignmentKibro);
        ((TextView)appAssignmentScreencleanerRelativeLayout.findViewById(R.id.labelTextView)).setText(R.string.appAreaAssignmentScreencleaner);
        
        // Apply ColorFilter for icon coloring
        ((ImageView)appAssignmentVisionRelativeLayout.findViewById(R.id.iconImageView)).setColorFilter(Utils.generateColorFilter(backgroundColorOuterUnselected));
        ((ImageView)appAssignmentVideophoneRelativeLayout.findViewById(R.id.iconImageView)).setColorFilter(Utils.generateColorFilter(backgroundColorOuterUnselected));
        ((ImageView)appAssignmentIPCamViewerRelativeLayout.findViewById(R.id.iconImageView)).setColorFilter(Utils.generateColorFilter(backgroundColorOuterUnselected));
        ((ImageView)appAssignmentKibroRelativeLayout.findViewById(R.id.iconImageView)).setColorFilter(Utils.generateColorFilter(backgroundColorOuterUnselected));
        ((ImageView)appAssignmentScreencleanerRelativeLayout.findViewById(R.id.iconImageView)).setColorFilter(Utils.generateColorFilter(backgroundColorOuterUnselected));
        // No tile looks selected now, so none is
        selectedLayoutID = -1;
        
        // Define app icons
        ((ImageView)appAssignmentVisionRelativeLayout.findViewById(R.id.iconImageView)).setImageResource(R.drawable.app_icon_vision);
        ((ImageView)appAssignmentVideophoneRelativeLayout.findViewById(R.id.iconImageView)).setImageResource(R.drawable.app_icon_videophone);
        ((ImageView)appAssignmentIPCamViewerRelativeLayout.findViewById(R.id.iconImageView)).setImageResource(R.drawable.app_icon_ip_cam_viewer);
        ((ImageView)appAssignmentKibroRelativeLayout.findViewById(R.id.iconImageView)).setImageResource(R.drawable.app_icon_kibro);
        ((ImageView)appAssignmentScreencleanerRelativeLayout.findViewById(R.id.iconImageView)).setImageResource(R.drawable.app_icon_screencleaner);
        
        // Define click listener for layout
        View.OnClickListener listener = new View.OnClickListener() {
			// selectedLayoutID holds the view ID of the chosen tile. The previous tile is restored
			// only when a different tile is clicked. Clicking the same tile just reapplies the
			// selected look.
			@Override
			public void onClick(View view) {
				// Unselect last selected item
				if(selectedLayoutID != -1 && view.getId() != selectedLayoutID){
					RelativeLayout layout = ((RelativeLayout)AppAreaAssignmentActivity.this.findViewById(selectedLayoutID));
					
			        // Update background
			        ((ImageView)layout.findViewById(R.id.circleImageView)).setImageBitmap(unselectedCircle);
			        
			        // Update text color
			        ((TextView)layout.findViewById(R.id.labelTextView)).setTextColor(backgroundColorOuterUnselected);
			        
			        // Update icon tint
			        ((ImageView)layout.findViewById(R.id.iconImageView)).setColorFilter(Utils.generateColorFilter(backgroundColorOuterUnselected));
				}
				
				// Update selected item
				selectedLayoutID = view.getId();
		        
				// Update background
		        ((ImageView)view.findViewById(R.id.circleImageView)).setImageBitmap(selectedCircle);
		        
		        // Update text color
		        ((TextView)view.findViewById(R.id.labelTextView)).setTextColor(backgroundColorOuterSelected);
		        
		        // Update icon tint
		        ((ImageView)view.findViewById(R.id.iconImageView)).setColorFilter(Utils.generateColorFilter(backgroundColorOuterSelected));
			}
		};
        // One listener serves all five tiles. It tells them apart by view ID, which the assign
        // handler maps back to an app.
        appAssignmentVisionRelativeLayout.setOnClickListener(listener);
        appAssignmentVideophoneRelativeLayout.setOnClickListener(listener);
        appAssignmentIPCamViewerRelativeLayout.setOnClickListener(listener);
        appAssignmentKibroRelativeLayout.setOnClickListener(listener);
        appAssignmentScreencleanerRelativeLayout.setOnClickListener(listener);
	}
	
	/**
	 * Recreates the icon adapter on each resume. It also refills the URL fields from the database,
	 * so returning to the activity overwrites unsaved edits with stored values.
	 */
	private void configureUrlTab(){
		/* Load icon elements */
		// Get contents of string array
		String[] iconNames = getResources().getStringArray(R.array.appAreaAssignmentIconEntries);
		
		// Get custom adapter
		AppAreaAssignmentIconAdapter urlIconAdapter = new AppAreaAssignmentIconAdapter(this, iconNames);
		urlIconSpinner.setAdapter(urlIconAdapter);		
		
		// Preset values for assigned buttons
		// Get DB to access data
		AppAreaAssignmentDB buttonAssignment = MainActivity.getDB().getAppAreaAssignmentByIndex(buttonIndex);
		
		// With no stored assignment, or one without a URL part, the fields keep whatever they
		// already hold.
		if(buttonAssignment != null){
			UrlAssignmentDB urlAssignment = buttonAssignment.getUrlAssignment();
			if(urlAssignment != null){
				urlEditText.setText(urlAssignment.getUrl());
				urlNameEditText.setText(urlAssignment.getName());
				urlIconSpinner.setSelection(Arrays.asList(getResources().getStringArray(R.array.appAreaAssignmentIconIndexEntryValues)).indexOf(String.valueOf(urlAssignment.getIconID())));
			}
		}
	}
	
	/**
	 * Only the unit spinner's enabled state is tied to the temperature box. Its initial enabled
	 * state comes from the layout.
	 */
	private void configureSensorTab(){
		// Enable/disable temperature unit selector
		temperatureCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				temperatureUnitSpinner.setEnabled(isChecked);		
			}
		});
	}
	
	private void configureAssignButton(){
		assignButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// Dispatch depends only on the visible tab. Nothing entered on other tabs is
				// saved.
				int tabIndex = assignmentTabHost.getCurrentTab();
				
				if(tabIndex == APP_TAB_INDEX){
					// App tab
					// Check if something is selected
					if(selectedLayoutID != -1){
						// Get contents of selected layout
						String name = null;
						String packageName = null;
						// Stays -1 with null name and package if selectedLayoutID matches none of
						// the five layouts.
						int iconID = -1;
						
						if(selectedLayoutID == R.id.appAssignmentVisionRelativeLayout){
							name = getString(R.string.evmeniaAppVision);
							// The ID string resource must hold a decimal integer, or
							// Integer.valueOf throws.
							iconID = Integer.valueOf(getString(R.string.appIconVisionID));
							packageName = "eu.evmenia.vision";
						}else if(selectedLayoutID == R.id.appAssignmentVideophoneRelativeLayout){
							name = getString(R.string.evmeniaAppVideophone);
							iconID = Integer.valueOf(getString(R.string.appIconVideophoneID));
							packageName = "eu.evmenia.videophoneV4";
						}else if(selectedLayoutID == R.id.appAssignmentIPCamViewerRelativeLayout){
							name = getString(R.string.evmeniaAppIPCamViewer);
							iconID = Integer.valueOf(getString(R.string.appIconIpCamViewerID));
							packageName = "eu.evmenia.ipcamviewer";
						}else if(selectedLayoutID == R.id.appAssignmentKibroRelativeLayout){
							name = getString(R.string.evmeniaAppKibro);
							iconID = Integer.valueOf(getString(R.string.appIconKibroID));
							packageName = "eu.evmenia.kioskbrowser";
						}else if(selectedLayoutID == R.id.appAssignmentScreencleanerRelativeLayout){
							name = getString(R.string.evmeniaAppScreencleaner);
							iconID = Integer.valueOf(getString(R.string.appIconScreencleanerID));
							packageName = "eu.evmenia.screencleaner";
						}
						
						// Generate AppAssignmentDB object
						AppAssignmentDB appAssignment = new AppAssignmentDB(name, iconID, packageName);
						
						// Save assignment object to database
						int appID = (int) MainActivity.getDB().addAppAssignment(appAssignment);
						// The insert result is cast to int, and -1 is treated as failure. In that
						// case no area assignment is written and the activity stays open.
						if (appID == -1) {
							// Adding the assignment to the database was not successful, display error
							Toast.makeText(AppAreaAssignmentActivity.this, AppAreaAssignmentActivity.this.getString(R.string.errorSavingAssignment), Toast.LENGTH_SHORT).show();
						} else {
							// Save button assignment to database
							saveAppAreaAssignment(appID, -1, -1);
						}
					}else{
						// No selection -> output an error
						Toast.makeText(AppAreaAssignmentActivity.this, R.string.errorNoSelection, Toast.LENGTH_SHORT).show();
					}
				}else if(tabIndex == URL_TAB_INDEX){
					// URL tab
					if(urlEditText.getText().toString() != null && urlEditText.getText().toString().length() != 0){
						// Get icon ID
						int iconID = Integer.valueOf(getResources().getStringArray(R.array.appAreaAssignmentIconIndexEntryValues)[urlIconSpinner.getSelectedItemPosition()]);
						
						// Get the title and icon from URL if no custom name has been set
						if(urlNameEditText.getText().toString() != null && urlNameEditText.getText().toString().length() != 0){
							// Generate UrlAssignmentDB object
							UrlAssignmentDB urlAssignment = new UrlAssignmentDB(urlNameEditText.getText().toString(), iconID, null, urlEditText.getText().toString());
							
							// Save assignment object to database
							int urlID = (int) MainActivity.getDB().addUrlAssignment(urlAssignment);
							// Named URLs skip the WebView and are saved right away with a null
							// icon.
							if (urlID == -1) {
								// Adding the assignment to the database was not successful, display error
								Toast.makeText(AppAreaAssignmentActivity.this, AppAreaAssignmentActivity.this.getString(R.string.errorSavingAssignment), Toast.LENGTH_SHORT).show();
							}else{
								// Save button assignment to database
								saveAppAreaAssignment(-1, urlID, -1);
							}
						}else{
							// Show progress dialog
							prepareProgressDialog();
								
							// Load URL via WebView and retrieve title/icon in WebChromeClient
							AppAreaAssignmentActivity.this.loadURL();
						}
					}else{
						// Incomplete URL -> Output an error
						Toast.makeText(AppAreaAssignmentActivity.this, AppAreaAssignmentActivity.this.getString(R.string.errorIncompleteAssignment), Toast.LENGTH_SHORT).show();
					}
				}else if(tabIndex == SENSOR_TAB_INDEX){
					// Sensor tab
					if(temperatureCheckBox.isChecked() && humidityCheckBox.isChecked()){
						// Generate SensorAssignmentDB object 
						int temperatureUnit = Integer.valueOf(getResources().getStringArray(R.array.temperatureUnitID)[temperatureUnitSpinner.getSelectedItemPosition()]);
						// Reached only when both boxes are checked. The unit is the
						// temperatureUnitID entry at the spinner position, so that array must have
						// an entry for every spinner position.
						SensorAssignmentDB sensorAssignment = new SensorAssignmentDB(sensorNameEditText.getText().toString(), temperatureCheckBox.isChecked(), humidityCheckBox.isChecked(), temperatureUnit);
						
						// Save assignment object to database
						int sensorID = (int) MainActivity.getDB().addSensorAssignment(sensorAssignment);
						if (sensorID == -1) {
							// Adding the assignment to the database was not successful, display error
							Toast.makeText(AppAreaAssignmentActivity.this, AppAreaAssignmentActivity.this.getString(R.string.errorSavingAssignment), Toast.LENGTH_SHORT).show();
						}else{
							// Save button assignment to database
							saveAppAreaAssignment(-1, -1, sensorID);
						}
					}else{
						// Incomplete sensor assignment -> Output an error
						Toast.makeText(AppAreaAssignmentActivity.this, AppAreaAssignmentActivity.this.getString(R.string.errorIncompleteAssignment), Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
	}
	
	/**
	 * Deletes the stored assignment for this index without asking, then returns.
	 */
	private void configureUnassignButton(){
		unassignButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// Delete button assignment from database
				MainActivity.getDB().deleteAppAreaAssignmentByIndex(buttonIndex);
				
				// Finish and return to MainActivity
				AppAreaAssignmentActivity.this.finish();
			}
		});
	}
	
	private void configureCancelButton(){
		cancelButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// Finish and return to MainActivity
				AppAreaAssignmentActivity.this.finish();
			}
		});
	}
	
	/**
	 * Non-cancelable, so the user cannot interact with the screen until saveUrlAssignment
	 * dismisses it.
	 */
	private void prepareProgressDialog(){
		progressDialog = new ProgressDialog(this);
		progressDialog.setCancelable(false);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage(getString(R.string.loading));
	}
	
	/**
	 * prepareProgressDialog must run first, because progressDialog is shown here without a null
	 * check. The WebView is never attached to a layout. It exists only to fetch the page so the
	 * title and icon can be read.
	 */
	private void loadURL(){
		// Prepare WebView
		webView = new WebView(this);
		 
		// Gets the typed URL, the custom name and the spinner position at click time. Edits made
		// while loading do not affect what is saved.
		final UrlAssignmentWebChromeClient webChromeClient = new UrlAssignmentWebChromeClient(this, urlEditText.getText().toString(), urlNameEditText.getText().toString(), urlIconSpinner.getSelectedItemPosition());
		webView.setWebChromeClient(webChromeClient); // to retrieve title and icon
		// With a WebViewClient set, redirects and links stay inside this WebView instead of being
		// handed to an external browser.
		webView.setWebViewClient(new WebViewClient());
		
		// Show Progress dialog to prevent user interaction
		progressDialog.show();

		// Load URL
		webView.loadUrl(urlEditText.getText().toString());
		
		// Launch timeout check for URL loading in 10 seconds
		checkUrlLoadingTimeout(webChromeClient, System.currentTimeMillis() + URL_LOADING_TIMEOUT);
	}
	
	/**
	 * Polls the WebChromeClient until it can supply title and icon, or until the absolute deadline
	 * "timeout" (epoch milliseconds) passes. The first call comes from the UI thread. Each retry
	 * waits on a new background thread and then runs on the UI thread, as the save does.
	 * With the 10000 ms deadline and 1 s sleeps, about ten retries happen before the deadline
	 * branch is reached.
	 */
	private void checkUrlLoadingTimeout(final UrlAssignmentWebChromeClient webChromeClient, final long timeout){
		long now = System.currentTimeMillis();
		
		// Checked before the deadline, so data that arrives in time is saved even on the last
		// poll.
		if(webChromeClient.readyToSave()){
			// Data available, continue and save
			saveUrlAssignment(webChromeClient.getTitle(), webChromeClient.getIconID(), webChromeClient.getIcon(), webChromeClient.getUrl());
		}else if(now < timeout){
			// WebChromeClient cannot provide the data yet, wait one second before trying again
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					try{
						// One second between polls. An interruption only shortens this wait, and
						// the deadline check still applies.
						Thread.sleep(1000);
					}catch(Exception e){
						// Ignore interruption
					}
					// Check timeout again
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							checkUrlLoadingTimeout(webChromeClient, timeout);
						}
					});
				}
			}).start();
		}else{
			// Display error message
			Toast.makeText(AppAreaAssignmentActivity.this, AppAreaAssignmentActivity.this.getString(R.string.errorLoadingUrlAssignment), Toast.LENGTH_LONG).show();
			
			// Stop URL loading
			webView.stopLoading();
			
			// Timeout reached, continue and save with the data available from WebChromeClient
			saveUrlAssignment(webChromeClient.getTitle(), webChromeClient.getIconID(), webChromeClient.getIcon(), webChromeClient.getUrl());
		}
	}
	
	/**
	 * Final step of the WebView path. It runs both on timeout and when the page data is ready. The
	 * title, icon ID, icon bytes and URL come from the WebChromeClient, so the user's name and
	 * icon choice reach the database only through that client.
	 */
	private void saveUrlAssignment(String title, int iconId, byte[] icon, String url){
		// Dispose progress dialog
		if(progressDialog != null){
			// Nulled after dismissing, so a second save cannot dismiss the same dialog twice.
			progressDialog.dismiss();
			progressDialog = null;
		}
		// The page data has been read; the WebView that fetched it is no longer needed
		webView.destroy();
		
		// Generate UrlAssignmentDB object
		UrlAssignmentDB urlAssignment = new UrlAssignmentDB(title, iconId, icon, url);
		
		// Save assignment object to database
		int urlID = (int) MainActivity.getDB().addUrlAssignment(urlAssignment);
		if (urlID == -1) {
			// Adding the assignment to the database was not successful, display error
			Toast.makeText(AppAreaAssignmentActivity.this, AppAreaAssignmentActivity.this.getString(R.string.errorSavingAssignment), Toast.LENGTH_SHORT).show();
		}
	
		// Save url assignment
		saveAppAreaAssignment(-1, urlID, -1);
	}
	
	/**
	 * -1 means "not set" for each ID. Every caller passes exactly one real ID. When all three are
	 * -1, nothing is written and the activity stays open, so a failed insert leaves the user on
	 * this screen.
	 */
	private void saveAppAreaAssignment(int appID, int urlID, int sensorID){
		if(appID != -1 || urlID != -1 || sensorID != -1){
			// Generate AppAreaAssignmentDB object
			AppAreaAssignmentDB buttonAssignment = new AppAreaAssignmentDB(buttonIndex, appID, urlID, sensorID);
			
			// Save assignment object to database
			MainActivity.getDB().addAppAreaAssignment(buttonAssignment);
						
			// Finish and return to MainActivity
			finish();
		}
	}
	
}
