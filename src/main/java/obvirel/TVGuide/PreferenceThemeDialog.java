/*
 * Theme preference shown as a dialog with a single-choice list of three theme names; the position
 * of the chosen row is stored as an int. The stored value is the list index, so the order in which
 * the names are added decides the number each theme gets. On OK the checked position is persisted
 * and ThemeManager applies the theme at once.
 */
package obvirel.TVGuide;

import android.content.Context;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

public class PreferenceThemeDialog extends DialogPreference
{

    private ListView listView;

    public PreferenceThemeDialog(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public PreferenceThemeDialog(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
	protected View onCreateDialogView()
    {
		// Используемые темы
		List<String> strings = new ArrayList<>();
		strings.add(getContext().getResources().getString(R.string.preference_theme_light));
		strings.add(getContext().getResources().getString(R.string.preference_theme_dark));
        strings.add(getContext().getResources().getString(R.string.preference_theme_light_2));

		// Контент диалога - список с единичным выбором
		listView = new ListView(getContext());
		listView.setAdapter(new ArrayAdapter(getContext(),
			R.layout.simple_list_item_single_choice_for_dialog, strings));
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		// With nothing persisted yet, the checked row comes from the
		// preference_theme_key_default_value integer resource.
		int pos = getPersistedInt(getContext().getResources().getInteger(R.integer.preference_theme_key_default_value));
		listView.setItemChecked(pos, true);

		return listView;
	}

	@Override
	protected void onDialogClosed(boolean positiveResult)
    {
		super.onDialogClosed(positiveResult);

		if (positiveResult)
        {
			persistInt(listView.getCheckedItemPosition());
            ThemeManager.Companion.applyTheme(getContext());
		}
	}

}
