/*
 * Checks the passcode typed on PinActivity. start reads the stored value to decide between
 * creating and entering a passcode. submitPin then either saves an MD5 hex digest of the new
 * passcode or compares the digest with the stored one, and it opens the login screen when no check
 * fails.
 */
package com.example.steve.jaa.presenter;

import com.example.steve.jaa.view.PinActivity;

import java.security.MessageDigest;

public class PinPresenter extends BasePresenter<PinActivity> {
    /**
     * Static, so it is shared by all instances; start sets it each time from whether a stored
     * passcode exists.
     */
    private static boolean firstRun = true;

    public PinPresenter() {
    }

    public void submitPin() {
        String pin = view.getPin();
        boolean ok = true;
        
        // The empty check applies only when creating; otherwise an empty entry is hashed and
        // compared like any other.
        if (firstRun && pin.length() < 1) {
            view.showPinTooShort();
            ok = false;
        } else {
            MessageDigest md = null;
            try {
                md = MessageDigest.getInstance("MD5");
            } catch (Exception ex) {
            }
            if (md != null) {
                md.update(pin.getBytes());
                StringBuilder sb = new StringBuilder();
                for (byte b : md.digest()) {
                    sb.append(Integer.toHexString(b));
                }
                String hash = sb.toString();
                if (firstRun) {
                    view.savePin(hash);
                } else {
                    String code = view.loadSavedPin("");
                    if (code.compareTo(hash) != 0) {
                        view.setReenterVisible(true);
                        view.showInvalidPin();
                        ok = false;
                    }
                }

                if (ok) {
                    view.openLogin();
                }
            }
        }
    }

    public void start() {
        String savedPin = view.loadSavedPin("");
        firstRun = (savedPin.length() == 0);
        view.setCreateVisible(firstRun);
        view.setEnterVisible(!firstRun);
        view.setReenterVisible(false);
    }

    public void stop() {}
}
