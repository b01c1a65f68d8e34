package unnamed;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import kotlin.Pair;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/**
 * Holds information about a boot image and its entries
 */
public final class BootImageInfo {

	public boolean isEnabled;
	public boolean isHidden;
	public boolean isPrepared;
	public boolean isDefault;
	public boolean isEncrypted;
	public boolean isHeadless;
	public boolean isLocked;
	public boolean isLegacy;
	public boolean hasUsb;
	public boolean hasIso;
	public boolean hasBios;
	public boolean hasEfi;
	public boolean hasNetwork;
	public boolean hasReactosFallback;
	public boolean hasPatch;
	public boolean hasUpdate;
	public boolean hasSdk;
	public boolean hasDrivers;
	public boolean hasHotfix;
	public boolean isRemovable;
	/** The image was read to the end of its inspection. */
	public boolean isReady;
	/** The image opened as an archive with entries: an ISO or UDF image, or a compressed file. */
	public boolean hasEntries;
	/** The archive is a compressed file (gz, xz, zip...), not an ISO or UDF image. */
	public boolean isCompressed;

	public final ArrayList entries = new ArrayList<>();
	public final ArrayList files = new ArrayList<>();

	/** OS version, -1 if unknown */
	public int osVersion = -1;

	/** Architecture value from the ARCH tag */
	public int arch = 0x09;

	public boolean isValid;

	public String path = "";

	public String name = "";

	/** The image's own volume label (an ISO's volume identifier), "" when it has none */
	public String label = "";

	/** Build number from the BUILD tag */
	public int build;

	public long timestamp;

	/** Files from this size on (4 GiB) don't fit FAT32: they are listed in images. */
	public static long largeFileSize = 4294967296L;
	public final ArrayList images = new ArrayList<>();
	public final ArrayList<BootEntry> bootloaders = new ArrayList<>();
	public boolean loaded;

	/**
	 * False only when there are no entries, it is not enabled, has no hotfix or patch files, and
	 * osVersion is unknown or 0.
	 */
	public boolean needsSetup() {
		boolean isPortable = entries.isEmpty() && !isEnabled && !hasHotfix
				&& !isEnabled && !hasPatchFiles() && osVersion <= 0;
		return !isPortable;
	}

	/**
	 * Whether this image contains only a single install.wim
	 */
	public boolean hasSingleWim() {
		// Throws ClassCastException if the single element is not a Pair; the first component (the
		// file name) must equal the name exactly, case included.
		return images.size() == 1 && "install.wim".equals(((Pair) images.get(0)).getFirst());
	}

	public boolean isPrepared() {
		return isPrepared;
	}

	public boolean hasPatchFiles() {
		return hasPatch || hasUpdate || hasSdk;
	}

	/**
	 * With no GRUB normal-mod entry, the reactos fallback flag decides.
	 */
	public boolean hasGrubNormalMod() {
		if (bootloaders != null) {
			for (BootEntry e : bootloaders) {
				if (e.type == BootEntryType.GRUB_NORMAL_MOD) return true;
			}
		}
		return hasReactosFallback;
	}

	/**
	 * Whether this image contains a ReactOS bootloader entry
	 */
	public boolean hasReactos() {
		if (bootloaders != null) {
			for (BootEntry e : bootloaders) {
				if (e.type == BootEntryType.REACtOS) return true;
			}
		}
		return false;
	}

	/**
	 * Whether this image contains a WinInst entry
	 */
	public boolean hasWininst() {
		if (bootloaders != null) {
			for (BootEntry e : bootloaders) {
				if (e.type == BootEntryType.WININST) return true;
			}
		}
		return false;
	}

	/**
	 * Parses OS version, build and architecture from XML with MAJOR/MINOR/BUILD/ARCH tags
	 */
	public void parseVersionXml(String xmlContent) {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// Do not resolve external entities
			try {
				factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (Exception ignored) {
			}
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document doc = builder.parse(new ByteArrayInputStream(xmlContent.getBytes(CharsetHolder.charset)));

			NodeList majorNodes = doc.getElementsByTagName("MAJOR");
			NodeList minorNodes = doc.getElementsByTagName("MINOR");
			NodeList buildNodes = doc.getElementsByTagName("BUILD");

			// osVersion and build change only when all three tags exist; otherwise both keep their
			// prior values.
			if (majorNodes.getLength() > 0 && minorNodes.getLength() > 0 && buildNodes.getLength() > 0) {
				// Only the first element of each tag is read, and unparsable text counts as 0.
				Integer majorVal = PathPrefixChecks.toIntOrNull(majorNodes.item(0).getTextContent());
				int major = majorVal != null ? majorVal : 0;
				Integer minorVal = PathPrefixChecks.toIntOrNull(minorNodes.item(0).getTextContent());
				int minor = minorVal != null ? minorVal : 0;
				Integer buildVal = PathPrefixChecks.toIntOrNull(buildNodes.item(0).getTextContent());
				build = buildVal != null ? buildVal : 0;

                // Examples: major 4 gives 0; 6.1 gives 7; 6.2 and 6.3 both give 8; 6.4 and up give
                // 10. Major 5, 7 to 9, or above 10 leaves osVersion unchanged.
                if (major < 5) {
					osVersion = 0;
				} else if (major == 6) {
					if (minor == 0) osVersion = 6;
					else if (minor == 1) osVersion = 7;
					else if (minor == 2) osVersion = 8;
					else if (minor == 3) osVersion = 8;
					else if (minor >= 4) osVersion = 10;
				} else if (major == 10) {
					// The threshold is inclusive: build 22000 gives 11, but build 21999 still gives
					// 10.
					if (build >= 22000) osVersion = 11;
					else osVersion = 10;
				}
			}

			// Parse ARCH
			NodeList archNodes = doc.getElementsByTagName("ARCH");
			// Unparsable ARCH text resets arch to 9, the field's default; a missing tag keeps the
			// current value.
			if (archNodes.getLength() > 0) {
				Integer archVal = PathPrefixChecks.toIntOrNull(archNodes.item(0).getTextContent());
				arch = archVal != null ? archVal : 9;
			}
		} catch (Exception exception) {
		}
	}

	public void markLoaded() {
		this.loaded = true;
	}
}
