/*
 * Hosts the settings fragment and runs the calendar permission flow that the fragment and its
 * dialogs call into. Requests start in requestCalendarAccess or requestWriteCalendarAccess. These
 * show an explanation dialog, ask for WRITE_CALENDAR, or move on to READ_CALENDAR and the reminder
 * calendar dialog. Every permission request here uses code 4 and ends in
 * onRequestPermissionsResult. A calendar_permission_blocked flag in the fragment's preferences
 * records a permanent refusal, so later attempts show CalendarPermissionDialog2 instead of the
 * system prompt. Several methods only forward to preferencesFragment or the view model, so they
 * depend on onCreate having run.
 */
package obvirel.TVGuide;

import android.Manifest;
import android.app.Fragment;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProviders;

/**
 * Активити, отображающая настройки
 */
public class PreferencesActivity extends BaseActivity implements PreferencesListener
{

    private obvirel.TVGuide.viewmodel.PreferencesViewModel viewModel;
    private PreferencesFragment preferencesFragment;

	/**
	 * Asks for read access only when the fragment reports that calendar access is not enabled;
	 * otherwise nothing happens.
	 */
	public void checkReminderPermission()
    {
        if (!preferencesFragment.isCalendarAccessEnabled())
			requestReadCalendarAccess();
	}

	@Override
	public void openAppSettings()
	{
		// Opens the system details screen for this app's package, where a permission refused for
		// good can still be granted by hand.
		Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		intent.setData(Uri.parse("package:obvirel.TVGuide"));
		startActivity(intent);
	}

	/**
	 * Maps the clicked button's id to a page and opens it with ACTION_VIEW. Any other id returns
	 * without starting anything.
	 */
	public void onSocialClick(View view)
    {
        Intent intent;
        switch (view.getId())
        {
            case R.id.fb_button:
                intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://www.facebook.com/groups/example-group/"));
                break;
            case R.id.tw_button:
                intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://twitter.com/example_page"));
                break;
            case R.id.vk_button:
                intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://vk.com/example_page"));
                break;
            default:
                return;
        }
        startActivity(intent);
    }

    @Override
    public void onCalendarPermissionRequested()
    {
        requestCalendarPermission();
    }

    /**
     * Once the flag is set, the system prompt is skipped and a non-cancelable dialog is shown
     * instead, because Android would not show the prompt again.
     */
    private void requestCalendarPermission()
    {
        SharedPreferences preferences = preferencesFragment.getPreferences();
        boolean wasBlocked = preferences.getBoolean("calendar_permission_blocked", false);

        if (wasBlocked)
        {
            DialogFragment dialog2 = CalendarPermissionDialog2.newInstance();
            dialog2.setCancelable(false);
            dialog2.show(getSupportFragmentManager(), "CalendarPermissionExplanationDialog2");
        }
        else
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_CALENDAR}, 4);
    }

    public void resetSettings()
    {
        preferencesFragment.resetSettings();
    }

    public void applyDefaults()
    {
        preferencesFragment.applyDefaults();
    }

    /**
     * Relaunches this screen with the intent that started it.
     */
    public void restartActivity()
    {
        Intent intent = getIntent();
        finish();
        startActivity(intent);
    }

    /**
     * If write access is missing, shows the explanation dialog when Android asks for a rationale,
     * and otherwise requests the permission. If access is already granted, it hands over to
     * checkReminderPermission, which may still ask for read access.
     */
    public void requestCalendarAccess()
    {
        if (!PermissionUtils.hasWriteCalendarPermission(getApplicationContext()))
        {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_CALENDAR))
            {
                DialogFragment dialog =
                        CalendarPermissionExplanationDialog.newInstance();
                dialog.setCancelable(false);
                dialog.show(getSupportFragmentManager(), "CalendarPermissionExplanationDialog");
            }
            else
                requestCalendarPermission();
        }
        else
            checkReminderPermission();
    }

    public void showRatingPrompt()
    {
        RatingPrompt.Companion.show(this, true);
    }

    /**
     * Same path as requestCalendarAccess, except that with write access already granted it goes
     * straight to the read step without asking the fragment first.
     */
    public void requestWriteCalendarAccess()
    {
        if (!PermissionUtils.hasWriteCalendarPermission(getApplicationContext()))
        {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_CALENDAR))
            {
                DialogFragment dialog =
                        CalendarPermissionExplanationDialog.newInstance();
                dialog.setCancelable(false);
                dialog.show(getSupportFragmentManager(), "CalendarPermissionExplanationDialog");
            }
            else
                requestCalendarPermission();
        }
        else
            requestReadCalendarAccess();
    }

    public void setPreferenceEnabled(boolean enabled)
    {
        preferencesFragment.setPreferenceEnabled(enabled);
    }

    public void setSelectedTheme(int selected)
    {
        viewModel.setTheme(selected);
    }

    /**
     * With read access the reminder calendar dialog opens at once and cannot be dismissed by
     * cancelling. Without it, the result comes back through onRequestPermissionsResult with code
     * 4.
     */
    public void requestReadCalendarAccess()
    {
        if (!PermissionUtils.hasReadCalendarPermission(getApplicationContext()))
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_CALENDAR}, 4);
        else
        {
            DialogFragment dialog = ReminderCalendarDialog.newInstance();
            dialog.setCancelable(false);
            dialog.show(getSupportFragmentManager(), "ReminderCalendarDialog");
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any return with request code 5 recreates the screen, whatever the result code.
        if (requestCode == 5)
            restartActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.preferences_activity_layout);
        setupToolbar(true);

        // The fragment is looked up by tag first, so after recreation the one the framework
        // restored is reused instead of a second one being added.
        Fragment fragment = getFragmentManager().findFragmentByTag("PreferencesFragment");
        if (fragment == null)
        {
            preferencesFragment = new PreferencesFragment();
            getFragmentManager().beginTransaction()
                    .replace(R.id.frame_layout, preferencesFragment, "PreferencesFragment")
                    .commit();
        }
        else
            preferencesFragment = (PreferencesFragment) fragment;

        viewModel = ViewModelProviders.of(this).get(obvirel.TVGuide.viewmodel.PreferencesViewModel.class);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 4)
        {
            // An empty result array is ignored. Only the first entry is checked, because each
            // request here asks for a single permission.
            if (grantResults.length > 0)
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    checkReminderPermission();
                    setSelectedTheme(4);
                }
                else
                {
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(PreferencesActivity.this,
                            Manifest.permission.WRITE_CALENDAR))
                    {   // Пользователь запретил повторные запросы разрешения
                        SharedPreferences preferences = preferencesFragment.getPreferences();
                        preferences.edit().putBoolean("calendar_permission_blocked", true).apply();
                    }
                }
        }
    }
}
