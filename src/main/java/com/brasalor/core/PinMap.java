/*
 * Builds a per-device PIN lookup from a string of "device:encryptedPin" pairs separated by
 * semicolons, decrypting each value with PinCipher. Malformed, undecryptable, non-numeric and
 * repeated entries are logged and skipped, and the first valid entry for a device wins. Afterwards
 * PINs can be read, overwritten or removed by device number, with an absent device read as an
 * empty string.
 */
package com.brasalor.core;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * PIN cache for decrypted PIN values.
 */
public class PinMap {

  private final Map pins = new HashMap();

  private static final Logger LOGGER = LoggerFactory.getLogger(PinMap.class);


  /**
   * Creates PIN cache from ecrypted PIN values.
   * 
   * @param pinString String with encrypted PIN values in format:
   *          deviceNo1:pin1;deviceNo2:pin2;...
   */
  public PinMap(String pinString) {
    super();

    if (pinString == null || pinString.isEmpty()) {
      return;
    }

    final PinCipher pinCipher = new PinCipher();

    // decrypt each PIN value
    String[] pairs = pinString.split(";");
    for (String pair : pairs) {
      String[] splitPair = pair.split(":");
      String pin;
      // "3:abc:d" splits into three parts and "3:" into one, since split drops trailing empty
      // strings, so both are rejected here.
      if ((splitPair.length != 2) || (splitPair[0].isEmpty()) || (splitPair[1].isEmpty())) {
        LOGGER.error("Wrong PIN pair - couldn't split: >" + pair + "<");
      } else {
        // decrypt returns an empty string on any failure, which is how a bad ciphertext is caught.
        if ((pin = pinCipher.decrypt(splitPair[1])).isEmpty()) {
          LOGGER.error("Wrong PIN pair - couldn't split: >" + pair + "<");
        } else {
          int deviceIndex = 0;
          try {
            deviceIndex = Integer.parseInt(splitPair[0]);
          } catch (NumberFormatException e) {
            LOGGER.error("Wrong PIN pair - couldn't parse device number: " + splitPair[0], e);
            continue;
          }
          if (this.pins.containsKey(Integer.valueOf(deviceIndex))) {
            LOGGER.error("Duplicate PIN pair found for: >" + pair + "<");
          } else {
            LOGGER.debug("Adding pin for device: " + deviceIndex);
            this.pins.put(Integer.valueOf(deviceIndex), pin);
          }
        }
      }
    }
  }

  public final String getPin(int deviceIndex) {
    Object pin = pins.get(Integer.valueOf(deviceIndex));
    return pin == null ? "" : (String) pin;
  }

  public final void putPin(int deviceIndex, String pin) {
    pins.put(Integer.valueOf(deviceIndex), pin);
  }

  public final void clearPin(int deviceIndex) {
    pins.remove(Integer.valueOf(deviceIndex));
  }

}
