/* Stand-in for Samsung's MultiScreen SDK (com.samsung.multiscreen, a vendor jar no registry here serves): only the
 * members the older version's SamsungTVRemoteControlService calls. The "TV" is one stand-in Samsung TV held in this
 * process, with the TV-side app that answers the remote's commands. */
package com.samsung.multiscreen;

/** Stand-in for MultiScreen's Search: start() finds the one stand-in Samsung TV ({@link Service#STAND_IN_TV}). */
public class Search {
    public interface OnServiceFoundListener { void onFound(Service service); }

    public interface OnServiceLostListener { void onLost(Service service); }

    private OnServiceFoundListener foundListener;
    private OnServiceLostListener lostListener;
    private boolean searching;

    public void setOnServiceFoundListener(OnServiceFoundListener listener) { foundListener = listener; }

    public void setOnServiceLostListener(OnServiceLostListener listener) { lostListener = listener; }

    public boolean start() {
        if (searching) return false;
        searching = true;
        if (foundListener != null) foundListener.onFound(Service.STAND_IN_TV);
        return true;
    }

    public boolean stop() {
        boolean was = searching;
        searching = false;
        return was;
    }
}
