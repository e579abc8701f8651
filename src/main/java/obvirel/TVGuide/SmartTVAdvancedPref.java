/*
 * Loads the advanced smart TV preferences from XML and then turns off the reserved icon space on
 * the loaded items.
 */
package obvirel.TVGuide;

import android.os.Bundle;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceGroup;
import androidx.preference.PreferenceGroupKt;
import androidx.preference.PreferenceScreen;

/**
 * Calls setIconSpaceReserved(false) on every top-level preference and on the direct children of each group. Deeper
 * nesting levels are not visited.
 */
public final class SmartTVAdvancedPref extends PreferenceFragmentCompat {
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.smart_tv_advanced, rootKey);
        // The top-level count is read once, before the loop; the screen is fetched again on each
        // pass.
        int count = getPreferenceScreen().getPreferenceCount();
        for(int i = 0; i < count; i++)
        {
            PreferenceScreen preferenceScreen = getPreferenceScreen();
            Preference pref = PreferenceGroupKt.get(preferenceScreen, i);
            pref.setIconSpaceReserved(false);
            // Only groups have children to visit, and the inner loop covers just their direct
            // members.
            if(pref instanceof PreferenceGroup)
            {
                for(int j = 0, count2 = ((PreferenceGroup)pref).getPreferenceCount(); j < count2; j++)
                {
                    androidx.preference.PreferenceGroup preferenceGroup = (PreferenceGroup)pref;
                    Preference pref2 = androidx.preference.PreferenceGroupKt.get(preferenceGroup, j);
                    pref2.setIconSpaceReserved(false);
                }

            }
        }

    }

}
