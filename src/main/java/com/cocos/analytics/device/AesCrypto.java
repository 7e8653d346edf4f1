/*
 * Encrypts a UTF-8 string with AES in CBC mode, using a key and IV built from string constants,
 * and returns the ciphertext as URL-safe Base64. The cipher is set to no padding, so padToBlock
 * fills the input with zeros up to a 16-byte boundary first.
 */
package com.cocos.analytics.device;

import android.util.Base64;
import android.util.Log;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesCrypto {
    public static String encrypt(final String message) {
        String encrypted = "";
        try {
            // 数据加密
            byte[] raw = "AES_KEY_16_BYTES".getBytes("utf-8");
            SecretKeySpec secretKeySpec = new SecretKeySpec(raw, "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");// 算法/模式
            byte[] iv = "5b8cf5b593634671".getBytes();
            IvParameterSpec ivParameterSpec = new IvParameterSpec(iv);
            cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec, ivParameterSpec);// 初始化模式和密钥
            byte[] src = message.getBytes("utf-8");
            byte[] dst = padToBlock(src);
            // 加密后结果，通过base64编码转成字符串
            byte[] result = cipher.doFinal(dst);
            // Only URL_SAFE is passed, so Android's default line wrapping stays on and the text
            // can contain newlines.
            encrypted = Base64.encodeToString(result, Base64.URL_SAFE);
        } catch (Exception e) {
            // Any failure, such as an unavailable cipher, is logged and leaves the result as "".
            Log.e("CAEncrypt", "" + e);
        }
        return encrypted;
    }

    /**
     * Returns src itself when its length is already a multiple of 16. Otherwise it returns a copy
     * extended with zero bytes: for 20 bytes, 20 % 16 = 4 and 20 + 12 = 32. An empty array stays
     * empty.
     */
    private static byte[] padToBlock(final byte[] src) {
        int blockSize = 16;
        int ret = src.length % blockSize;
        if (ret == 0) {
            return src;
        }
        int outBufferLength = src.length + (blockSize - ret);
        byte[] pad = new byte[outBufferLength];
        for (int i = 0; i < src.length; i++) {
            pad[i] = src[i];
        }
        for (int i = src.length; i < pad.length; i++) {
            pad[i] = 0;
        }
        return pad;
    }
}
