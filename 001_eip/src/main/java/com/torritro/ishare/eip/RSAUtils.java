/*
 * Produces a Base64 SHA256withRSA signature over the UTF-8 bytes of a string, using a
 * Base64-encoded PKCS#8 RSA private key that is decoded on every call.
 */
package com.torritro.ishare.eip;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;

/*
 *                  RSA签名
 */
public class RSAUtils {

	/** The signature algorithm: SHA256withRSA. */
	public static final String SIGNATURE_ALGORITHM = "SHA256withRSA";

	/**
	 * 用私钥对UTF-8数据签名
	 * @param data 待签名数据
	 * @param privateKey Base64编码的PKCS#8私钥
	 * @return Base64编码的签名
	 */
	public static String sign(String data, String privateKey) throws Exception {
		// A string that is not Base64 throws IllegalArgumentException here; bytes that are not a
		// PKCS#8 RSA key fail in generatePrivate with InvalidKeySpecException.
		byte[] keyBytes = Base64.getDecoder().decode(privateKey);
		PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(keyBytes));
		Signature signature = Signature.getInstance(SIGNATURE_ALGORITHM);
		signature.initSign(key);
		// The bytes are always UTF-8, whatever the platform default, so a verifier must hash the
		// UTF-8 form; the test signatureVerifies checks this with a non-ASCII character.
		signature.update(data.getBytes(StandardCharsets.UTF_8));
		return Base64.getEncoder().encodeToString(signature.sign());
	}
}
