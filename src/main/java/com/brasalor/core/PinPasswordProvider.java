package com.brasalor.core;

import java.security.cert.X509Certificate;

import xades4j.providers.impl.KeyStoreKeyingDataProvider.KeyEntryPasswordProvider;
import xades4j.providers.impl.KeyStoreKeyingDataProvider.KeyStorePasswordProvider;

/**
 * Gives the PIN of the card both for the key store and for its key entries.
 */
public final class PinPasswordProvider implements KeyStorePasswordProvider, KeyEntryPasswordProvider {

  private final String pin;


  public PinPasswordProvider(String pin) {
    this.pin = pin;
  }

  @Override
  public char[] getPassword() {
    return pin.toCharArray();
  }

  @Override
  public char[] getPassword(String entryAlias, X509Certificate entryCert) {
    return pin.toCharArray();
  }

}
