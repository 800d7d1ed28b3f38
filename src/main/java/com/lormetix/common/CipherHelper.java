/*
 * Decrypts AES/CBC/PKCS5Padding data from a stream into a UTF-8 string. createDecryptor fits the
 * key to 16 bytes and uses those same bytes as the IV, and decryptToString wraps the input in that
 * cipher and buffers all plaintext in memory before decoding.
 */
package com.lormetix.common;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CipherHelper {

    /**
     * A shorter key is zero-filled at the end and a longer one is truncated, so a 20-byte key uses
     * only bytes 0 to 15 and the cipher is always AES-128.
     */
    private byte[] padKey(byte[] key) throws Exception {
        byte[] paddedKey = new byte[16];
        System.arraycopy(key, 0, paddedKey, 0, Math.min(key.length, paddedKey.length));
        return paddedKey;
    }

    public Cipher createDecryptor(byte[] key) throws Exception {
        byte[] newKey = padKey(key);

        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(
                Cipher.DECRYPT_MODE,
                new SecretKeySpec(newKey, "AES"),
                new IvParameterSpec(newKey)
        );

        return cipher;
    }

    public String decryptToString(InputStream is, byte[] key) throws Exception {
        Cipher cipher = createDecryptor(key);

        ByteArrayOutputStream os = new ByteArrayOutputStream();
        CipherInputStream cis = null;

        try {
            cis = new CipherInputStream(is, cipher);

            // Transfer bytes
            byte[] b = new byte[1024];
            int bytesRead;
            while ((bytesRead = cis.read(b)) != -1) {
                os.write(b, 0, bytesRead);
            }

            byte[] decryptedData = os.toByteArray();
            // Decoding happens only after every byte is read, so a multibyte character split
            // across two 1024-byte reads still decodes correctly.
            return new String(decryptedData, 0, decryptedData.length, "UTF-8");
        } finally {
            // Closing the CipherInputStream also closes the caller's input stream.
            cis.close();
        }
    }

}
