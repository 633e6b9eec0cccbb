package braretro.com.pipi.Base;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * SharedPreferences whose values (and keys, when asked) are stored AES-encrypted as Base64 text,
 * with the AES key being the SHA-256 of secureKey. Values get a random IV stored in front of the
 * ciphertext; keys use a zero IV so the same key always encrypts to the same text and can be looked up.
 */
public class SecurePreferences {
    /**
     * CBC uses a 16-byte IV, the AES block size, so IV_LENGTH must stay 16.
     */
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final int IV_LENGTH = 16;

    private final SharedPreferences preferences;
    private final SecretKeySpec secretKey;
    private final boolean encryptKeys;
    private final SecureRandom random = new SecureRandom();

    public SecurePreferences(Context context, String preferenceName, String secureKey, boolean encryptKeys) {
        this.preferences = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
        this.encryptKeys = encryptKeys;
        try {
            // SHA-256 always gives 32 bytes, so the key is AES-256 whatever the length of
            // secureKey. A null secureKey ends in the IllegalStateException.
            this.secretKey = new SecretKeySpec(MessageDigest.getInstance("SHA-256").digest(secureKey.getBytes("UTF-8")), "AES");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * A null value removes the entry.
     */
    public void put(String key, String value) {
        if (value == null) {
            // toKey gives the same stored key that put and getString use, so this removes the
            // entry written by put.
            preferences.edit().remove(toKey(key)).apply();
        } else {
            byte[] iv = new byte[IV_LENGTH];
            random.nextBytes(iv);
            // Stored as Base64 of the IV followed by the ciphertext. A 5-byte value pads to 16
            // bytes, so 32 bytes are stored as 44 Base64 characters.
            preferences.edit().putString(toKey(key), encrypt(value, iv, true)).apply();
        }
    }

    /**
     * Null when absent or unreadable.
     */
    public String getString(String key) {
        String stored = preferences.getString(toKey(key), null);
        if (stored == null) {
            return null;
        }
        try {
            // Bad Base64, a changed secureKey, bad padding or data under 16 bytes all land in the
            // catch and give null.
            byte[] data = Base64.decode(stored, Base64.NO_WRAP);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, secretKey, new IvParameterSpec(data, 0, IV_LENGTH));
            return new String(cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH), "UTF-8");
        } catch (Exception e) {
            return null;
        }
    }

    private String toKey(String key) {
        // Stored keys carry no IV because it is all zeros. With encryptKeys on, changing secureKey
        // leaves old entries unreachable.
        return encryptKeys ? encrypt(key, new byte[IV_LENGTH], false) : key;
    }

    private String encrypt(String text, byte[] iv, boolean withIv) {
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, secretKey, new IvParameterSpec(iv));
            byte[] encrypted = cipher.doFinal(text.getBytes("UTF-8"));
            if (withIv) {
                byte[] joined = new byte[iv.length + encrypted.length];
                System.arraycopy(iv, 0, joined, 0, iv.length);
                System.arraycopy(encrypted, 0, joined, iv.length, encrypted.length);
                encrypted = joined;
            }
            return Base64.encodeToString(encrypted, Base64.NO_WRAP);
        } catch (GeneralSecurityException | java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
