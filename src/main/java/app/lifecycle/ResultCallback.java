/*
 * Callback that receives a single result as an Object.
 */
package app.lifecycle;

public interface ResultCallback {
    void deliver(Object obj);
}
