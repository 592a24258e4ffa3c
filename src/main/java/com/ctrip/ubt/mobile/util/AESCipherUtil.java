/*
 * Encrypts and decrypts byte arrays with AES in ECB mode with PKCS7 padding under one fixed key,
 * either as raw bytes or as NO_WRAP Base64 text. Each public method returns null for null or empty
 * input. Otherwise it takes a per-thread Cipher from a lazy getter and runs doFinal over the whole
 * input. Encrypt and decrypt ciphers are cached in separate ThreadLocals, so each thread reuses
 * its own instance and never shares one in the middle of an operation.
 */
package com.ctrip.ubt.mobile.util;

import android.util.Base64;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public class AESCipherUtil {

    private static final String algorithm = "AES/ECB/PKCS7Padding";
    private static final byte[] AES_PASSWORD = new byte[] { 0, 0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0 };

    /**
     * Holds one encrypt-mode Cipher per thread, created on that thread's first call to
     * getEncryptCipher and reused after that.
     */
    private static final ThreadLocal<Cipher> encryptCipherLocal = new ThreadLocal<Cipher>();

    private static final ThreadLocal<Cipher> decryptCipherLocal = new ThreadLocal<Cipher>();

    private AESCipherUtil() {
    }

    public static byte[] decrypt(byte[] content) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        if (content == null || content.length < 1) {
            return null;
        }

        Cipher decryptCipher = getDecryptCipher();

        // doFinal processes the whole array and resets the cipher, so the cached instance is ready
        // for the next call; input whose length is not a multiple of 16 throws
        // IllegalBlockSizeException, and bad padding throws BadPaddingException.
        byte[] byteResult = decryptCipher.doFinal(content);
        return byteResult;
    }

    public static byte[] decryptBase64(String contentBase64) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException,
            NoSuchPaddingException {
        // A string that is blank after trimming, such as "  ", returns null instead of reaching
        // the Base64 decoder.
        if (contentBase64 == null || contentBase64.trim().length() < 1) {
            return null;
        }

        // NO_WRAP matches the output of encryptBase64; malformed Base64 makes Base64.decode throw
        // IllegalArgumentException, which is not among the declared exceptions.
        byte[] byteResult = Base64.decode(contentBase64, Base64.NO_WRAP);

        Cipher decryptCipher = getDecryptCipher();

        byteResult = decryptCipher.doFinal(byteResult);

        return byteResult;
    }

    public static byte[] encrypt(byte[] content) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException,
            NoSuchPaddingException {
        if (content == null || content.length < 1) {
            return null;
        }

        Cipher encryptCipher = getEncryptCipher();

        return encryptCipher.doFinal(content);

    }

    public static String encryptBase64(byte[] content) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException,
            NoSuchPaddingException {
        if (content == null || content.length < 1) {
            return null;
        }

        Cipher encryptCipher = getEncryptCipher();

        byte[] result = encryptCipher.doFinal(content);
        
        // Example: 5 input bytes pad to one 16-byte block, which encodes to 24 Base64 characters
        // with no line breaks.
        return Base64.encodeToString(result, Base64.NO_WRAP);

    }

    /**
     * lazy initialization Cipher
     */
    private static Cipher getDecryptCipher() throws InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException {
        Cipher decryptCipher = decryptCipherLocal.get();

        // ThreadLocal.get returns null on a thread's first call, so building the key, looking up
        // the cipher and calling init happen once per thread; if any step throws, nothing is
        // stored and the next call tries again.
        if (decryptCipher == null) {
            SecretKeySpec passwdKey = new SecretKeySpec(AES_PASSWORD, "AES");
            decryptCipher = Cipher.getInstance(algorithm);
            decryptCipher.init(Cipher.DECRYPT_MODE, passwdKey);
            decryptCipherLocal.set(decryptCipher);
        }

        return decryptCipher;
    }

    /**
     * lazy initialization Cipher
     */
    private static Cipher getEncryptCipher() throws InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException {
        Cipher encryptCipher = encryptCipherLocal.get();

        if (encryptCipher == null) {
            SecretKeySpec passwdKey = new SecretKeySpec(AES_PASSWORD, "AES");
            encryptCipher = Cipher.getInstance(algorithm);
            encryptCipher.init(Cipher.ENCRYPT_MODE, passwdKey);
            encryptCipherLocal.set(encryptCipher);
        }

        return encryptCipher;
    }

}
