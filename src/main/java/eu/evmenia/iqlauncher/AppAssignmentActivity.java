/*
 * Shows a screen for picking one of five app areas, optionally for the button position given in
 * the starting intent. onCreate finds the five area layouts and three buttons, then builds the
 * title from the anonymize preference and the optional "button_position" extra. onResume draws a
 * normal and a selected circle bitmap, gives every area the normal circle, label color, font,
 * label text and tinted icon, and then wires the listeners. AreaClickListener writes the chosen
 * area's view id into selectedId, and the assign, unassign and cancel listeners are each handed
 * this activity.
 */
package eu.evmenia.iqlauncher;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import eu.evmenia.iqlauncher.system.FontManager;
import eu.evmenia.iqlauncher.utils.Utils;

public class AppAssignmentActivity extends Activity{

	/**
	 * Each area layout holds child views with the ids circleImageView, labelTextView and
	 * iconImageView, which onResume and AreaClickListener both look up by those ids.
	 */
	private RelativeLayout visionLayout = null;
	private RelativeLayout videophoneLayout = null;
	private RelativeLayout ipCamViewerLayout = null;
	private RelativeLayout kibroLayout = null;
	private RelativeLayout screencleanerLayout = null;
	private Button assignButton = null;
	private Button unassignButton = null;
	private Button cancelButton = null;
	
