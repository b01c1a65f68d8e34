/*
 * Parses a disc image laid out in 2048-byte sectors whose descriptors begin with a 16-byte tag.
 * readDescriptors collects volume descriptors into storage and follows any extent they point to.
 * readFileEntries then scans each partition for the file set descriptor and builds a FileEntry
 * tree from the directory records it reaches. The same class wraps AES-GCM encryption with a key
 * kept in the Android Keystore, and holds back network requests that share a cache key with one in
 * flight. The four Object fields are shared by these parts and each method casts them to the type
 * it needs, so callers must prepare them in order: readDescriptors before readFileEntries, a
 * HashMap in fileIdMap before readFileEntries, and initKeyStore before encrypt or decrypt.
 */
package unnamed;

import android.security.keystore.KeyGenParameterSpec;
import android.util.Base64;
import android.util.Pair;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.BlockingQueue;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

/**
 * Also the completion listener for requests it lets through: beginRequest registers this object on
 * each request sent onward, and finishRequest then releases the next staged request for the same
 * cache key.
 */
public final class UdfReader implements RequestCompleteListener {
  /**
   * Non-null only after initKeyStore has loaded a secret key; encrypt returns null while it is
   * null.
   */
  public Object encryptor;
  /**
   * Holds a different type depending on the caller: the constructor's map, the SecretKey after
   * initKeyStore, the descriptor ArrayList that readDescriptor creates when null, or the HashMap
   * from cache key to staged requests used by beginRequest and finishRequest.
   */
  public Object storage;

  /**
   * Read as a HashMap from partition reference to partition start sector by readFileEntries and
   * readFileEntry, as the non-null check in decrypt, and as the CancellableThread that
   * finishRequest cancels when queueing is interrupted.
   */
  public Object fileIdMap;
  /** The sectors found holding an anchor volume descriptor pointer (tag id 2), by pageIndexScan. */
  public final ArrayList<Long> partitionTypes = new ArrayList<>();
  /**
   * Read as the KeyGenParameterSpec by initKeyStore when the key alias is missing, and as the
   * BlockingQueue that finishRequest feeds released requests into.
   */
  public Object keySpec;

  /**
   * Leaves the crypto and queue fields null, so encrypt and decrypt return null until initKeyStore
   * runs; beginRequest and finishRequest cast the map to HashMap, so it must be one at runtime.
   */
  public UdfReader(java.util.Map storage) {
    this.storage = storage;
    this.encryptor = null;
    this.fileIdMap = null;
    this.keySpec = null;
  }

  /**
   * Returns a descriptor as its 16-byte tag plus the number of body bytes stored in tag bytes 10
   * and 11, or an empty array when either read would pass the end of the file or comes back short;
   * readDescriptor treats the empty array as a sector beyond the image.
   */
  public static byte[] readSectorBlock(UriRandomAccessFile file, long offset) {
    int sectorSize = 16;
    file.seek(offset);
    byte[] buffer = new byte[sectorSize];
    // Checked before reading, so a tag starting within 16 bytes of the end yields an empty array
    // rather than a partial buffer.
    if (file.getFilePointer() < 0 || file.getFilePointer() + sectorSize > file.length()) {
      return new byte[0];
    }
    if (file.read(buffer, 0, sectorSize) != sectorSize) {
      return new byte[0];
    }
    ArrayUtil.copyOfRange(buffer, 0, 2);
    byte[] middleBuffer = ArrayUtil.copyOfRange(buffer, 2, 4);
    byte[] lastBuffer = ArrayUtil.copyOfRange(buffer, 6, 8);
    byte[] endBuffer = ArrayUtil.copyOfRange(buffer, 8, 10);
    byte[] tagLocationBuffer = ArrayUtil.copyOfRange(buffer, 10, 12);
    byte[] tagChecksumBuffer = ArrayUtil.copyOfRange(buffer, 12, 16);
    // Re-read the tag together with the descriptor body whose length the tag holds
    file.seek(offset);
    // Little-endian 16-bit count: bytes 0x00 and 0x02 give 512, so 528 bytes are read from the
    // same offset, tag included.
    int tagLocation = ((tagLocationBuffer[1] & 0xFF) << 8) | (tagLocationBuffer[0] & 0xFF);
    int finalSector = sectorSize + tagLocation;
    byte[] finalBuffer = new byte[finalSector];
    if (file.getFilePointer() < 0 || file.getFilePointer() + finalSector > file.length()) {
      return new byte[0];
    }
    if (file.read(finalBuffer, 0, finalSector) != finalSector) {
      return new byte[0];
    }
    return finalBuffer;
  }

