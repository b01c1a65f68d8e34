package com.torbera.sevenzipjbinding;

/** A seekable stream 7-Zip reads an archive from. */
public interface IInStream extends net.sf.sevenzipjbinding.IInStream {
}
