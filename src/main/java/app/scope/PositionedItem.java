package app.scope;

/**
 * Item bound to the position given at construction. The field is final, so the position never
 * changes.
 */
public final class PositionedItem extends fb.k_2
{

    public final int position;

    public PositionedItem(int position)
    {
        this.position = position;
    }
}