  /**
   * Encrypts the UTF-8 bytes of data with AES-GCM under the SecretKey in storage and returns a
   * Pair of the Base64 IV first and the Base64 ciphertext second; decrypt takes the IV as raw
   * bytes, so the first element must be Base64-decoded before it is passed back.
   */
  public Pair encrypt(String data)
      throws IOException, InvalidAlgorithmParameterException, InvalidKeyException,
          NoSuchAlgorithmException, NoSuchPaddingException {
    // encryptor is set only by initKeyStore once it holds a SecretKey, so null here means no key
    // is loaded yet.
    if ((EncryptionState) this.encryptor == null) {
      return null;
    }

    SecretKey secretKey = (SecretKey) this.storage;
    // A fresh 12-byte IV on every call keeps two messages from sharing an IV under this key, which
    // GCM requires; the tag below is 128 bits.
    byte[] randomIv = new SecureRandom().generateSeed(12);

    Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
    GCMParameterSpec parameterSpec = new GCMParameterSpec(128, randomIv);
    cipher.init(Cipher.ENCRYPT_MODE, secretKey, parameterSpec);

    ByteArrayOutputStream bos = new ByteArrayOutputStream();
    CipherOutputStream cos = new CipherOutputStream(bos, cipher);
    cos.write(data.getBytes("UTF-8"));
    // Closing the cipher stream runs the final cipher step, which appends the GCM tag after the
    // ciphertext; reading bos before this would miss it.
    cos.close();

    byte[] encryptedData = bos.toByteArray();
    bos.close();

    String encryptedString = Base64.encodeToString(encryptedData, Base64.DEFAULT);
    String encodedIv = Base64.encodeToString(randomIv, Base64.DEFAULT);

    // Base64.DEFAULT inserts line breaks into long output; decrypt decodes with the same flag,
    // which accepts them.
    return new Pair<>(encodedIv, encryptedString);
  }

  /**
   * Reverses encrypt: decodes the Base64 text, runs it through AES-GCM with the given raw IV and
   * the SecretKey in storage, and returns the plaintext as UTF-8; returns null when fileIdMap is
   * null.
   */
  public String decrypt(String encryptedData, byte[] iv)
      throws IOException, InvalidAlgorithmParameterException, InvalidKeyException,
          NoSuchAlgorithmException, NoSuchPaddingException {
    // initKeyStore sets fileIdMap together with encryptor, so this is the same key-loaded check
    // that encrypt makes.
    if ((EncryptionState) this.fileIdMap == null) {
      return null;
    }

    SecretKey secretKey = (SecretKey) this.storage;

    Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
    GCMParameterSpec parameterSpec = new GCMParameterSpec(128, iv);
    cipher.init(Cipher.DECRYPT_MODE, secretKey, parameterSpec);

    byte[] encryptedBytes = Base64.decode(encryptedData, Base64.DEFAULT);
    ByteArrayInputStream bis = new ByteArrayInputStream(encryptedBytes);
    CipherInputStream cis = new CipherInputStream(bis, cipher);

    // The plaintext length is not known in advance, so bytes are gathered one read at a time and
    // copied into an array afterwards.
    ArrayList<Byte> byteList = new ArrayList<>();
    int b;
    while ((b = cis.read()) != -1) {
      byteList.add((byte) b);
    }

    byte[] decryptedBytes = new byte[byteList.size()];
    for (int i = 0; i < byteList.size(); i++) {
      decryptedBytes[i] = byteList.get(i);
    }

    return new String(decryptedBytes, "UTF-8");
  }

  /**
   * Generates an AES key under a fixed alias only when that alias is absent, then fetches it into
   * storage and sets encryptor and fileIdMap so encrypt and decrypt proceed; keySpec must already
   * hold a KeyGenParameterSpec whenever the key has to be created.
   */
  public void initKeyStore()
      throws IOException, InvalidAlgorithmParameterException, KeyStoreException,
          NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableKeyException,
          CertificateException {
    Logger.debug("%s : init", "EncryptionManager");

    KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
    // A KeyStore must be loaded before any lookup; AndroidKeyStore takes null as its load
    // parameter.
    keyStore.load(null);

    if (!keyStore.containsAlias("dtx_ignite_service_storage")) {
      KeyGenerator keyGenerator = KeyGenerator.getInstance("AES", "AndroidKeyStore");
      keyGenerator.init((KeyGenParameterSpec) this.keySpec);
      keyGenerator.generateKey();
    }
    // If the entry is not a SecretKey the fields stay unchanged and encrypt and decrypt keep
    // returning null.
    Key key = keyStore.getKey("dtx_ignite_service_storage", null);
    if (key instanceof SecretKey) {
      this.storage = (SecretKey) key;

      this.encryptor = new EncryptionState();
      this.fileIdMap = new EncryptionState();
    }
  }

  /**
   * Reads the file entry at sector startSector of a partition starting at sector root, plus every
   * entry below it; header is the directory record that pointed here, or null for a root entry.
   */
  public FileEntry readFileEntry(
      UriRandomAccessFile file, long root, long startSector, FatBootSector header)
      throws UdfException {
    Set<Long> entryPath = new HashSet<>();
    // The set holds the absolute sectors of the entries on the current recursion path, beginning
    // with this one, so a directory that lists one of its own ancestors is not read again.
    entryPath.add(startSector + root);
    return readFileEntry(file, root, startSector, header, entryPath);
  }

