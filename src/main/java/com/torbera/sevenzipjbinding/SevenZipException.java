/*
 * Wraps 7-Zip failures in this package's exception type, keeping message and cause.
 */
package com.torbera.sevenzipjbinding;

public class SevenZipException extends net.sf.sevenzipjbinding.SevenZipException {
    public SevenZipException(String message, Throwable cause) {
        super(message, cause);
    }
}
