/*
 * Handle to an opened archive, closable by try-with-resources.
 */
package com.torbera.sevenzipjbinding;

import net.sf.sevenzipjbinding.simple.ISimpleInArchive;

/** An archive opened by {@link SevenZip#openInArchive}. */
public interface IInArchive extends AutoCloseable {
    /**
     * Null when ArchiveFormat has no constant of that name.
     */
    ArchiveFormat getArchiveFormat();

    ISimpleInArchive getSimpleInterface();

    @Override
    void close() throws SevenZipException;
}