  /**
   * Returns null when a type-5 entry has no mapped partition, throws UdfException for an
   * unexpected tag or file type, and otherwise builds a directory FileEntry whose children are
   * read recursively.
   */
  private FileEntry readFileEntry(
      UriRandomAccessFile file, long root, long startSector, FatBootSector header,
      Set<Long> entryPath)
      throws UdfException {
    // Absolute byte offset is (partition start + sector in partition) × 2048: startSector 3 in a
    // partition at 260 reads from 263 × 2048 = 538624.
    byte[] data = UdfReader.readSectorBlock(file, ((startSector + root) * 2048L));
    DescriptorTag tag = new DescriptorTag(data, 0);

    // Only tag ids 261 and 266 are accepted; readFileEntries skips 266 entries while scanning for
    // the file set descriptor.
    if (tag.getTagId() != 261 && tag.getTagId() != 266) {
      throw new UdfException(
          TextUtil.concat(
              tag.getTagId(),
              "Expected File Entry and did not receive it. "
                  + "Disc table of contents or library error. Type: "));
    }
    UdfFileHeader fileHeader = new UdfFileHeader(data, 0);
    IcbTag icbTag = (IcbTag) fileHeader.detail;
    byte fileType = icbTag.fileType;

    // File type 5 gives a leaf entry without further reads: the partition reference in the
    // pointing record picks a partition start out of fileIdMap, which readFileEntries filled.
    if (fileType == 5) {
      Identifier identifier;
      LongAddress extentLocation;
      Integer fileId;
      if (header != null
          && (identifier = header.identifier) != null
          && (extentLocation = (LongAddress) identifier.extentLocation) != null) {
        fileId = extentLocation.getPartitionRef();
      } else {
        fileId = null;
      }
      // HashMap accepts a null key, so a missing header looks up null and, unless a null key was
      // stored, returns null.
      Long xref = (Long) ((HashMap) this.fileIdMap).get(fileId);
      return (xref != null) ? new FileEntry(fileHeader, header, xref) : null;
    }
    // Every type other than 4 and 5 is rejected; type 4 is the only one read as a directory below.
    if (fileType != 4) {
      throw new UdfException(
          TextUtil.concat(icbTag.fileType & 0xFF, "Not Implemented File Entry type: "));
    }

    // The directory's records are read from the sector given by ReadSecondaryCount within the same
    // partition, and the first must carry tag 257.
    byte[] firstBlock =
        UdfReader.readSectorBlock(file, ((fileHeader.ReadSecondaryCount() + root) * 2048L));
    int sectorBytesLeftToRead = firstBlock.length;
    byte[] firstTagId = ArrayUtil.copyOfRange(firstBlock, 0, 2);
    ArrayUtil.copyOfRange(firstBlock, 2, 4);
    byte firstChecksum = firstBlock[4];
    byte firstReserved = firstBlock[5];
    ArrayUtil.copyOfRange(firstBlock, 6, 8);
    ArrayUtil.copyOfRange(firstBlock, 8, 10);
    ArrayUtil.copyOfRange(firstBlock, 10, 12);
    ArrayUtil.copyOfRange(firstBlock, 12, 16);
    byte[] firstTagBytes = new byte[4];
    firstTagBytes[1] = firstTagId[1];
    firstTagBytes[0] = firstTagId[0];
    ByteBuffer firstTagBuffer = ByteBuffer.wrap(firstTagBytes);
    firstTagBuffer.order(ByteOrder.LITTLE_ENDIAN);
    // Only the two tag-id bytes are copied into a four-byte little-endian buffer, so the upper
    // bytes are zero and the int equals the 16-bit tag id.
    if (firstTagBuffer.getInt() != 257) {
      throw new UdfException(
          "Error reading UDF disc. Expected a File Identifier Description and found other tag.");
    }

    FileEntry fileEntry = new FileEntry(fileHeader, header, root);
    ArrayList<FileEntry> fileIdSubsections = new ArrayList<>();
    while (true) {
      // The loop ends once the bytes read cover the directory length in infoLength. Example: bytes
      // 0x00, 0x08, 0x00, 0x40 mask to 0x00, 0x08, 0x00, 0x00, a length of 2048, so records are
      // read until 2048 bytes are consumed.
      byte[] descriptorTag = ArrayUtil.copyOfRange((byte[]) fileHeader.infoLength, 0, 4);
      // The top two bits of the allocation length hold the extent type
      descriptorTag[3] = (byte) (descriptorTag[3] & 0x3F);
      ByteBuffer byteBuffer = ByteBuffer.wrap(ArrayUtil.copyOfRange(descriptorTag, 0, 4));
      byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
      int arrayParsePos = byteBuffer.getInt();

      // The first record counts toward the total but never becomes a child; children come only
      // from the records after it.
      if (sectorBytesLeftToRead >= arrayParsePos) {
        break;
      }
      // Records sit back to back, so each starts at the directory's first byte plus the bytes
      // consumed so far.
      byte[] nextBlock =
          UdfReader.readSectorBlock(
              file,
              ((fileHeader.ReadSecondaryCount() + root) * 2048L) + sectorBytesLeftToRead);
      // readSectorBlock returns tag plus body, so the total advances by each record's full length
      // as stated in its tag.
      sectorBytesLeftToRead = nextBlock.length + sectorBytesLeftToRead;
      byte[] nextTagId = ArrayUtil.copyOfRange(nextBlock, 0, 2);
      ArrayUtil.copyOfRange(nextBlock, 2, 4);
      byte nextChecksum = nextBlock[4];
      byte nextReserved = nextBlock[5];
      ArrayUtil.copyOfRange(nextBlock, 6, 8);
      ArrayUtil.copyOfRange(nextBlock, 8, 10);
      ArrayUtil.copyOfRange(nextBlock, 10, 12);
      ArrayUtil.copyOfRange(nextBlock, 12, 16);
      byte[] nextTagBytes = new byte[4];
      nextTagBytes[1] = nextTagId[1];
      nextTagBytes[0] = nextTagId[0];
      ByteBuffer nextTagBuffer = ByteBuffer.wrap(nextTagBytes);
      nextTagBuffer.order(ByteOrder.LITTLE_ENDIAN);

      if (nextTagBuffer.getInt() != 257) {
        throw new UdfException(
            "Error reading UDF disc. Expected a File Identifier Description and found other tag.");
      }

      // The record is parsed here to find its target and passed on as header, which the type-5
      // branch of the child call reads.
      FatBootSector additionalHeader = new FatBootSector(nextBlock);

      Identifier idDescriptor = additionalHeader.identifier;
      ByteBuffer extentLengthBuffer = ByteBuffer.wrap((byte[]) idDescriptor.extentLength);
      extentLengthBuffer.order(ByteOrder.LITTLE_ENDIAN);
      int extentUnitPosInSectors =
          extentLengthBuffer.getInt();

      // The little-endian int in partitionBytes is the child's file entry sector inside the same
      // partition.
      LongAddress subFileLocation = (LongAddress) idDescriptor.extentLocation;
      ByteBuffer subFileLocationLong = ByteBuffer.wrap(subFileLocation.partitionBytes);
      subFileLocationLong.order(ByteOrder.LITTLE_ENDIAN);
      int subFileEntryLocationInPartition =
          subFileLocationLong.getInt();

      // Uses the same absolute-sector key the public overload seeds, so a record pointing back at
      // any entry on the current path is skipped and yields no child.
      long subEntryKey = root + subFileEntryLocationInPartition;
      FileEntry nextEntry = null;
      if (entryPath.add(subEntryKey)) {
        nextEntry =
            readFileEntry(
                file, root, subFileEntryLocationInPartition, additionalHeader, entryPath);
        // Removing the key after the call limits the check to the current path: two sibling
        // records pointing at one entry are both read, while only loops are cut.
        entryPath.remove(subEntryKey);
      }

      if (nextEntry != null) {
        fileIdSubsections.add(nextEntry);
      }
    }

    // Children are whatever CollectionUtils2.mapList returns for the collected entries, followed
    // by every collected entry in record order.
    ArrayList<IndexEntry> threads = new ArrayList<>(fileIdSubsections);
    List<FileEntry> subentries =
        new ArrayList<>(CollectionUtils2.mapList(threads, 10));
    for (IndexEntry thread : threads) {
      subentries.add((FileEntry) thread);
    }

    fileEntry.children.addAll(subentries);
    return fileEntry;
  }

