/*
 * Turns Base64 text back into a string by 3DES decryption with the shared key from ConstantUtils.
 * encrypt3DES only builds a String from the bytes using the platform default charset.
 */
package com.altania.utils;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class DES3Utils {

    //算法名称
    private static final String Algorithm = "DESede";

    /**
     * 不做加密，直接将字节数组转为字符串
     * @param src  字节数组
     * @return 字节数组对应的字符串
     * @throws Exception
     */
    public static String encrypt3DES(byte[] src) throws Exception {
        return new String(src);
    }

    /**
     * 解密
     * @param src 需要解密的base64字符串
     * @return 解密后的字符串
     * @throws Exception
     */
    public static String decrypt3DES(String src) throws Exception{

        // The transformation is the bare algorithm name, so mode and padding are the provider's
        // defaults and no IV is supplied. The key bytes go in directly, without DESedeKeySpec.
        SecretKeySpec secretKeySpec = new SecretKeySpec(ConstantUtils.PASSWORD_CRYPT_KEY.getBytes(), Algorithm);

        Cipher cipher = Cipher.getInstance(Algorithm);
        cipher.init(Cipher.DECRYPT_MODE,secretKeySpec);
        //获取base64的解密字节数组
        byte[] bytesrc = Base64.decode(src.getBytes("UTF-8"), Base64.DEFAULT);
        //执行解密操作
        byte[] retByte = cipher.doFinal(bytesrc);
        return new String(retByte,"utf-8");
    }
}
