/*
 * Signs a UTF-8 string with SHA1withRSA using a Base64-encoded PKCS#8 RSA private key and returns
 * the signature as Base64. Any exception in the process is printed and yields null.
 */
package com.tg.yj.personal.AlipaySDK;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

public class SignUtils {

	public static String sign(String content, String privateKey) {

		try {
			PKCS8EncodedKeySpec priPKCS8 = new PKCS8EncodedKeySpec(Base64.decode(privateKey));
					
			KeyFactory keyf = KeyFactory.getInstance("RSA");
			PrivateKey priKey = keyf.generatePrivate(priPKCS8);

			java.security.Signature signature = java.security.Signature.getInstance( "SHA1WithRSA" );

			signature.initSign(priKey);
			signature.update( content.getBytes("UTF-8") );

			byte[] signed = signature.sign();

			return Base64.encode(signed);
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}
}
