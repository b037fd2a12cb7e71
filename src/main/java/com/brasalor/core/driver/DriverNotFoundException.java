/*
 * Reports, as a SignerException, that no driver was found in the system for the selected reader,
 * with an optional path appended to the message.
 */
package com.brasalor.core.driver;

import com.brasalor.core.SignerException;

public final class DriverNotFoundException extends SignerException {

  /**
   * The path follows the fixed message after ".:"; a null path is appended as the text "null".
   */
  public DriverNotFoundException(String path) {
    super("Nie znaleziono sterownika dla wybranego czytnika w systemie.:" + path);
  }

  public DriverNotFoundException() {
    super("Nie znaleziono sterownika dla wybranego czytnika w systemie.");
  }

}
