package com.brasalor.core;

/**
 * Base exception class for Signer exceptions.
 */
public class SignerException extends Exception {

  public SignerException(String exceptionMessage) {
    super(exceptionMessage);
  }

}
