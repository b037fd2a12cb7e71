package com.brasalor.core.driver;

/**
 * Exception thrown when content could not be posted.
 */
public final class PostException extends Exception {}
