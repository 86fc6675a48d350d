/*
 * Encrypts a byte array with an RSA public key using PKCS#1 v1.5 padding, returning the ciphertext
 * or throwing the JCA exception for any failure.
 */
package com.lanvilio.umspay.other;

import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class RsaUtil {
    public static byte[] rsaEncrypt(byte[] text, byte[] keyBytes)
            throws InvalidKeyException, NoSuchAlgorithmException,
            InvalidKeySpecException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException {
        byte[] result = null;
        // keyBytes must be a DER-encoded X.509 SubjectPublicKeyInfo, not PEM text; otherwise
        // generatePublic throws InvalidKeySpecException.
        X509EncodedKeySpec x509KeySpec = new X509EncodedKeySpec(keyBytes);
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        PublicKey publicKey = keyFactory.generatePublic(x509KeySpec);
        // ECB here means a single RSA block, so text may be at most the key size in bytes minus
        // 11. Longer input makes doFinal throw IllegalBlockSizeException.
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, publicKey);
        result = cipher.doFinal(text);
        return result;
    }
}
