package com.brasalor.core;

/**
 * Exception thrown when the document to sign could not be fetched.
 */
public final class DocumentFetchException extends SignerException {

  public DocumentFetchException(String documentUrl, Throwable cause) {
    super("Nie udało się pobrać dokumentu: " + documentUrl);
    initCause(cause);
  }

}
