/*
 * Checks checkResponseData's verdict on six replies: signed, tampered, unsigned, without data,
 * session-expired, and non-JSON.
 */
package com.gardazo.ksherpospay.network.sign;

import static org.junit.Assert.assertEquals;

import com.gardazo.ksherpospay.network.sign.SignUtils.Result;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.Base64;

/** The reply gate: a reply's data is signed for the key that the `ksher.public_key` setting holds. */
@RunWith(RobolectricTestRunner.class)
public class SignUtilsTest {

    @Test
    public void checkResponseDataVerifiesTheSignatureOverSortedData() throws Exception {
        KeyPair keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        // getEncoded gives the X.509 form of the public key, Base64-encoded so the property can
        // hold it.
        System.setProperty("ksher.public_key", Base64.getEncoder().encodeToString(keys.getPublic().getEncoded()));
        Signature s = Signature.getInstance("SHA256withRSA");
        s.initSign(keys.getPrivate());
        // The reply lists result before a, so this string matches only if checkResponseData sorts
        // the keys. It joins each key=value pair with no separator. The signature is then
        // hex-encoded in lower case.
        s.update("a=1result=SUCCESS".getBytes(StandardCharsets.UTF_8));
        StringBuilder sign = new StringBuilder();
        for (byte b : s.sign()) sign.append(String.format("%02x", b));

        assertEquals(Result.SUCCESS, SignUtils.checkResponseData("{\"code\":0,\"data\":{\"result\":\"SUCCESS\",\"a\":\"1\"},\"sign\":\"" + sign + "\"}"));
        // Changing the signed value or dropping sign gives SIGN_ERROR. A reply with no data passes
        // without a signature, code 10000 means an expired session, and a non-JSON body gives
        // JSON_ERROR.
        assertEquals(Result.SIGN_ERROR, SignUtils.checkResponseData("{\"code\":0,\"data\":{\"result\":\"FAIL\",\"a\":\"1\"},\"sign\":\"" + sign + "\"}"));
        assertEquals(Result.SIGN_ERROR, SignUtils.checkResponseData("{\"code\":0,\"data\":{\"result\":\"SUCCESS\",\"a\":\"1\"}}"));
        assertEquals(Result.SUCCESS, SignUtils.checkResponseData("{\"code\":0,\"msg\":\"ok\"}"));
        assertEquals(Result.SESSION_EXPIRED, SignUtils.checkResponseData("{\"code\":10000,\"data\":{\"a\":\"1\"}}"));
        assertEquals(Result.JSON_ERROR, SignUtils.checkResponseData("<html>502</html>"));
    }
}
