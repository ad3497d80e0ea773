/*
 * Runs one CallJiMu request from the command line: the first argument picks the type (1 when
 * absent), a new 2048-bit RSA key pair is generated for this run, and its private key is passed as
 * Base64 PKCS#8 together with a JSON body; the reply is printed.
 */
package com.torritro.ishare.eip;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Base64;

/*
 *                  CallJiMu示例：java CallJiMuExample [type]，type默认1
 *                  ip和port为空，从jimu.properties读取；私钥运行时生成
 */
public class CallJiMuExample {

	public static void main(String[] args) throws Exception {
		String type = args.length > 0 ? args[0] : "1";
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(2048);
		KeyPair keyPair = generator.generateKeyPair();
		// getEncoded on an RSA private key yields PKCS#8 DER, which is the format RSAUtils.sign
		// decodes.
		String signKey = Base64.getEncoder().encodeToString(keyPair.getPrivate().getEncoded());
		String bodyData = "{\"mobile\":\"13800000000\",\"content\":\"验证码 1234\"}";
		String reply = new CallJiMu().Call("demo-app", signKey, bodyData, type);
		System.out.println("reply: " + reply);
	}
}
