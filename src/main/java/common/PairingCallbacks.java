package common;

/** A remote's view that can pair with a TV: asks the user for the TV's key, or to accept on the TV. */
public interface PairingCallbacks {
    void requestPairingKey();

    void showPairingPrompt();
}
