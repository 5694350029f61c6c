/*
 * Encrypts and decrypts raw byte arrays with single DES in ECB mode without padding, through the
 * javax.crypto provider. A main method runs one decryption and prints the input and output bytes
 * as signed decimals separated by spaces.
 */
package com.zenlenia.test;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class DESTest {
    /**
     * The key is built from the first 8 bytes of key, so key must hold at least 8 bytes, and with
     * NoPadding the length of src must be a multiple of 8. Any failure is printed and null is
     * returned, so callers must check for null. enDES3 below is identical apart from using
     * ENCRYPT_MODE.
     */
    public static byte[] deDES3(byte[] src, byte[] key) {

        byte[] ec = null;
        try {
            DESKeySpec dks = new DESKeySpec(key);
            SecretKeyFactory skf = SecretKeyFactory.getInstance("DES");
            SecretKey desSecretKey = skf.generateSecret(dks);
            Cipher cipher = Cipher.getInstance("DES/ECB/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, desSecretKey);
            ec = cipher.doFinal(src);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ec;
    }

    public static byte[] enDES3(byte[] src, byte[] key) {

        byte[] dc = null;
        try {
            DESKeySpec dks = new DESKeySpec(key);
            SecretKeyFactory skf = SecretKeyFactory.getInstance("DES");
            SecretKey desSecretKey = skf.generateSecret(dks);
            Cipher cipher = Cipher.getInstance("DES/ECB/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, desSecretKey);
            dc = cipher.doFinal(src);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dc;
    }

    public static void main(String args[]) {
        try {
            String strKey = "";
            DESKeySpec dks = new DESKeySpec(strKey.getBytes());

            SecretKeyFactory skf = SecretKeyFactory.getInstance("DES");
            SecretKey desSecretKey = skf.generateSecret(dks);

            Cipher cipher = Cipher.getInstance("DES/ECB/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, desSecretKey);
            byte[] b = new byte[]{};
            for (int i = 0; i < b.length; i++) {
                System.out.print(b[i] + " ");
            }
            byte[] cipherText = cipher.doFinal(b);

            for (int i = 0; i < cipherText.length; i++) {
                System.out.print(cipherText[i] + " ");
            }
            return;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
