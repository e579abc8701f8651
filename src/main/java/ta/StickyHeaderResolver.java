package ta;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

// Header source for obvirel.TVGuide.StickyRecyclerView (makes, binds and tells header rows).
public interface StickyHeaderResolver {

    RecyclerView.ViewHolder createHeaderViewHolder(ViewGroup parent);

    void bindHeaderViewHolder(RecyclerView.ViewHolder holder, int position);

    boolean isHeader(int position);
}
