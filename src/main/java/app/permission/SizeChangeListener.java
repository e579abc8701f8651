/*
 * A callback that reports a new size along with the size it replaced.
 */
package app.permission;

public interface SizeChangeListener {
    void onSizeChanged(int size, int previousSize);
}
