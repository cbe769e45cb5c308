/*
 * Declares string encryption and decryption, plus a decryption variant with a fallback; every
 * method may throw.
 */
package com.zoho.graphics.common.crypto;

public interface CryptoInterface {
	
	public String encryptString(String plainText) throws Exception;
	
	public String decryptString(String cipherText) throws Exception;
	
	public String decryptStringWithFallBack(String cipherText) throws Exception;
	
}
