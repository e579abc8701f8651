package app.ui;

import android.view.View;

import androidx.recyclerview.widget.r2_2;

/**
 * Holds only its item view and keeps no binding state of its own.
 */
public final class PlaceholderViewHolder extends r2_2
{

    public PlaceholderViewHolder(View itemView)
    {
        super(itemView);
    }
}
