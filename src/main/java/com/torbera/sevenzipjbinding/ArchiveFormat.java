package com.torbera.sevenzipjbinding;

/**
 * The archive formats the app tells apart. 7-Zip's own formats map by name; APM and APFS are not
 * among the formats 7-Zip 16.02 opens, and any other format maps to null.
 */
public enum ArchiveFormat {
    ISO, UDF, HFS, APM, APFS;

    static ArchiveFormat of(net.sf.sevenzipjbinding.ArchiveFormat format) {
        for (ArchiveFormat f : values()) {
            if (format != null && f.name().equals(format.name())) return f;
        }
        return null;
    }
}
