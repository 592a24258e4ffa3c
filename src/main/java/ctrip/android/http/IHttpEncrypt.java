/*
 * Each step takes and returns a whole byte array, so the steps chain directly, with the output of
 * one feeding the next.
 */
package ctrip.android.http;

/** Body encryption for requests sent with X-Encrypt-Version 1: compress then encrypt, decrypt then uncompress. */
public interface IHttpEncrypt {

    byte[] compressData(byte[] data);

    byte[] encryptData(byte[] data);

    byte[] decryptData(byte[] data);

    byte[] uncompressData(byte[] data);
}
