/*
 * Remembers a PIN for one reader: it stores the PIN in the PinMap that AppletParams shares, then
 * posts "reader:encrypted PIN" to the pinUrl parameter.
 */
package com.brasalor.signing;

import com.brasalor.AppletParams;
import com.brasalor.core.HttpPoster;
import com.brasalor.core.PinCipher;
import com.brasalor.core.driver.PostException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Task zapamiętujący PIN: zapisuje go w pamięci apletu i wysyła zaszyfrowany na adres pinUrl.
 */
public class SendToUrlTask implements Runnable {

    private static final Logger log = LoggerFactory.getLogger(SendToUrlTask.class);

    private final int readerNumber;
    private final String pin;

    public SendToUrlTask(int readerNumber, String pin) {
        this.readerNumber = readerNumber;
        this.pin = pin;
    }

    @Override
    public void run() {
        // The PIN is cached before the post, so it stays in memory even if sending fails.
        AppletParams.getPinHolder().putPin(readerNumber, pin);
        try {
            // For example, reader 2 sends "2:" followed by the PinCipher output.
            HttpPoster.post(readerNumber + ":" + new PinCipher().encrypt(pin), AppletParams.getPinUrl());
        } catch (PostException ex) {
            // A failed post is only logged. This class is not an AbstractSignTask, so no error
            // message reaches a progress dialog.
            log.error("Could not send the PIN", ex);
        }
    }
}