  /** Seek and read file entries {@link FileEntry} */
  public ArrayList<FileEntry> readFileEntries(UriRandomAccessFile file) throws UdfException {
    // storage must be the descriptor list built by readDescriptors; only entries with tag id 5,
    // the PartitionDescriptor objects, are kept.
    ArrayList<PartitionDescriptor> extentAllocationDescriptorList = new ArrayList<>();
    for (IdentifiedDescriptor extentTag : (ArrayList<IdentifiedDescriptor>) this.storage) {
      if (extentTag.tag.getTagId() == 5) {
        PartitionDescriptor extentDescriptor = (PartitionDescriptor) extentTag;
        extentAllocationDescriptorList.add(extentDescriptor);
      }
    }
    IdentifiedDescriptor[] extentDescriptorArray =
        extentAllocationDescriptorList.toArray(new IdentifiedDescriptor[0]);
    ArrayList<PartitionDescriptor> extentDescriptorList =
        new ArrayList<>(extentDescriptorArray.length);
    for (IdentifiedDescriptor item : extentDescriptorArray) {
      PartitionDescriptor extentDescriptor = (PartitionDescriptor) item;
      extentDescriptorList.add(extentDescriptor);
    }

    ArrayList<FileEntry> fileList = new ArrayList<>();

    // Partitions are tried in the order readDescriptors stored them and the method returns as soon
    // as one holds a tag-256 descriptor, so at most one root entry is returned; with no
    // partitions, or none holding tag 256, the list is empty.
    for (PartitionDescriptor exent : extentDescriptorList) {
      ByteBuffer startExentBI = ByteBuffer.wrap(exent.locationBytes);
      startExentBI.order(ByteOrder.LITTLE_ENDIAN);
      // Start sector and sector count of the partition, each a little-endian int; the scan covers
      // start to start + length − 1.
      long startExtent = startExentBI.getInt();

      ByteBuffer extentLengthBI = ByteBuffer.wrap(exent.lengthBytes);
      extentLengthBI.order(ByteOrder.LITTLE_ENDIAN);
      long extentLength = extentLengthBI.getInt();

      long currentSector = startExtent;
      while (currentSector < startExtent + extentLength) {
        byte[] data = UdfReader.readSectorBlock(file, currentSector * 2048L);
        byte[] tagIdBytes = ArrayUtil.copyOfRange(data, 0, 2);
        ArrayUtil.copyOfRange(data, 2, 4);
        byte tagChecksum = data[4];
        byte tagReserved = data[5];
        ArrayUtil.copyOfRange(data, 6, 8);
        ArrayUtil.copyOfRange(data, 8, 10);
        ArrayUtil.copyOfRange(data, 10, 12);
        ArrayUtil.copyOfRange(data, 12, 16);
        byte[] fileSetTagBytes = new byte[4];
        fileSetTagBytes[1] = tagIdBytes[1];
        fileSetTagBytes[0] = tagIdBytes[0];
        ByteBuffer fileSetTag = ByteBuffer.wrap(fileSetTagBytes);
        fileSetTag.order(ByteOrder.LITTLE_ENDIAN);
        int fileSetTagId = fileSetTag.getInt();

        // Only tag 256 ends the scan; a tag-266 entry is skipped and any other tag throws, so the
        // partition must begin with these two kinds of descriptors.
        if (fileSetTagId != 256) {
          if (fileSetTagId != 266) {
            throw new UdfException(
                "Expected File Set Descriptor or EXTENDED_FILE_ENTRY and did not receive it. Disc table of contents or library error.");
          }
          // Skip over the extended file entry
          ByteBuffer infoLengthBuffer = ByteBuffer.wrap(new UdfFileHeader(data, 0).sizeBytes);
          infoLengthBuffer.order(ByteOrder.LITTLE_ENDIAN);
          // Skips info length / 2048 sectors, at least one: 5000 bytes skip 2 sectors by integer
          // division and 100 bytes skip 1, so the scan always moves forward.
          currentSector += Math.max(1L, infoLengthBuffer.getLong() / 2048L);
          continue;
        }

        byte[] tag = ArrayUtil.copyOfRange(data, 0, 16);
        ArrayUtil.copyOfRange(tag, 0, 2);
        ArrayUtil.copyOfRange(tag, 2, 4);
        byte fileSetChecksum = tag[4];
        byte fileSetReserved = tag[5];
        ArrayUtil.copyOfRange(tag, 6, 8);
        ArrayUtil.copyOfRange(tag, 8, 10);
        ArrayUtil.copyOfRange(tag, 10, 12);
        ArrayUtil.copyOfRange(tag, 12, 16);
        byte[] extentAddressBuffer = ArrayUtil.copyOfRange(data, 16, 28);
        ArrayUtil.copyOfRange(extentAddressBuffer, 0, 2);
        ArrayUtil.copyOfRange(extentAddressBuffer, 2, 4);
        byte month = extentAddressBuffer[4];
        byte day = extentAddressBuffer[5];
        byte hour = extentAddressBuffer[6];
        byte minute = extentAddressBuffer[7];
        byte second = extentAddressBuffer[8];
        byte centiseconds = extentAddressBuffer[9];
        byte hundredsOfMicroseconds = extentAddressBuffer[10];
        byte microseconds = extentAddressBuffer[11];
        byte[] lengthOfSomethingBuffer = ArrayUtil.copyOfRange(data, 28, 30);
        byte[] crrc = ArrayUtil.copyOfRange(data, 30, 32);
        byte[] crrcl = ArrayUtil.copyOfRange(data, 32, 36);
        byte[] charset1 = ArrayUtil.copyOfRange(data, 36, 40);
        byte[] charset2 = ArrayUtil.copyOfRange(data, 40, 44);
        byte[] charset3 = ArrayUtil.copyOfRange(data, 44, 48);

        byte[] logicalVolumeId = ArrayUtil.copyOfRange(data, 48, 112);
        byte compressionID = logicalVolumeId[0];
        byte[] compressionText = ArrayUtil.copyOfRange(logicalVolumeId, 1, 64);

        byte[] fileSetId = ArrayUtil.copyOfRange(data, 112, 240);

        byte[] copyRightFile = ArrayUtil.copyOfRange(data, 240, 304);
        byte copyRightCompressionID = copyRightFile[0];
        byte[] copyRightCompressionText = ArrayUtil.copyOfRange(copyRightFile, 1, 64);

        byte[] abstractFileLocation = ArrayUtil.copyOfRange(data, 304, 336);
        ArrayUtil.copyOfRange(data, 336, 368);
        byte[] rootFolderICB = ArrayUtil.copyOfRange(data, 368, 400);
        byte[] systemIBLocation = ArrayUtil.copyOfRange(data, 400, 416);

        byte[] possibleRootICB = ArrayUtil.copyOfRange(systemIBLocation, 0, 4);
        // Bytes 400 to 416 split into a 4-byte length, this 6-byte address and 6 more bytes. The
        // address's partition reference becomes the fileIdMap key mapped to startExtent, so
        // fileIdMap must already be a HashMap, and its partitionBytes give the root entry's
        // sector.
        LongAddress addressInitSystem =
            new LongAddress(ArrayUtil.copyOfRange(systemIBLocation, 4, 10), 1);
        byte[] possibleRootICB2 = ArrayUtil.copyOfRange(systemIBLocation, 10, 16);

        byte[] identityICB = ArrayUtil.copyOfRange(data, 416, 448);
        byte identityCompressionID = identityICB[0];
        byte[] identityCompressionText = ArrayUtil.copyOfRange(identityICB, 1, 24);
        byte[] possibleIdentityICB = ArrayUtil.copyOfRange(identityICB, 24, 32);

        byte[] recordTime = ArrayUtil.copyOfRange(data, 448, 464);
        byte[] recordTimeYearStart = ArrayUtil.copyOfRange(recordTime, 0, 4);
        byte[] recordTimeYear = ArrayUtil.copyOfRange(recordTime, 4, 10);
        byte[] recordTimeYear1 = ArrayUtil.copyOfRange(recordTimeYear, 0, 4);
        byte[] recordTimeYear2 = ArrayUtil.copyOfRange(recordTimeYear, 4, 6);
        byte[] recordTimeYearEnd = ArrayUtil.copyOfRange(recordTime, 10, 16);
        byte[] domainICB = ArrayUtil.copyOfRange(data, 464, 480);
        byte[] domainStartData = ArrayUtil.copyOfRange(domainICB, 0, 4);
        byte[] domainData = ArrayUtil.copyOfRange(domainICB, 4, 10);
        byte[] domainData1 = ArrayUtil.copyOfRange(domainData, 0, 4);
        byte[] domainData2 = ArrayUtil.copyOfRange(domainData, 4, 6);
        byte[] domainEndData = ArrayUtil.copyOfRange(domainICB, 10, 16);
        ((HashMap) this.fileIdMap).put(addressInitSystem.getPartitionRef(), startExtent);

        ByteBuffer possibleRootICBBIRoot = ByteBuffer.wrap(possibleRootICB);
        possibleRootICBBIRoot.order(ByteOrder.LITTLE_ENDIAN);
        possibleRootICBBIRoot.getInt();

        ByteBuffer extentLocationPartition = ByteBuffer.wrap(addressInitSystem.partitionBytes);
        extentLocationPartition.order(ByteOrder.LITTLE_ENDIAN);
        // Sector of the root entry inside the partition; readFileEntry adds startExtent to reach
        // the absolute sector.
        int fileEntryOffset = extentLocationPartition.getInt();

        // The root has no pointing record, so header is null; a null result is simply not added to
        // the list.
        FileEntry rootFileEntry =
            readFileEntry(file, startExtent, fileEntryOffset, null);

        if (rootFileEntry != null) {
          fileList.add(rootFileEntry);
        }

        return fileList;
      }
    }
    // Reached only when no partition held a tag-256 descriptor.
    return fileList;
  }

