/*
 * Verifies RSA signatures: the static method decodes a Base64 public key, builds an RSA key from
 * its X.509 encoding and checks the signature over the data with SHA-256.
 */
package com.gardazo.ksherpospay.network.sign;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

public class RSAUtils {

    /**
     * Checks an SHA256withRSA signature over data against a Base64 X.509 public key.
     */
    public static boolean verify(byte[] data, String publicKey, byte[] sign) throws Exception {
        // A malformed key or unsupported algorithm surfaces as the thrown exception rather than as
        // false.
        PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT)));
        Signature signature = Signature.getInstance("SHA256withRSA");
        signature.initVerify(key);
        signature.update(data);
        return signature.verify(sign);
    }
}
