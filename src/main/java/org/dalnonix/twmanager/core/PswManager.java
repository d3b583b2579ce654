/*
 * Turns passwords into DES-encrypted Base64 text and back, using one key fixed in the class, as a
 * lazily created single instance. Both methods return their input unchanged when any step fails,
 * so a failed encode returns the plain password.
 */
package org.dalnonix.twmanager.core;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class PswManager {

	private static final String DALNONIX_KEY = "<des-key-placeholder>";
	
	private volatile static PswManager instance;
	
	private PswManager() {
		
	}
	
	public static synchronized PswManager getInstance() {
		if (instance == null) {
			instance = new PswManager();
		}
		return instance;
	}
	
	public String encode(String plainTextPwd) {
		String encoded = plainTextPwd;
		try {
			byte[] keyBytes;
			// DESKeySpec uses only the first 8 key bytes and throws when fewer exist.
			keyBytes = DALNONIX_KEY.getBytes("UTF8");
			DESKeySpec keySpec = new DESKeySpec(keyBytes);
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
			SecretKey key = keyFactory.generateSecret(keySpec);
			
			byte[] cleartext = plainTextPwd.getBytes("UTF8");
			Cipher cipher = Cipher.getInstance("DES");
			cipher.init(Cipher.ENCRYPT_MODE, key);
			// Base64.DEFAULT breaks long output into lines and ends with a newline; decode accepts
			// that form.
			encoded = Base64.encodeToString(cipher.doFinal(cleartext), Base64.DEFAULT);
		} catch (Exception e) {
		}
		return encoded;
	}
	
	public String decode(String encryptedPwd) {
		try
		{

			byte[] encrypedPwdBytes = Base64.decode(encryptedPwd, Base64.DEFAULT);
			Cipher cipher = Cipher.getInstance("DES");
			DESKeySpec keySpec = new DESKeySpec(DALNONIX_KEY.getBytes("UTF8"));
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
			SecretKey key = keyFactory.generateSecret(keySpec);
			cipher.init(Cipher.DECRYPT_MODE, key);
			byte[] plainTextPwdBytes = cipher.doFinal(encrypedPwdBytes);
			// On success the parameter is reused to carry the decoded text back.
			encryptedPwd = new String(plainTextPwdBytes);
		}
		catch (Exception e)
		{
		}
		// Input that is not valid Base64 or ciphertext for this key comes back as given.
		return encryptedPwd;
	}

}
