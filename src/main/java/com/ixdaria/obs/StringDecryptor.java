/*
 * Decrypts a Base64 ciphertext to UTF-8 text with a block cipher in decrypt mode, using a key
 * fetched from a new KeyProvider on every call. The algorithm, transformation and provider names
 * are held Base64-encoded and decoded once when the class loads.
 */
package com.ixdaria.obs;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public class StringDecryptor implements Decryptor
{
	/**
	 * These are decoded with the default charset during class initialization and shared by every
	 * instance.
	 */
	private static String algorithm = new String(Base64Codec.decode("VHdvZmlzaA=="));

	private static String transformation = new String(Base64Codec.decode("VHdvZmlzaC9FQ0IvUEtDUzdQYWRkaW5n"));

	private static String providerName = new String(Base64Codec.decode("QkM="));

	@Override
	public String decrypt(String cipherText)
	{
		try
		{
			return new String(decryptToBytes(cipherText), "utf-8");
		}
		catch (Exception e)
		{
			// Any failure, including a bad key, padding or missing provider, yields "", so callers
			// cannot tell it apart from an empty plaintext.
			return "";
		}
	}

	private byte[] decryptToBytes(String cipherText)
		throws InvalidKeyException,
		       NoSuchAlgorithmException,
		       NoSuchProviderException,
		       BadPaddingException,
		       IllegalBlockSizeException,
		       NoSuchPaddingException
	{
		byte[] encrypted = decodeBase64(cipherText);
		KeyProvider keyProvider = new KeyProvider();

		byte[] key = keyProvider.getKey();
		SecretKeySpec secretKey = new SecretKeySpec(key, algorithm);
		Cipher cipher = Cipher.getInstance(transformation, providerName);
		cipher.init(Cipher.DECRYPT_MODE, secretKey);
		return cipher.doFinal(encrypted);
	}

	private byte[] decodeBase64(String source)
	{
		return Base64Codec.decode(source);
	}
}
