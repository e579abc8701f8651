/*
 * A lock-free linked list node that carries only a fixed integer position.
 */
package app.scope;

public final class PositionedItem extends kotlinx.coroutines.internal.LockFreeLinkedListNode
{

    public final int position;

    public PositionedItem(int position)
    {
        this.position = position;
    }
}
