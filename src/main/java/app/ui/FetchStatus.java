/*
 * Six fetch states: NONE, IN_PROGRESS, two not-found variants and two error variants.
 */
package app.ui;

public enum FetchStatus {
    NONE,
    IN_PROGRESS,
    NOT_FOUND,
    NOT_FOUND_V4,
    ERROR_AUTH,
    ERROR;
}
