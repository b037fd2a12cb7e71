/*
 * Encrypts and decrypts PIN strings with AES in ECB mode with PKCS5 padding, carrying the
 * ciphertext as Base64 text. The 128-bit key is the first 16 bytes of a SHA digest of a fixed
 * passphrase, so every instance holds the same key and a value encrypted by one instance decrypts
 * with any other. Both methods re-initialise the single Cipher before use, so one instance must
 * not be used from two threads at once. Failures are logged and reported as an empty string.
 */
package com.brasalor.core;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Base64;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Cipher for encrypting and decrypting PIN values.
 */
public class PinCipher {

  private static final Logger LOGGER = LoggerFactory.getLogger(PinCipher.class);

  private final SecretKeySpec key;

  private final Cipher cipher;


  /**
   * Creates cipher object.
   */
  public PinCipher() {
    super();

    try {
      // "SHA" selects SHA-1, whose 20-byte digest is cut to its first 16 bytes for an AES-128 key.
      MessageDigest md = MessageDigest.getInstance("SHA");
      md.update("correct horse battery staple".getBytes());
      key = new SecretKeySpec(md.digest(), 0, 16, "AES");
    } catch (NoSuchAlgorithmException ex) {
      LOGGER.error("Could not create a secret key!");
      throw new RuntimeException("Could not create a secret key!", ex);
    }

    try {
      cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
    } catch (NoSuchAlgorithmException ex) {
      LOGGER.error("Could not create a cipher!");
      throw new RuntimeException("Could not create a cipher!", ex);
    } catch (NoSuchPaddingException ex) {
      LOGGER.error("Could not create a cipher!");
      throw new RuntimeException("Could not create a cipher!", ex);
    }
  }

  public final String encrypt(String pin) {
    try {
      // Initialising on every call resets the shared cipher, which decrypt may have left in
      // decrypt mode.
      cipher.init(Cipher.ENCRYPT_MODE, key);
      // With PKCS5 padding a 4-byte PIN fills one 16-byte block, which Base64 turns into 24
      // characters.
      byte[] bytes = cipher.doFinal(pin.getBytes("UTF-8"));
      byte[] base64 = (new Base64()).encode(bytes);
      return new String(base64, "UTF-8");
    } catch (InvalidKeyException ex) {
      LOGGER.error("Could not encrypt PIN value", ex);
    } catch (IllegalBlockSizeException ex) {
      LOGGER.error("Could not encrypt PIN value", ex);
    } catch (BadPaddingException ex) {
      LOGGER.error("Could not encrypt PIN value", ex);
    } catch (UnsupportedEncodingException ex) {
      LOGGER.error("Could not encrypt PIN value", ex);
    }

    return "";
  }

  public final String decrypt(String value) {
    if (value == null) {
      // A null input yields the same empty string that signals a decryption failure.
      return "";
    }

    try {
      byte[] base64 = value.getBytes("UTF-8");
      byte[] binary = (new Base64()).decode(base64);
      cipher.init(Cipher.DECRYPT_MODE, this.key);
      byte[] decrypted = cipher.doFinal(binary);
      return new String(decrypted, "UTF-8");
    } catch (InvalidKeyException ex) {
      LOGGER.error("Could not decrypt PIN value", ex);
    } catch (IllegalBlockSizeException ex) {
      LOGGER.error("Could not decrypt PIN value", ex);
    } catch (BadPaddingException ex) {
      LOGGER.error("Could not decrypt PIN value", ex);
    } catch (UnsupportedEncodingException ex) {
      LOGGER.error("Could not decrypt PIN value", ex);
    }

    return "";
  }

}
