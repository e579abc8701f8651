/*
 * Previews the widget's look, a header with icon, a date divider and a program row, styled from
 * six color preferences and a main text size. Color buttons open picker dialogs keyed by
 * preference name, and theme menu items write whole color sets. onSharedPreferenceChanged repaints
 * only the part whose key changed, so the preview follows edits made in those dialogs. The text
 * size lives in the seek bar while the screen is open and is written only in onPause, which then
 * refreshes the widgets. Header text and icon are sized at 17/14 of the main size.
 */
package obvirel.TVGuide;

import android.app.DialogFragment;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import common.BaseActivity;
import common.ColorPickerFactory;
import util.AppUtils;

public class PreferenceWidgetSettingsActivity extends BaseActivity implements
		SharedPreferences.OnSharedPreferenceChangeListener, SeekBar.OnSeekBarChangeListener {
    /**
     * Fallbacks for keys not yet stored, also passed to the color pickers and written by the
     * lightTheme item.
     */
    public static final int defaultHeaderBackground = Color.parseColor("#0277BD");
    public static final int defaultHeaderText = Color.parseColor("#ffffff");
    public static final int defaultDividerBackground = Color.parseColor("#55000000");
    public static final int defaultDividerText = Color.parseColor("#ffffff");
    public static final int defaultProgramBackground = Color.parseColor("#ffffff");
    public static final int defaultProgramText = Color.parseColor("#000000");

	/**
	 * Its progress is the main text size in sp, range 0 to 28 as set in onCreate.
	 */
	private SeekBar sizeSeekBar;
	private LinearLayout widget_header_layout;
	private TextView widget_date;
	private TextView widget_header;
	private ImageView headerIcon;

	private LinearLayout widget_program_view_layout;
	private TextView widget_programTime;
	private TextView widget_programEndTime;
	private TextView widget_programChannel;
	private TextView widget_programName;


    public static Bitmap createTintedIcon(Resources resources, int drawableResId, int sizeInPixels, int color)
    {
        // Draws the scaled drawable, then fills the square with the color under SRC_IN, which
        // keeps only pixels where the icon has alpha, so the shape stays and its color is
        // replaced. The decoded source is recycled; the caller owns the returned bitmap.
        Bitmap bitmap = android.graphics.Bitmap.createScaledBitmap(
                BitmapFactory.decodeResource(resources, drawableResId),
                sizeInPixels, sizeInPixels, true);

        Bitmap iconBitmap = Bitmap.createBitmap(sizeInPixels, sizeInPixels, Bitmap.Config.ARGB_8888);
        Canvas resultCanvas = new Canvas(iconBitmap);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        resultCanvas.drawBitmap(bitmap, 0, 0, paint);

        paint.setColor(color);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        resultCanvas.drawRect(0, 0, sizeInPixels, sizeInPixels, paint);

        bitmap.recycle();

        return iconBitmap;
    }

    public static Bitmap createIcon(Resources res, int sizePx, int colorValue) {
        // Clamped to at least 1 px because Bitmap.createBitmap rejects a zero size, which a seek
        // bar at 0 would otherwise produce.
        int size = Math.max(1, sizePx);
        return createTintedIcon(res, R.drawable.tv_icon, size, colorValue);
    }
	
	private void applyPreferences()
	{
		SharedPreferences cur = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		
		sizeSeekBar.setProgress(cur.getInt("WIDGET_MAIN_TEXT_SIZE", 14));
		
		widget_header_layout.setBackgroundColor(cur.getInt("HEADER_BACKGROUND_COLOR", defaultHeaderBackground));
		int headerColor = cur.getInt("HEADER_TEXT_COLOR", defaultHeaderText);
		widget_header.setTextColor(headerColor);

		widget_date.setBackgroundColor(cur.getInt("DIVIDER_BACKGROUND_COLOR", defaultDividerBackground));
		widget_date.setTextColor(cur.getInt("DIVIDER_TEXT_COLOR", defaultDividerText));
		// Fixed sample text; the preview shows styling, not real data.
		widget_date.setText("01 ноября");

		widget_program_view_layout.setBackgroundColor(cur.getInt("PROGRAM_BACKGROUND_COLOR", defaultProgramBackground));
		
		int textColor = cur.getInt("PROGRAM_TEXT_COLOR", defaultProgramText); 
		widget_programTime.setTextColor(textColor);
		widget_programEndTime.setTextColor(textColor);
		widget_programChannel.setTextColor(textColor);
		widget_programName.setTextColor(textColor);
		
		int textSize = cur.getInt("WIDGET_MAIN_TEXT_SIZE", 14);
		// Integer math truncates: 14 gives 14*17/14 = 17, and 10 gives 170/14 = 12.
		widget_header.setTextSize(textSize * 17 / 14);
		// The icon edge matches the header text size in dp, converted to pixels and tinted with
		// the header text color.
		headerIcon.setImageBitmap(createIcon(getResources(), AppUtils.dpToPx(getApplicationContext(), textSize * 17 / 14), headerColor));
		widget_date.setTextSize(textSize);
		widget_programTime.setTextSize(textSize);
		widget_programEndTime.setTextSize(textSize);
		widget_programChannel.setTextSize(textSize);
		widget_programName.setTextSize(textSize);

		widget_programTime.setText("12:00");
		widget_programEndTime.setText("12:30");
		widget_programChannel.setText("1. Название канала");
		widget_programName.setText("Название программы");
	}
	
	public void onButtonSettingsClick(View clickedButton) 
	{
		DialogFragment dfrag = null;
		// Unknown button ids leave dfrag null, so nothing is shown.
		switch (clickedButton.getId()) 
		{
			case R.id.widgetHeaderBackgroundSettings: 
				dfrag = ColorPickerFactory.newInstance("HEADER_BACKGROUND_COLOR", PreferenceWidgetSettingsActivity.defaultHeaderBackground); 
				break;
			case R.id.widgetHeaderTextSettings:
				dfrag = ColorPickerFactory.newInstance("HEADER_TEXT_COLOR", PreferenceWidgetSettingsActivity.defaultHeaderText); 
				break;
			case R.id.widgetDividerBackgroundSettings:
				dfrag = ColorPickerFactory.newInstance("DIVIDER_BACKGROUND_COLOR", PreferenceWidgetSettingsActivity.defaultDividerBackground); 
				break;
			case R.id.widgetDividerTextSettings:
				dfrag = ColorPickerFactory.newInstance("DIVIDER_TEXT_COLOR", PreferenceWidgetSettingsActivity.defaultDividerText); 
				break;
			case R.id.widgetProgramBackgroundSettings:
				dfrag = ColorPickerFactory.newInstance("PROGRAM_BACKGROUND_COLOR", PreferenceWidgetSettingsActivity.defaultProgramBackground); 
				break;
			case R.id.widgetProgramTextSettings:
				dfrag = ColorPickerFactory.newInstance("PROGRAM_TEXT_COLOR", PreferenceWidgetSettingsActivity.defaultProgramText); 
				break;
		}
		if (dfrag != null) {
			dfrag.show(getFragmentManager(), "ColorPickerDialog");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.preference_widget_settings_activity_layout);

        setupActionBar(true, true);
		
		SharedPreferences cur = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		// Registered for the whole life of the activity and unregistered in onDestroy, so changes
		// made while a picker is open repaint the preview.
		cur.registerOnSharedPreferenceChangeListener(this);
		
		sizeSeekBar = (SeekBar) findViewById(R.id.seekBar1);
		sizeSeekBar.setMax(28);
		sizeSeekBar.setOnSeekBarChangeListener(this);
		
		widget_header_layout = (LinearLayout) findViewById(R.id.widgetHeaderLayout);
		headerIcon = (ImageView) findViewById(R.id.widgetHeaderIcon);
		widget_header = (TextView) findViewById(R.id.widget_header);
		widget_date = (TextView) findViewById(R.id.widget_date);

		widget_program_view_layout = (LinearLayout) findViewById(R.id.widget_program_view_layout);
		widget_programTime = (TextView) widget_program_view_layout.findViewById(R.id.widget_programTime);
		widget_programEndTime = (TextView) widget_program_view_layout.findViewById(R.id.widget_programEndTime);
		widget_programChannel = (TextView) widget_program_view_layout.findViewById(R.id.widget_programChannel);
		widget_programName = (TextView) widget_program_view_layout.findViewById(R.id.widget_programName);
		
		// Runs after every view is found, since applyPreferences touches all of them.
		applyPreferences();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = getMenuInflater();
		menuInflater.inflate(R.menu.widget_settings_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		SharedPreferences cur = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		cur.unregisterOnSharedPreferenceChangeListener(this);
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		SharedPreferences cur = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		SharedPreferences.Editor editor = cur.edit();

		int color;

		// Each theme writes all six colors in one apply, and the preference listener then repaints
		// each key. The size reset goes through the seek bar, so onProgressChanged resizes the
		// preview and onPause saves it. Other items only reach super.
		switch (item.getItemId()) {
			case R.id.lightTheme:
				color = defaultHeaderBackground;
				editor.putInt("HEADER_BACKGROUND_COLOR", color);
				color = defaultHeaderText;
				editor.putInt("HEADER_TEXT_COLOR", color);
				color = defaultDividerBackground;
				editor.putInt("DIVIDER_BACKGROUND_COLOR", color);
				color = defaultDividerText;
				editor.putInt("DIVIDER_TEXT_COLOR", color);
				color = defaultProgramBackground;
				editor.putInt("PROGRAM_BACKGROUND_COLOR", color);
				color = defaultProgramText;
				editor.putInt("PROGRAM_TEXT_COLOR", color);
				sizeSeekBar.setProgress(14);
				
				editor.apply();
				break;
			case R.id.lightTheme2:
				editor.putInt("HEADER_BACKGROUND_COLOR", getResources().getColor(R.color.color_primary_theme_light_2));
				editor.putInt("HEADER_TEXT_COLOR", Color.parseColor("#ffffff"));
				editor.putInt("DIVIDER_BACKGROUND_COLOR", Color.parseColor("#50000000"));
				editor.putInt("DIVIDER_TEXT_COLOR", Color.parseColor("#ffffff"));
				editor.putInt("PROGRAM_BACKGROUND_COLOR", Color.parseColor("#ffffff"));
				editor.putInt("PROGRAM_TEXT_COLOR", Color.parseColor("#000000"));
				sizeSeekBar.setProgress(14);
				
				editor.apply();
				break;
			case R.id.darkTheme:
				editor.putInt("HEADER_BACKGROUND_COLOR", Color.parseColor("#212121"));
				editor.putInt("HEADER_TEXT_COLOR", Color.parseColor("#ffffff"));
				editor.putInt("DIVIDER_BACKGROUND_COLOR", Color.parseColor("#70000000"));
				editor.putInt("DIVIDER_TEXT_COLOR", Color.parseColor("#ffdddddd"));
				editor.putInt("PROGRAM_BACKGROUND_COLOR", Color.parseColor("#ff333333"));
				editor.putInt("PROGRAM_TEXT_COLOR", Color.parseColor("#ffdddddd"));
				sizeSeekBar.setProgress(14);
				
				editor.apply();
				break;
		}
		
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * The size is saved here, not on every drag, and the widgets are updated only after the new
	 * values are written.
	 */
	@Override 
	protected void onPause() {
		super.onPause();

		SharedPreferences cur = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		SharedPreferences.Editor editor = cur.edit();
		editor.putInt("WIDGET_MAIN_TEXT_SIZE", sizeSeekBar.getProgress());
		editor.apply();

		WidgetRefresher.Companion.updateWidgets(getApplicationContext());
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Resizes the preview live with the same 17/14 header ratio as applyPreferences.
		widget_header.setTextSize(progress * 17 / 14);
		widget_date.setTextSize(progress);
		widget_programTime.setTextSize(progress);
		widget_programEndTime.setTextSize(progress);
		widget_programChannel.setTextSize(progress);
		widget_programName.setTextSize(progress);

		SharedPreferences cur = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		int size = seekBar.getProgress();
		// The header text color is read from preferences because it is not kept in a field.
		int headerTextColor = cur.getInt("HEADER_TEXT_COLOR", defaultHeaderText);
		headerIcon.setImageBitmap(createIcon(getResources(),AppUtils.dpToPx(getApplicationContext(), size * 17 / 14), headerTextColor));
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// Each key is checked on its own, and keys not listed, such as WIDGET_MAIN_TEXT_SIZE
		// written in onPause, change nothing.
		if (key.equals("HEADER_BACKGROUND_COLOR"))
			widget_header_layout.setBackgroundColor(sharedPreferences.getInt("HEADER_BACKGROUND_COLOR", defaultHeaderBackground));
		if (key.equals("HEADER_TEXT_COLOR"))
		{
			int headerColor = sharedPreferences.getInt("HEADER_TEXT_COLOR", defaultHeaderText);
			widget_header.setTextColor(headerColor);

			int size = sizeSeekBar.getProgress();
			// The icon is rebuilt because its color is baked into the bitmap.
			headerIcon.setImageBitmap(createIcon(getResources(), AppUtils.dpToPx(getApplicationContext(), size * 17 / 14), headerColor));
		}
		if (key.equals("DIVIDER_BACKGROUND_COLOR"))
			widget_date.setBackgroundColor(sharedPreferences.getInt("DIVIDER_BACKGROUND_COLOR", defaultDividerBackground));
		if (key.equals("DIVIDER_TEXT_COLOR"))
			widget_date.setTextColor(sharedPreferences.getInt("DIVIDER_TEXT_COLOR", defaultDividerText));
		if (key.equals("PROGRAM_BACKGROUND_COLOR"))
			widget_program_view_layout.setBackgroundColor(sharedPreferences.getInt("PROGRAM_BACKGROUND_COLOR", defaultProgramBackground));
		if (key.equals("PROGRAM_TEXT_COLOR"))
		{
			int textColor = sharedPreferences.getInt("PROGRAM_TEXT_COLOR", defaultProgramText); 
			widget_programTime.setTextColor(textColor);
			widget_programEndTime.setTextColor(textColor);
			widget_programChannel.setTextColor(textColor);
			widget_programName.setTextColor(textColor);
		}
	}
}