  /**
   * Returns true when a request with the same cache key is already in flight; this one is then
   * staged and the caller must not send it. Returns false after marking the key in flight, and the
   * caller sends the request, whose completion reaches finishRequest.
   */
  public boolean beginRequest(HttpRequest request) {
    synchronized (this) {
      // storage maps each in-flight cache key to its staged requests, with a null value while
      // nothing is staged, so containsKey rather than get tells in-flight keys from absent ones.
      String cacheKey = request.getCacheKey();

      // Insert request into stage if there's already a request with the same cache key in flight.
      if (((HashMap) this.storage).containsKey(cacheKey)) { // in-flight request?
        List stagedRequests = (List) ((HashMap) this.storage).get(cacheKey);
        // The first duplicate finds the null value put by the first request and starts the list.
        if (stagedRequests == null) { // queue for staging request
          stagedRequests = new ArrayList<>();
        }
        request.addMarker("waiting-for-response");
        stagedRequests.add(request);
        ((HashMap) this.storage).put(cacheKey, stagedRequests);
        if (CacheLog.HandleError) {
          CacheLog.debug(
              "Request for cacheKey=%s is in flight, putting on hold.", cacheKey);
        }
        return true;

      } else {
        // Insert 'null' queue for this cache key, marking the request as in flight.
        ((HashMap) this.storage).put(cacheKey, null);
        // Registering this object routes completion to finishRequest, which clears or advances the
        // key.
        request.setNetworkRequestCompleteListener(this);

        if (CacheLog.HandleError) {
          CacheLog.debug("new request, sending to network %s", cacheKey);
        }
        return false;
      }
    }
  }

