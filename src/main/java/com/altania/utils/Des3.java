/*
 * Encrypts a string to Base64 text with 3DES, and decrypts such text back, using CBC mode, PKCS5
 * padding, the key text from ConstantUtils and a fixed IV. Each call rebuilds the key and cipher,
 * so the methods keep no state between calls.
 */
package com.altania.utils;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * 通过DES3算法进行加密解密
 */
public class Des3 {


    private static final String encoding = "utf-8";
    /**
     * The IV is eight bytes, one 3DES block, as CBC requires. Using the same fixed IV in both
     * methods is what lets decode reverse encode.
     */
    private static final String iv = "01234567";// 加密向量
    //加密算法
    public static String encode(String s) throws Exception {
        String mPrivateKey = ConstantUtils.PASSWORD_CRYPT_KEY;
        DESedeKeySpec deskey = new DESedeKeySpec(mPrivateKey.getBytes());
        SecretKey desKey = SecretKeyFactory.getInstance("desede").generateSecret(deskey);
        Cipher cs = Cipher.getInstance("desede/CBC/PKCS5Padding");
        IvParameterSpec ips = new IvParameterSpec(iv.getBytes());
        cs.init(Cipher.ENCRYPT_MODE, desKey, ips);
        // PKCS5 pads to a multiple of 8 bytes: "hello" (5 bytes) becomes 8, which Base64 turns
        // into 12 chars, while an 8-byte input gains a full pad block, giving 16 bytes and 24
        // chars. Base64.DEFAULT also adds line breaks, including a trailing newline.
        return Base64.encodeToString(cs.doFinal(s.getBytes(encoding)), Base64.DEFAULT);
    }

    //解密算法
    public static String decode(String s) throws Exception {
        String mPrivateKey = ConstantUtils.PASSWORD_CRYPT_KEY;
        DESedeKeySpec deskey = new DESedeKeySpec(mPrivateKey.getBytes());
        SecretKey desKey = SecretKeyFactory.getInstance("desede").generateSecret(deskey);
        Cipher cs = Cipher.getInstance("desede/CBC/PKCS5Padding");
        IvParameterSpec ips = new IvParameterSpec(iv.getBytes());
        cs.init(Cipher.DECRYPT_MODE, desKey, ips);
        byte[] OldByt=cs.doFinal(Base64.decode(s, Base64.DEFAULT));
        return new String(OldByt,encoding);
    }


}
