/*
 * Shows the advanced Smart TV preference screen, inflated from its XML resource when the fragment
 * is created.
 */
package obvirel.TVGuide;

import android.os.Bundle;
import android.preference.PreferenceFragment;

public class SmartTVAdvancedPreferences extends PreferenceFragment 
{

    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.smart_tv_advanced);
    }
}
