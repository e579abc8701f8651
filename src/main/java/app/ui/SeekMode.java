/*
 * Three seek modes, BY_NUM, TO_END and AFTER, with no behavior of their own.
 */
package app.ui;

public enum SeekMode
{
    BY_NUM,
    TO_END,
    AFTER
}
