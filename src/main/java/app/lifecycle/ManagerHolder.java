/*
 * Holds one ApiManager, fixed at construction.
 */
package app.lifecycle;

public final class ManagerHolder {
    public final ApiManager manager;

    public ManagerHolder(ApiManager manager) {
        this.manager = manager;
    }
}
