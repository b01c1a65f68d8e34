package com.torbera.sevenzipjbinding;

import net.sf.sevenzipjbinding.simple.ISimpleInArchive;
import net.sf.sevenzipjbinding.SevenZipNativeInitializationException;

/** Opens archives through 7-Zip, loading its native library on first use. */
public final class SevenZip {
    private SevenZip() {
    }

    public static synchronized void initSevenZipFromPlatformJAR() throws SevenZipNativeInitializationException {
        if (!net.sf.sevenzipjbinding.SevenZip.isInitializedSuccessfully()) {
            // A folder of its own for the unpacked library: the default one is shared by every
            // process and class loader, and unpacking over a loaded copy crashes its user.
            try {
                net.sf.sevenzipjbinding.SevenZip.initSevenZipFromPlatformJAR(
                        java.nio.file.Files.createTempDirectory("sevenzip").toFile());
            } catch (java.io.IOException e) {
                throw new SevenZipNativeInitializationException(e.getMessage(), e);
            }
        }
    }

    /** A null format lets 7-Zip detect it. */
    public static IInArchive openInArchive(ArchiveFormat format, IInStream stream) throws SevenZipException {
        try {
            initSevenZipFromPlatformJAR();
            net.sf.sevenzipjbinding.IInArchive archive = net.sf.sevenzipjbinding.SevenZip.openInArchive(
                    format == null ? null : net.sf.sevenzipjbinding.ArchiveFormat.valueOf(format.name()), stream);
            return new IInArchive() {
                @Override
                public ArchiveFormat getArchiveFormat() {
                    return ArchiveFormat.of(archive.getArchiveFormat());
                }

                @Override
                public ISimpleInArchive getSimpleInterface() {
                    return archive.getSimpleInterface();
                }

                @Override
                public void close() throws SevenZipException {
                    try {
                        archive.close();
                    } catch (net.sf.sevenzipjbinding.SevenZipException e) {
                        throw new SevenZipException(e.getMessage(), e);
                    }
                }
            };
        } catch (SevenZipException e) {
            throw e;
        } catch (Exception e) {
            throw new SevenZipException(e.getMessage(), e);
        }
    }
}