  /**
   * Called when a request sent onward completes. If requests were staged under its key, the oldest
   * is released and the rest stay under the key, so later duplicates still wait. Example: A sent,
   * B and C staged; A finishes and B is released with [C] left; B finishes and C is released with
   * an empty list left; C finishes and the key is removed, so the next beginRequest for it counts
   * as new.
   */
  @Override
  public synchronized void finishRequest(HttpRequest request) {
    String cacheKey = request.getCacheKey();
    List stagedRequests = (List) ((HashMap) this.storage).remove(cacheKey);

    if (stagedRequests != null && !stagedRequests.isEmpty()) {
      if (CacheLog.HandleError) {
        CacheLog.verbose(
            "%d waiting requests for cacheKey=%s; resend to network",
            stagedRequests.size(), cacheKey);
      }
      HttpRequest nextInQueue = (HttpRequest) stagedRequests.remove(0);
      ((HashMap) this.storage).put(cacheKey, stagedRequests);
      // The released request becomes the new in-flight one for the key, so its own completion
      // comes back here.
      nextInQueue.setNetworkRequestCompleteListener(this);

      // The request is handed on only when fileIdMap and keySpec are both non-null; put blocks
      // while a bounded queue is full.
      if ((CancellableThread) this.fileIdMap != null) {
        BlockingQueue queue = (BlockingQueue) this.keySpec;
        if (queue != null) {
          try {
            queue.put(nextInQueue);
          } catch (InterruptedException exception) {
            // The interrupt flag is restored on the current thread, and the worker held in
            // fileIdMap is marked cancelled and interrupted as well.
            CacheLog.debug("Couldn't add request to queue. %s", exception.toString());
            Thread.currentThread().interrupt();
            CancellableThread thread = (CancellableThread) this.fileIdMap;
            thread.cancelled = true;
            thread.interrupt();
          }
        }
      }
    }
  }

  /**
   * Reads descriptors from sector up to endAddress, a byte offset, into storage, following any
   * extent a descriptor points at; the visited set is seeded with the start sector so a pointer
   * back to it is not followed.
   */
  public void readDescriptors(UriRandomAccessFile file, long sector, long endAddress)
      throws UdfException {
    Set<Long> visitedSectors = new HashSet<>();
    visitedSectors.add(sector);
    readDescriptors(file, sector, endAddress, visitedSectors);
  }

  private void readDescriptors(
      UriRandomAccessFile file, long sector, long endAddress, Set<Long> visitedSectors)
      throws UdfException {
    // The start sector is read even when the extent is empty. Example: sector 16 with endAddress
    // 16 × 2048 + 4096 = 36864 reads 16, then 17 since 34816 < 36864, and stops before 18 since 18
    // × 2048 = 36864.
    long current = sector;
    readDescriptor(file, current, visitedSectors);
    while ((current + 1) * 2048L < endAddress) {
      current++;
      readDescriptor(file, current, visitedSectors);
    }
  }

