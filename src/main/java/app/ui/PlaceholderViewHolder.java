/*
 * RecyclerView holder that only wraps the given item view and adds nothing to the base class.
 */
package app.ui;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public final class PlaceholderViewHolder extends RecyclerView.ViewHolder
{

    public PlaceholderViewHolder(View itemView)
    {
        super(itemView);
    }
}
