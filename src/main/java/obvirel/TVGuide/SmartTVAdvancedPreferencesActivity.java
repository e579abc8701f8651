/*
 * Shows smart_tv_advanced_activity_layout under the shared toolbar; all of its content comes from
 * that layout.
 */
package obvirel.TVGuide;

import android.os.Bundle;

import common.BaseActivity;

public class SmartTVAdvancedPreferencesActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.smart_tv_advanced_activity_layout);
        initToolbar(true, true);
    }
}