	/**
	 * Stays -1 unless the intent carries "button_position"; package-private, so other classes in
	 * this package can read it.
	 */
	int buttonPosition = -1;
	/**
	 * View id of the selected area layout, or -1 while none is selected; AreaClickListener both
	 * reads and writes it.
	 */
	int selectedId = -1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.app_assignment);

		visionLayout = (RelativeLayout) findViewById(R.id.appAssignmentVisionRelativeLayout);
		videophoneLayout = (RelativeLayout) findViewById(R.id.appAssignmentVideophoneRelativeLayout);
		ipCamViewerLayout = (RelativeLayout) findViewById(R.id.appAssignmentIPCamViewerRelativeLayout);
		kibroLayout = (RelativeLayout) findViewById(R.id.appAssignmentKibroRelativeLayout);
		screencleanerLayout = (RelativeLayout) findViewById(R.id.appAssignmentScreencleanerRelativeLayout);
		
		assignButton = (Button) findViewById(R.id.assignButton);
		unassignButton = (Button) findViewById(R.id.unassignButton);
		cancelButton = (Button) findViewById(R.id.cancelButton);

		// default is app name
		boolean anonymize = PreferenceManager.getDefaultSharedPreferences(this)
				.getBoolean("anonymizeCheckBoxPreference",
						getResources().getBoolean(R.bool.anonymizePreferenceValueDefault));
		
		// Picks the base title; the button suffix below is appended to whichever one was chosen.
		if (anonymize) {
			setTitle(getString(R.string.app_name_anonymize));
		} else {
			setTitle(getString(R.string.app_name));
		}
		
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// Both the extras bundle and this key are checked, so a missing extra leaves
			// buttonPosition at -1 and the title without a suffix. For example, position 3 appends
			// " - ", the assignmentButton string and " #3".
			if (getIntent().hasExtra("button_position")) {
				this.buttonPosition = extras.getInt("button_position");
				setTitle(getTitle() + " - " + getString(R.string.assignmentButton) + " #" + this.buttonPosition);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Black overlay and text colors give the normal look, and the white pair gives the
		// selected look.
		int areaOverlayColor = ContextCompat.getColor(this, R.color.appAreaOverlayBlack);
		int areaTextColor = ContextCompat.getColor(this, R.color.appAreaTextColorBlack);
		int selectedAreaOverlayColor = ContextCompat.getColor(this, R.color.appAreaOverlayWhite);
		int selectedAreaTextColor = ContextCompat.getColor(this, R.color.appAreaTextColorWhite);

		// A 250 by 250 bitmap holds a filled circle of radius 125 centred at (125, 125), so the
		// disc touches all four edges.
		Bitmap bmOverlay = Bitmap.createBitmap(250, 250, Config.ARGB_8888);
		Canvas canvas = new Canvas(bmOverlay);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(areaOverlayColor);
		canvas.drawCircle(125, 125, 125, paint);
		paint.setStyle(Style.STROKE);
		paint.setColor(areaTextColor);
		paint.setStrokeWidth(4);
		// The 4-pixel stroke is centred on radius 123, so it covers radii 121 to 125 and the
		// outline stays inside the bitmap instead of being clipped at the edge.
		canvas.drawCircle(125, 125, 123, paint);

		// Same geometry as the normal circle, but in the selected colors; AreaClickListener swaps
		// between the two bitmaps.
		Bitmap selectedBmOverlay = Bitmap.createBitmap(250, 250, Config.ARGB_8888);
		Canvas selectedCanvas = new Canvas(selectedBmOverlay);
		Paint selectedPaint = new Paint();
		selectedPaint.setAntiAlias(true);
		selectedPaint.setColor(selectedAreaOverlayColor);
		selectedCanvas.drawCircle(125, 125, 125, selectedPaint);
		selectedPaint.setStyle(Style.STROKE);
		selectedPaint.setColor(selectedAreaTextColor);
		selectedPaint.setStrokeWidth(4);
		selectedCanvas.drawCircle(125, 125, 123, selectedPaint);

		// set the circle image for every layout
		ImageView circleView = (ImageView) visionLayout.findViewById(R.id.circleImageView);
		// One bitmap instance is shared by all five circle views, so every area looks the same
		// until it is clicked.
		circleView.setImageBitmap(bmOverlay);
		circleView = (ImageView) videophoneLayout.findViewById(R.id.circleImageView);
		circleView.setImageBitmap(bmOverlay);
		circleView = (ImageView) ipCamViewerLayout.findViewById(R.id.circleImageView);
		circleView.setImageBitmap(bmOverlay);
		circleView = (ImageView) kibroLayout.findViewById(R.id.circleImageView);
		circleView.setImageBitmap(bmOverlay);
		circleView = (ImageView) screencleanerLayout.findViewById(R.id.circleImageView);
		circleView.setImageBitmap(bmOverlay);
		
		// set the color of the label text for every layout
		TextView textView = (TextView) visionLayout.findViewById(R.id.labelTextView);
		textView.setTextColor(areaTextColor);
		textView = (TextView) videophoneLayout.findViewById(R.id.labelTextView);
		textView.setTextColor(areaTextColor);
		textView = (TextView) ipCamViewerLayout.findViewById(R.id.labelTextView);
		textView.setTextColor(areaTextColor);
		textView = (TextView) kibroLayout.findViewById(R.id.labelTextView);
		textView.setTextColor(areaTextColor);
		textView = (TextView) screencleanerLayout.findViewById(R.id.labelTextView);
		textView.setTextColor(areaTextColor);

		// set font for every layout
		textView = (TextView) visionLayout.findViewById(R.id.labelTextView);
		// FontManager.getInstance(this) is called before each getSegoeTypeface call, and the
		// result of getInstance is not used.
		FontManager.getInstance(this);
		textView.setTypeface(FontManager.getSegoeTypeface());
		textView = (TextView) videophoneLayout.findViewById(R.id.labelTextView);
		FontManager.getInstance(this);
		textView.setTypeface(FontManager.getSegoeTypeface());
		textView = (TextView) ipCamViewerLayout.findViewById(R.id.labelTextView);
		FontManager.getInstance(this);
		textView.setTypeface(FontManager.getSegoeTypeface());
		textView = (TextView) kibroLayout.findViewById(R.id.labelTextView);
		FontManager.getInstance(this);
		textView.setTypeface(FontManager.getSegoeTypeface());
		textView = (TextView) screencleanerLayout.findViewById(R.id.labelTextView);
		FontManager.getInstance(this);
		textView.setTypeface(FontManager.getSegoeTypeface());

		// String from strings.xml for every layout
		textView = (TextView) visionLayout.findViewById(R.id.labelTextView);
		textView.setText(R.string.appAreaAssignmentVision);
		textView = (TextView) videophoneLayout.findViewById(R.id.labelTextView);
		textView.setText(R.string.appAreaAssignmentVideophone);
		textView = (TextView) ipCamViewerLayout.findViewById(R.id.labelTextView);
		textView.setText(R.string.appAreaAssignmentIPCamViewer);
		textView = (TextView) kibroLayout.findViewById(R.id.labelTextView);
		textView.setText(R.string.appAreaAssignmentKibro);
		textView = (TextView) screencleanerLayout.findViewById(R.id.labelTextView);
		textView.setText(R.string.appAreaAssignmentScreencleaner);

		// change icon colors for every handled layout
		ImageView imageView = (ImageView) visionLayout.findViewById(R.id.iconImageView);
		// The icons are tinted with the label color so that icon and text match; AreaClickListener
		// swaps this filter when the selection changes.
		imageView.setColorFilter(Utils.generateColorFilter(areaTextColor));
		imageView = (ImageView) videophoneLayout.findViewById(R.id.iconImageView);
		imageView.setColorFilter(Utils.generateColorFilter(areaTextColor));
		imageView = (ImageView) ipCamViewerLayout.findViewById(R.id.iconImageView);
		imageView.setColorFilter(Utils.generateColorFilter(areaTextColor));
		imageView = (ImageView) kibroLayout.findViewById(R.id.iconImageView);
		imageView.setColorFilter(Utils.generateColorFilter(areaTextColor));
		imageView = (ImageView) screencleanerLayout.findViewById(R.id.iconImageView);
		imageView.setColorFilter(Utils.generateColorFilter(areaTextColor));

		// set icons
		imageView = (ImageView) visionLayout.findViewById(R.id.iconImageView);
		imageView.setImageResource(R.drawable.app_icon_vision);
		imageView = (ImageView) videophoneLayout.findViewById(R.id.iconImageView);
		imageView.setImageResource(R.drawable.app_icon_videophone);
		imageView = (ImageView) ipCamViewerLayout.findViewById(R.id.iconImageView);
		imageView.setImageResource(R.drawable.app_icon_ip_cam_viewer);
		imageView = (ImageView) kibroLayout.findViewById(R.id.iconImageView);
		imageView.setImageResource(R.drawable.app_icon_kibro);
		imageView = (ImageView) screencleanerLayout.findViewById(R.id.iconImageView);
		imageView.setImageResource(R.drawable.app_icon_screencleaner);

		// Setup click listener
		AreaClickListener listener = new AreaClickListener(this,
				bmOverlay, areaTextColor, selectedBmOverlay, selectedAreaTextColor);
		// A single listener serves all five areas, because it tells them apart by the clicked
		// view's id.
		visionLayout.setOnClickListener(listener);
		videophoneLayout.setOnClickListener(listener);
		ipCamViewerLayout.setOnClickListener(listener);
		kibroLayout.setOnClickListener(listener);
		screencleanerLayout.setOnClickListener(listener);
		
		// Each button listener is given this activity, so it can reach buttonPosition and
		// selectedId.
		assignButton.setOnClickListener(new AppAssignmentSaveListener(this));
		unassignButton.setOnClickListener(new AppAssignmentUnassignListener(this));
		cancelButton.setOnClickListener(new AppAssignmentCloseListener(this));
	}
}
