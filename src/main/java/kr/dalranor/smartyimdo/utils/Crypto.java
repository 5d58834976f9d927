/*
 * Encrypts and decrypts strings with AES in CBC mode with PKCS5 padding, using Base64 without line
 * wraps as the text form of the ciphertext. The constructor splits one embedded string into a
 * fixed key and IV, and encrypt and decrypt both go through the shared crypt helper.
 */
package kr.dalranor.smartyimdo.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class Crypto
{
    private byte[] mKey;
    private byte[] mIvBytes;
    private String mKeySpec;
    private String mCipher;

    public Crypto() {
        try {
            String key = "6]IN~{KzYlJ~Fl1jdTl#ZU^[[i^z7AQ51GY7}IvRuVpUZ03NCF";
            mKey = key.getBytes(StandardCharsets.UTF_8);
            // IV is bytes 33..48 of the key material, the AES key its first 32 bytes
            mIvBytes = Arrays.copyOfRange(mKey, 33, 33 + 16);
            // This truncation comes after the IV copy because shrinking the array first would put
            // the IV range's start past its end.
            mKey = Arrays.copyOf(mKey, 32);

            mKeySpec = "AES";
            mCipher = "AES/CBC/PKCS5Padding";
        } catch(Throwable ignore) {}
    }

    /**
     * Each call builds a fresh Cipher, so one instance serves both directions. Any failure, such
     * as bad padding on decrypt, returns null.
     */
    private byte[] crypt(byte[] data, int cryptMode) {
        try {
            IvParameterSpec iv = new IvParameterSpec(mIvBytes);
            SecretKeySpec keySpec = new SecretKeySpec(mKey, mKeySpec);

            Cipher cipher = Cipher.getInstance(mCipher);
            cipher.init(cryptMode, keySpec, iv);
            return cipher.doFinal(data);
        } catch(Throwable ignore) {
            return null;
        }
    }

    public String encrypt(String data) {
        return Base64.encodeToString(crypt(data.getBytes(StandardCharsets.UTF_8), Cipher.ENCRYPT_MODE), Base64.NO_WRAP);
    }

    public String decrypt(String data) {
        // On Android the default charset here is UTF-8, which matches the encoding used in
        // encrypt.
        return new String(crypt(Base64.decode(data, Base64.NO_WRAP), Cipher.DECRYPT_MODE));
    }
}
