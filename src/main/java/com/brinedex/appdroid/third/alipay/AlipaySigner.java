/*
 * Static helpers that share the partner, seller and privateKey settings and read them at call
 * time: buildOrderParam assembles the quoted pair string, sign returns the encoded signature of
 * such a string, and extraParams gives the sign_type pair naming the RSA scheme that sign uses.
 */
package com.brinedex.appdroid.third.alipay;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * Builds and signs the Alipay order string on the client: key="value" pairs joined with '&',
 * signed with RSA over SHA-1 ("sign_type=RSA") by the merchant's PKCS#8 private key, the
 * signature Base64- then URL-encoded.
 */
public class AlipaySigner {

    /** The merchant's partner id, seller account and Base64 PKCS#8 private key: settings, empty here. */
    public static String partner = "";
    public static String seller = "";
    public static String privateKey = "";

    public static String buildOrderParam(HashMap<String, String> params) {
        StringBuilder order = new StringBuilder();
        order.append("partner=\"").append(partner).append("\"");
        order.append("&seller_id=\"").append(seller).append("\"");
        // The TreeMap sorts the caller's keys, so the same params always give the same string
        // whatever the HashMap's order; for out_trade_no and total_fee the result is partner,
        // seller_id, out_trade_no, total_fee, then the fixed service fields.
        for (Map.Entry<String, String> entry : new TreeMap<String, String>(params).entrySet()) {
            order.append("&").append(entry.getKey()).append("=\"").append(entry.getValue()).append("\"");
        }
        order.append("&service=\"mobile.securitypay.pay\"&payment_type=\"1\"&_input_charset=\"utf-8\"");
        return order.toString();
    }

    /**
     * The signature of the order string, or null when the key is not a usable RSA key.
     */
    public static String sign(String content) {
        try {
            // A key that is not valid Base64 makes Base64.decode throw IllegalArgumentException,
            // and one that is not a PKCS#8 RSA key makes generatePrivate throw; both end in null.
            PrivateKey key = KeyFactory.getInstance("RSA")
                    .generatePrivate(new PKCS8EncodedKeySpec(Base64.decode(privateKey, Base64.DEFAULT)));
            Signature signature = Signature.getInstance("SHA1WithRSA");
            signature.initSign(key);
            signature.update(content.getBytes("UTF-8"));
            // NO_WRAP keeps the Base64 text on one line, and URL-encoding escapes its '+', '/' and
            // '=' characters so the signature can sit inside the order string.
            return URLEncoder.encode(Base64.encodeToString(signature.sign(), Base64.NO_WRAP), "UTF-8");
        } catch (GeneralSecurityException e) {
            return null;
        } catch (UnsupportedEncodingException e) {
            return null;
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    public static String extraParams() {
        return "sign_type=\"RSA\"";
    }
}
