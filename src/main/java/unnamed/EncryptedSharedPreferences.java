/*
 * Wraps an Android SharedPreferences file so that preference names are stored as Base64 digests
 * and values as AES-GCM ciphertext. The constructor opens the backing file and derives both the
 * additional authenticated data and the AES key from build properties, the device serial when it
 * can be read, and the package name, so the same inputs are needed to read values back. Getters
 * pass the name through encode, read the stored string and decrypt it, and the typed getters then
 * parse the plaintext. edit returns an EncryptedEditor built on this instance, and encrypt
 * produces the stored form of a value.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Base64;

import com.torbera.commons.MyApplication;

import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class EncryptedSharedPreferences implements SharedPreferences {
    /**
     * Supplies the package name and opens the backing preferences file.
     */
    public final MyApplication context;
    /**
     * Produces a fresh IV for each encryption.
     */
    public final SecureRandom random = new SecureRandom();
    public final Charset charset = StandardCharsets.UTF_8;
    /**
     * GCM needs a different IV for every encryption under the same key, which is why encrypt draws
     * a new random one each time.
     */
    public final String transformation = "AES/GCM/NoPadding";
    /**
     * The IV length in bytes; encrypt writes the IV at the front of its output and decrypt reads
     * this many bytes back from there.
     */
    public final int ivLength = 12;
    public final SecretKeySpec secretKey;
    /**
     * Fed to the cipher as AAD on both encrypt and decrypt, so a value encrypted with different
     * AAD fails the tag check when it is read.
     */
    public final byte[] additionalData;
    /**
     * Backing store that holds the digested names and encrypted values.
     */
    public SharedPreferences prefs;

    /**
     * An empty fileName stores data in a preferences file named after the package. An empty key
     * puts the package name in the key's place when the AES key is derived.
     */
    public EncryptedSharedPreferences(MyApplication context, String key, String fileName) {
        this.context = context;
        if (this.prefs == null) {
            String fileName2 = fileName;
            if (fileName2.length() == 0) {
                Context context2 = this.context;
                context2.getClass();

                Context context3 = this.context;
                String packageName = null;
                if (context3 != null) {
                    packageName = context3.getPackageName();
                }
                // A null package name becomes the empty string.
                if (packageName == null) {
                    packageName = "";
                }
                // Mode 0 is Context.MODE_PRIVATE.
                prefs = context.getSharedPreferences(packageName, 0);
                prefs.getClass();
            } else {
                Context context4 = this.context;
                context4.getClass();
                prefs = context4.getSharedPreferences(fileName2, 0);
                prefs.getClass();
            }
        }

        // Device fingerprint used to derive the additional data and key material
        String str2 = "";
        String board = Build.BOARD;
        String brand = Build.BRAND;
        String[] abis = Build.SUPPORTED_ABIS;
        abis.getClass();
        String str5 = (String) ArrayCopier.firstOrNull(abis);
        String str6 = str5 != null ? str5 : str2;
        String device = Build.DEVICE;
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        String product = Build.PRODUCT;
        String hardware = Build.HARDWARE;
        // Joins a prefix and the build values into one string; only its hashCode is used below.
        String deviceInfo = ErrorFormatter.concat(ByteAppender.concat("35", board, brand, str6, device), manufacturer, model, product, hardware);

        String str7;
        // SERIAL is read through reflection. If that throws, the catch builds the UUID from a
        // fixed low half, so the result is still the same on each run on one device.
        try {
            Field field = Build.class.getField("SERIAL");
            Object obj = field.get(null);
            Objects.requireNonNull(obj);
            String obj2 = obj.toString();
            // The UUID takes its high 64 bits from the device-info hash and its low 64 bits from
            // the serial hash.
            String value = new UUID(deviceInfo.hashCode(), obj2.hashCode()).toString();
            value.getClass();
            // Flag 11 is URL_SAFE | NO_WRAP | NO_PADDING (8 + 2 + 1), the same flags used by
            // encode, encrypt and decrypt.
            str7 = Base64.encodeToString(Hashing.digest(value), 11);
            str7.getClass();
        } catch (Exception unused) {
            String value2 = new UUID(deviceInfo.hashCode(), -905839116L).toString();
            value2.getClass();
            str7 = Base64.encodeToString(Hashing.digest(value2), 11);
            str7.getClass();
        }

        Context context5 = this.context;
        context5.getClass();
        // The AAD is the digest of "<encoded fingerprint>.<package name>".
        this.additionalData = Hashing.digest(str7 + "." + context5.getPackageName());

        String obj4;
        // The key material is "<key or package name>.<AAD bytes decoded as UTF-8>", so it depends
        // on both the caller's key and the device fingerprint.
        if (key.length() == 0) {
            Context sb = this.context;
            sb.getClass();
            String str8 = sb.getPackageName();
            byte[] bArr2 = this.additionalData;
            bArr2.getClass();
            Charset charset = this.charset;
            charset.getClass();
            obj4 = str8 + "." + new String(bArr2, charset);
        } else {
            byte[] bArr3 = this.additionalData;
            StringBuilder sb = new StringBuilder();
            bArr3.getClass();
            Charset charset2 = this.charset;
            charset2.getClass();
            String str11 = new String(bArr3, charset2);
            sb.append(key);
            sb.append(".");
            sb.append(str11);
            obj4 = sb.toString();
        }
        byte[] bArr4 = Hashing.digest(obj4);
        // AES takes this spec only if the digest is 16, 24 or 32 bytes long; that is checked when
        // the cipher is initialised.
        this.secretKey = new SecretKeySpec(bArr4, "AES");
    }

    /**
     * Static and given the instance explicitly. Returns Base64 of IV followed by ciphertext and
     * tag, or null if any step throws.
     */
    public static final String encrypt(EncryptedSharedPreferences encryptedSharedPreferences, String str) {
        try {
            // A new random 12-byte IV on every call, so the same value encrypts to different text
            // each time.
            byte[] bytes = new byte[encryptedSharedPreferences.ivLength];
            encryptedSharedPreferences.random.nextBytes(bytes);
            Cipher cipher = Cipher.getInstance(encryptedSharedPreferences.transformation);
            // A 128-bit tag, which doFinal appends to the ciphertext.
            GCMParameterSpec gCMParameterSpec = new GCMParameterSpec(128, bytes);
            // Mode 1 is Cipher.ENCRYPT_MODE.
            cipher.init(1, encryptedSharedPreferences.secretKey, gCMParameterSpec);
            byte[] bArr = encryptedSharedPreferences.additionalData;
            if (bArr != null) {
                cipher.updateAAD(bArr);
            }
            str.getClass();
            Charset charset = encryptedSharedPreferences.charset;
            charset.getClass();
            byte[] bytes2 = str.getBytes(charset);
            bytes2.getClass();
            byte[] doFinal = cipher.doFinal(bytes2);
            // Output layout: IV followed by ciphertext
            ByteBuffer byteBufferAllocate = ByteBuffer.allocate(bytes.length + doFinal.length);
            byteBufferAllocate.put(bytes);
            byteBufferAllocate.put(doFinal);
            return Base64.encodeToString(byteBufferAllocate.array(), 11);
        } catch (Exception e) {
            e.getMessage();
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Stored entries are keyed by this digest, so every lookup must pass the preference name
     * through here; the plain name is never written.
     */
    public static String encode(String str) {
        String result = Base64.encodeToString(Hashing.digest(str), 11);
        result.getClass();
        return result;
    }

    /**
     * Reverses encrypt: the first ivLength bytes are the IV and the rest is ciphertext plus tag.
     * Returns null on bad Base64, a wrong key, different AAD or a failed tag check, and callers
     * treat null as a missing value.
     */
    public final String decrypt(String str) {
        int i = this.ivLength;
        try {
            byte[] bytes = Base64.decode(str, 11);
            Cipher cipher = Cipher.getInstance(this.transformation);
            // Takes the IV from offset 0 with length 12, without copying it out of the buffer.
            GCMParameterSpec gCMParameterSpec = new GCMParameterSpec(128, bytes, 0, i);
            // Mode 2 is Cipher.DECRYPT_MODE; the AAD must match the one used to encrypt, or
            // doFinal throws.
            cipher.init(2, this.secretKey, gCMParameterSpec);
            byte[] arr = this.additionalData;
            if (arr != null) {
                cipher.updateAAD(arr);
            }
            // For a 33-byte input this decrypts bytes 12 to 32, a length of 21, which yields the 5
            // plaintext bytes.
            byte[] bytes2 = cipher.doFinal(bytes, i, bytes.length - i);
            bytes2.getClass();
            Charset charset = StandardCharsets.UTF_8;
            charset.getClass();
            return new String(bytes2, charset);
        } catch (Exception e2) {
            e2.getMessage();
            e2.printStackTrace();
            return null;
        }
    }

    @Override
    public final boolean contains(String str) {
        str.getClass();
        SharedPreferences sharedPreferences = this.prefs;
        sharedPreferences.getClass();
        return sharedPreferences.contains(encode(str));
    }

    @Override
    public final SharedPreferences.Editor edit() {
        return new EncryptedEditor(this);
    }

    @Override
    public final Map getAll() {
        SharedPreferences sharedPreferences = this.prefs;
        sharedPreferences.getClass();
        Map<String, ?> all = sharedPreferences.getAll();
        HashMap hashMap = new HashMap(all.size());
        Iterator it = all.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            String str = (String) entry.getKey();
            Object obj = entry.getValue();
            if (obj != null) {
                try {
                    HashSet hashSet = null;
                    // Set elements are decrypted one by one. A failed element is left out of the
                    // set.
                    if (obj instanceof Set) {
                        Set set = (Set) obj;
                        HashSet hashSet2 = new HashSet();
                        Iterator it2 = set.iterator();
                        while (true) {
                            hashSet = hashSet2;
                            if (!it2.hasNext()) {
                                break;
                            }
                            Object next = it2.next();
                            if (next instanceof String) {
                                String decryptedNext = decrypt((String) next);
                                if (decryptedNext != null) {
                                    hashSet2.add(decryptedNext);
                                }
                            } else {
                                // Sets with non-string elements are decrypted as a whole value
                                hashSet = null;
                                break;
                            }
                        }
                    }
                    if (hashSet != null) {
                        hashMap.put(str, hashSet);
                    } else {
                        // A value that fails to decrypt is put as null, because decrypt returns
                        // null rather than throwing.
                        hashMap.put(str, decrypt(obj.toString()));
                    }
                } catch (Exception e) {
                    e.getMessage();
                    hashMap.put(str, obj.toString());
                }
            }
        }
        return hashMap;
    }

    @Override
    public final boolean getBoolean(String str, boolean z) {
        str.getClass();
        SharedPreferences sharedPreferences = this.prefs;
        sharedPreferences.getClass();
        String string = sharedPreferences.getString(encode(str), null);
        try {
            // parseBoolean does not throw: any text other than "true", in any case, gives false.
            return (string == null || (string = decrypt(string)) == null) ? z : Boolean.parseBoolean(string);
        } catch (NumberFormatException e) {
            throw new ClassCastException(e.getMessage());
        }
    }

    @Override
    public final float getFloat(String str, float f) {
        str.getClass();
        SharedPreferences sharedPreferences = this.prefs;
        sharedPreferences.getClass();
        String string = sharedPreferences.getString(encode(str), null);
        try {
            return (string == null || (string = decrypt(string)) == null) ? f : Float.parseFloat(string);
        } catch (NumberFormatException e) {
            throw new ClassCastException(e.getMessage());
        }
    }

    @Override
    public final int getInt(String str, int i) {
        str.getClass();
        SharedPreferences sharedPreferences = this.prefs;
        sharedPreferences.getClass();
        String string = sharedPreferences.getString(encode(str), null);
        try {
            // A stored "42" returns 42; "abc" throws ClassCastException.
            return (string == null || (string = decrypt(string)) == null) ? i : Integer.parseInt(string);
        } catch (NumberFormatException e) {
            throw new ClassCastException(e.getMessage());
        }
    }

    @Override
    public final long getLong(String str, long j) {
        str.getClass();
        SharedPreferences sharedPreferences = this.prefs;
        sharedPreferences.getClass();
        String string = sharedPreferences.getString(encode(str), null);
        try {
            // Accepts only values within the long range; a longer number fails to parse and throws
            // ClassCastException.
            return (string == null || (string = decrypt(string)) == null) ? j : Long.parseLong(string);
        } catch (NumberFormatException e) {
            throw new ClassCastException(e.getMessage());
        }
    }

    @Override
    public final String getString(String str, String str2) {
        str.getClass();
        SharedPreferences sharedPreferences = this.prefs;
        sharedPreferences.getClass();
        String string = sharedPreferences.getString(encode(str), null);
        // Returns the default both when the entry is missing and when it cannot be decrypted.
        return (string == null || (string = decrypt(string)) == null) ? str2 : string;
    }

    @Override
    public final Set getStringSet(String str, Set set) {
        str.getClass();
        SharedPreferences sharedPreferences = this.prefs;
        sharedPreferences.getClass();
        Set<String> stringSet = sharedPreferences.getStringSet(encode(str), null);
        if (stringSet == null) {
            return set;
        }
        // A new set, so changing it does not change what is stored.
        HashSet hashSet = new HashSet(stringSet.size());
        Iterator it = stringSet.iterator();
        while (it.hasNext()) {
            String next = (String) it.next();
            next.getClass();
            String decrypted = decrypt(next);
            // A single element that fails to decrypt returns the default.
            if (decrypted == null) {
                return set;
            }
            decrypted.getClass();
            hashSet.add(decrypted);
        }
        return hashSet;
    }

    @Override
    public final void registerOnSharedPreferenceChangeListener(SharedPreferences.OnSharedPreferenceChangeListener onSharedPreferenceChangeListener) {
        onSharedPreferenceChangeListener.getClass();
        SharedPreferences sharedPreferences = this.prefs;
        sharedPreferences.getClass();
        sharedPreferences.registerOnSharedPreferenceChangeListener(onSharedPreferenceChangeListener);
    }

    @Override
    public final void unregisterOnSharedPreferenceChangeListener(SharedPreferences.OnSharedPreferenceChangeListener onSharedPreferenceChangeListener) {
        onSharedPreferenceChangeListener.getClass();
        SharedPreferences sharedPreferences = this.prefs;
        sharedPreferences.getClass();
        sharedPreferences.unregisterOnSharedPreferenceChangeListener(onSharedPreferenceChangeListener);
    }
}