  /**
   * Parses one descriptor and appends it to storage by tag id; ids 2, 6 and 9 can recurse into
   * another extent, id 0 is ignored and an unknown id throws.
   */
  private void readDescriptor(UriRandomAccessFile file, long sector, Set<Long> visitedSectors)
      throws UdfException {
    // An empty array means the tag or body would run past the end of the file.
    byte[] data = UdfReader.readSectorBlock(file, ((sector) * 2048L));
    if (data.length == 0) {
      throw new UdfException("Unable to read descriptor sector beyond the end of the image.");
    }

    byte[] bytes = ArrayUtil.copyOfRange(data, 0, 2);
    byte[] middleBuffer = ArrayUtil.copyOfRange(data, 2, 4);
    byte checksum = data[4];
    byte reserved = data[5];
    byte[] lastBuffer = ArrayUtil.copyOfRange(data, 6, 8);
    byte[] endBuffer = ArrayUtil.copyOfRange(data, 8, 10);
    byte[] tagLocationBuffer = ArrayUtil.copyOfRange(data, 10, 12);
    byte[] tagChecksumBuffer = ArrayUtil.copyOfRange(data, 12, 16);
    // The list is created on first use, so storage must be null or an ArrayList here;
    // readFileEntries reads it back.
    if ((ArrayList) this.storage == null) {
      this.storage = new ArrayList<>();
    }
    byte[] sectorIBModified = new byte[4];
    sectorIBModified[1] = bytes[1];
    sectorIBModified[0] = bytes[0];
    ByteBuffer sectorMod = ByteBuffer.wrap(sectorIBModified);
    sectorMod.order(ByteOrder.LITTLE_ENDIAN);
    // Tag id from bytes 0 and 1 in a four-byte little-endian buffer whose upper bytes stay zero:
    // bytes 0x05, 0x00 give 5.
    int sectorIntModified = sectorMod.getInt();

    switch (sectorIntModified) {
      // Tag id 0 is passed over without storing anything.
      case 0:
        break;
      // Tag 1 is stored as a GenericDescriptor built from the whole block.
      case 1:
        {
          GenericDescriptor primaryVolumeDescriptor = new GenericDescriptor(data);
          ArrayUtil.copyOfRange(data, 16, 20);
          ArrayUtil.copyOfRange(data, 20, 24);
          ArrayUtil.copyOfRange(data, 24, 56);
          ArrayUtil.copyOfRange(data, 56, 58);
          ArrayUtil.copyOfRange(data, 58, 60);
          ArrayUtil.copyOfRange(data, 60, 62);
          ArrayUtil.copyOfRange(data, 62, 64);
          ArrayUtil.copyOfRange(data, 64, 68);
          ArrayUtil.copyOfRange(data, 68, 72);
          ArrayUtil.copyOfRange(data, 72, 200);
          byte[] descriptorCharset = ArrayUtil.copyOfRange(data, 200, 264);
          byte descriptorCharsetType = descriptorCharset[0];
          ArrayUtil.copyOfRange(descriptorCharset, 1, 64);
          byte[] explanatoryCharset = ArrayUtil.copyOfRange(data, 264, 328);
          byte explanatoryCharsetType = explanatoryCharset[0];
          ArrayUtil.copyOfRange(explanatoryCharset, 1, 64);
          byte[] volumeAbstract = ArrayUtil.copyOfRange(data, 328, 336);
          ArrayUtil.copyOfRange(volumeAbstract, 0, 4);
          ArrayUtil.copyOfRange(volumeAbstract, 4, 8);
          byte[] volumeCopyright = ArrayUtil.copyOfRange(data, 336, 344);
          ArrayUtil.copyOfRange(volumeCopyright, 0, 4);
          ArrayUtil.copyOfRange(volumeCopyright, 4, 8);
          byte[] applicationId = ArrayUtil.copyOfRange(data, 344, 376);
          byte applicationIdFlags = applicationId[0];
          ArrayUtil.copyOfRange(applicationId, 1, 24);
          ArrayUtil.copyOfRange(applicationId, 24, 32);
          byte[] recordingTime = ArrayUtil.copyOfRange(data, 376, 388);
          ArrayUtil.copyOfRange(recordingTime, 0, 2);
          ArrayUtil.copyOfRange(recordingTime, 2, 4);
          byte month = recordingTime[4];
          byte day = recordingTime[5];
          byte hour = recordingTime[6];
          byte minute = recordingTime[7];
          byte second = recordingTime[8];
          byte centiseconds = recordingTime[9];
          byte hundredsOfMicroseconds = recordingTime[10];
          byte microseconds = recordingTime[11];
          byte[] implementationId = ArrayUtil.copyOfRange(data, 388, 420);
          byte implementationIdFlags = implementationId[0];
          ArrayUtil.copyOfRange(implementationId, 1, 24);
          ArrayUtil.copyOfRange(implementationId, 24, 32);
          ArrayUtil.copyOfRange(data, 420, 484);
          ArrayUtil.copyOfRange(data, 484, 488);
          ArrayUtil.copyOfRange(data, 488, 490);
          ArrayUtil.copyOfRange(data, 490, 512);
          ((ArrayList) this.storage).add(primaryVolumeDescriptor);
          break;
        }
      case 2:
        {
          // Variant 0 of the parser; tag 6 uses variant 1 and is otherwise handled the same way.
          BinaryHeaderParser implementationDescriptor = new BinaryHeaderParser(data, 0);

          ((ArrayList) this.storage).add(implementationDescriptor);

          // The header address names the extent to follow: its block number is the start sector
          // and the little-endian int in partitionBytes is the extent length in bytes, so the end
          // offset is start × 2048 + length.
          LongAddress implDescriptorAddress = implementationDescriptor.header;
          long imDescPosSector = implDescriptorAddress.getBlockNumber();

          ByteBuffer imd = ByteBuffer.wrap(implDescriptorAddress.partitionBytes);
          imd.order(ByteOrder.LITTLE_ENDIAN);
          long pos2 = imd.getInt();
          // The set holds every extent start already followed during the whole read, so
          // descriptors pointing at each other cannot recurse without end; a pointer to an already
          // visited sector is skipped.
          if (visitedSectors.add(imDescPosSector)) {
            readDescriptors(
                file, imDescPosSector, imDescPosSector * 2048L + pos2, visitedSectors);
          }
          break;
        }
      case 4:
        {
          GenericDescriptor fileSet = new GenericDescriptor(data);
          ArrayUtil.copyOfRange(data, 16, 20);
          byte[] rf = ArrayUtil.copyOfRange(data, 20, 52);
          byte rfStringCompressID = rf[0];
          byte[] rfName = ArrayUtil.copyOfRange(rf, 1, 24);
          byte[] rfName2 = ArrayUtil.copyOfRange(rf, 24, 32);
          ArrayUtil.copyOfRange(data, 52, 512);
          ((ArrayList) this.storage).add(fileSet);
          break;
        }
      // Stored as a PartitionDescriptor so readFileEntries can pick it out by tag id 5.
      case 5:
        {
          PartitionDescriptor partitionDescriptor = new PartitionDescriptor(data);
          ((ArrayList) this.storage).add(partitionDescriptor);
          break;
        }
      case 6:
        {
          // Handled like tag 2, with parser variant 1 and the same visited check before its header
          // extent is followed.
          BinaryHeaderParser primaryVolumeDescriptor = new BinaryHeaderParser(data, 1);

          ((ArrayList) this.storage).add(primaryVolumeDescriptor);

          LongAddress volDescriptorAddress = primaryVolumeDescriptor.header;
          long volDescPosSector = volDescriptorAddress.getBlockNumber();

          ByteBuffer la = ByteBuffer.wrap(volDescriptorAddress.partitionBytes);
          la.order(ByteOrder.LITTLE_ENDIAN);
          long pos = la.getInt();

          if (visitedSectors.add(volDescPosSector)) {
            readDescriptors(
                file, volDescPosSector, volDescPosSector * 2048L + pos, visitedSectors);
          }

          break;
        }
      case 7:
        {
          GenericDescriptor extensionDescriptor = new GenericDescriptor(data);
          ArrayUtil.copyOfRange(data, 16, 20);
          // The list length is the little-endian count at bytes 20 to 24 times eight: a count of 3
          // covers bytes 24 to 48.
          ByteBuffer locationLength = ByteBuffer.wrap(ArrayUtil.copyOfRange(data, 20, 24));
          locationLength.order(ByteOrder.LITTLE_ENDIAN);
          // Eight bytes per extent entry follow the count
          ArrayUtil.copyOfRange(data, 24, locationLength.getInt() * 8 + 24);
          ((ArrayList) this.storage).add(extensionDescriptor);
          break;
        }
      // Stored like the others; reading still continues to endAddress after it.
      case 8:
        {
          GenericDescriptor terminalDescriptor = new GenericDescriptor(data);

          ((ArrayList) this.storage).add(terminalDescriptor);
          break;
        }
      case 9:
        {
          // Variant 1 of UdfFileHeader puts a LongAddress in detail, naming the next extent of
          // this sequence.
          UdfFileHeader integrityDescriptor = new UdfFileHeader(data, 1);
          LongAddress nextExtent = (LongAddress) integrityDescriptor.detail;
          ((ArrayList) this.storage).add(integrityDescriptor);
          // A block number of 0 ends the chain; otherwise the next extent is read like the ones
          // followed for tags 2 and 6.
          if (nextExtent.getBlockNumber() != 0) {
            long nextSector = nextExtent.getBlockNumber();
            ByteBuffer nextLength = ByteBuffer.wrap(nextExtent.partitionBytes);
            nextLength.order(ByteOrder.LITTLE_ENDIAN);
            if (visitedSectors.add(nextSector)) {
              readDescriptors(
                  file, nextSector, nextSector * 2048L + nextLength.getInt(), visitedSectors);
            }
          }
          break;
        }
      default:
        {
          byte[] bytes2 = new byte[4];
          bytes2[1] = bytes[1];
          bytes2[0] = bytes[0];
          ByteBuffer byteBuffer = ByteBuffer.wrap(bytes2);
          byteBuffer.order(ByteOrder.LITTLE_ENDIAN);

          // The exception text carries the numeric tag id of the unrecognised descriptor.
          throw new UdfException(
              TextUtil.concat(byteBuffer.getInt(), "Unknown Descriptor Type: "));
        }
    }

  }

  /**
   * All fields start null; readDescriptor creates the descriptor list on first use, while
   * readFileEntries and the cache-key methods need their fields set beforehand.
   */
  public UdfReader() {}
}
