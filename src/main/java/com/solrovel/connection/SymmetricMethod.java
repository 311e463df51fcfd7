/*
 * Encrypts and decrypts strings with Triple DES (DESede) under a Base64-encoded key, exchanging
 * ciphertext as Base64 text. The one-argument overloads use DEFAULT_KEY. A round trip works only
 * when both sides use the same key and the provider's default cipher mode and padding. Null or
 * empty input gives null in both directions.
 */
package com.solrovel.connection;

import android.text.TextUtils;
import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class SymmetricMethod {
    // 定义加密算法
    private static final String ALGORITHM = "DESede";

    /**
     * Read once at class load from the solrovel.key system property. It must Base64-decode to a
     * key length that DESede accepts, or init throws InvalidKeyException.
     */
    private static final String DEFAULT_KEY = System.getProperty("solrovel.key", "YOUR_DESEDE_KEY_BASE64");

    public static String encryptString(String str) throws InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException, IllegalBlockSizeException, BadPaddingException, UnsupportedEncodingException {
        return encryptString(DEFAULT_KEY, str);
    }

    // 加密函数
    public static String encryptString(String key, String str) throws InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException, IllegalBlockSizeException, BadPaddingException, UnsupportedEncodingException {
        String encodeStr = null;
        if (TextUtils.isEmpty(str)) {
            // 不需加密
            encodeStr = null;
        } else {
            // 生成密钥
            byte[] bytesKey = Base64.decode(key, Base64.DEFAULT);
            SecretKey deskey = new SecretKeySpec(bytesKey, ALGORITHM);
            // 加密
            Cipher desCipher = Cipher.getInstance(ALGORITHM);
            desCipher.init(Cipher.ENCRYPT_MODE, deskey);
            // getBytes uses the platform default charset, which is UTF-8 on Android and so matches
            // the UTF-8 decoding in decryptString.
            byte[] bytesStr = str.getBytes();
            byte[] bytesCipher = desCipher.doFinal(bytesStr);

            // Base64.DEFAULT wraps its output into lines; trim removes only the trailing line
            // break, not the breaks inside longer output.
            encodeStr = Base64.encodeToString(bytesCipher, Base64.DEFAULT).trim();
        }
        return encodeStr;
    }

    public static String decryptString(String str) throws InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException, IllegalBlockSizeException, BadPaddingException, UnsupportedEncodingException {
        return decryptString(DEFAULT_KEY, str);
    }

    // 解密函数
    public static String decryptString(String key, String str) throws InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException, IllegalBlockSizeException, BadPaddingException, UnsupportedEncodingException {
        String decodeStr = null;
        if (TextUtils.isEmpty(str)) {
            // 不需解密
            decodeStr = null;
        } else {
            // 生成密钥
            byte[] bytesKey = Base64.decode(key, Base64.DEFAULT);
            SecretKey deskey = new SecretKeySpec(bytesKey, ALGORITHM);
            // 解密
            Cipher desCipher = Cipher.getInstance(ALGORITHM);
            desCipher.init(Cipher.DECRYPT_MODE, deskey);
            // The input must be Base64 of ciphertext made with the same key; a wrong key, wrong
            // length or bad padding makes doFinal throw.
            byte[] bytesStr = Base64.decode(str, Base64.DEFAULT);
            byte[] bytesCipher = desCipher.doFinal(bytesStr);
            decodeStr = new String(bytesCipher, "UTF-8");
        }
        return decodeStr;
    }
}
