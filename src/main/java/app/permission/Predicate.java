package app.permission;

/**
 * A single yes-or-no check; implementations answer it only through isEnabled.
 */
public interface Predicate {

    public default boolean isEnabled() { return false; }

    /** Back press handed to the page; true when it consumed it. */
    public default boolean onBackPressed() { return false; }
}
