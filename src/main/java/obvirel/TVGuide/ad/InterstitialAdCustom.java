package obvirel.TVGuide.ad;

import android.content.Context;

/**
 * Interstitial ad stub: nothing is ever loaded or shown, all hooks are no-ops.
 */
public final class InterstitialAdCustom {

    public interface AdListener {

        void onAdLoaded();

        void onAdFailedToLoad();

        void onAdShown();

        void onDismiss();

    }

    private final AdListener listener;

    public InterstitialAdCustom(AdListener listener) {
        this.listener = listener;
    }


    private Object interstitialAd;
    /**
     * No method ever sets these flags, so isLoaded, isDismissed and isFailed always return false
     * and callers waiting on any of them never see a change.
     */
    private boolean dismissed;
    private boolean failed;
    private boolean loaded;

    public boolean isLoaded() {
        return loaded;
    }

    public boolean isDismissed() {
        return dismissed;
    }

    public boolean isFailed() {
        return failed;
    }

    public void loadAd(Context context, String adUnitId) {
        // Intentionally no-op: no interstitial is ever loaded.
    }

    public void show() {
        // Intentionally no-op.
    }

    public void destroy() {
        // Intentionally no-op.
    }

    public static final class Companion {
        private Companion() {
        }

        public void setEnabled(boolean enabled) {
            // No-op.
        }
    }

    /**
     * The single shared instance; its constructor is private, and setEnabled ignores whatever
     * value it is given.
     */
    public static final Companion Companion = new Companion();

}
