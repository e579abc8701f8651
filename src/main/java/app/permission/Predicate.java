package app.permission;

/**
 * A single yes-or-no check; implementations answer it only through isEnabled.
 */
public interface Predicate {

    public abstract boolean isEnabled();
}
