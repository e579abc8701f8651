/*
 * A RelativeLayout that acts as one Checkable and passes its checked, toggle and enabled state on
 * to its Checkable descendants. Descendants are gathered once, after inflation, so views added
 * later are not tracked.
 */
package obvirel.TVGuide;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Checkable;
import android.widget.RadioButton;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

public class CheckableRelativeLayout extends RelativeLayout implements Checkable
{
	private boolean checked;
	private List<Checkable> checkables;

	public CheckableRelativeLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(attrs);
	}

	/**
	 * Walks the tree depth-first. A ViewGroup that is itself Checkable is added, and its children
	 * are still searched.
	 */
	private void collectCheckables(View v)
	{
		if (v instanceof Checkable)
		{
			checkables.add((Checkable) v);
		}

		if (v instanceof ViewGroup)
		{
			ViewGroup vg = (ViewGroup) v;

			for (int i = 0, len = vg.getChildCount(); i < len; i++)
			{
				collectCheckables(vg.getChildAt(i));
			}
		}
	}

	private void init(AttributeSet attrs)
	{
		checked = false;
		checkables = new ArrayList<Checkable>(5);
	}

	public boolean isChecked()
	{
		return checked;
	}

	@Override
	protected void onFinishInflate()
	{
		super.onFinishInflate();

		for (int i = 0, len = getChildCount(); i < len; i++)
		{
			collectCheckables(getChildAt(i));
		}
	}

	public void setChecked(boolean checked)
	{
		this.checked = checked;
		for (Checkable c : checkables)
		{
			c.setChecked(checked);
		}
	}

	@Override
	public void setEnabled(boolean enabled)
	{
		super.setEnabled(enabled);
		// checkables is null until init runs after the super constructor, so a setEnabled call
		// made before that only updates this view.
		if (checkables != null)
		{
			for (Checkable checkable : checkables)
			{
				// Only CheckBox and RadioButton descendants follow the enabled state; other
				// Checkables keep their own.
				if (checkable instanceof CheckBox)
				{
					((CheckBox) checkable).setEnabled(enabled);
				}
				if (checkable instanceof RadioButton)
				{
					((RadioButton)checkable).setEnabled(enabled);
				}
			}
		}
	}

	public void toggle()
	{
		this.checked = !this.checked;

		// Each child flips its own state, so a child that was out of step with this layout stays
		// out of step; setChecked makes them all equal.
		for (Checkable c : checkables)
		{
			c.toggle();
		}
	}
}
