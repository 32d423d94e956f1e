/*
 * Encrypts text to hex and decrypts hex back to text with a password-based DES cipher. Both
 * methods use the same fixed salt and iteration count, so the password is the only thing that
 * varies between keys. Neither method throws: any failure prints a stack trace and returns an
 * empty string.
 */
package com.velsalin.security.util;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

public class PBEncryptor {

  private static final String ALGORITHM = "PBEWithMD5AndDES";
  private static final byte[] SALT = {(byte)0xA9,(byte)0x9B,(byte)0xC8,(byte)0x32,(byte)0x56,(byte)0x35,(byte)0xE3,(byte)0x03};
  private static final int ITERATIONS = 1000;

  public String PBEncrypt(String text,String password){
    String enc = "";
    try{
      Cipher cipher = Cipher.getInstance(ALGORITHM);
      cipher.init(Cipher.ENCRYPT_MODE,SecretKeyFactory.getInstance(ALGORITHM).generateSecret(new PBEKeySpec(password.toCharArray())),new PBEParameterSpec(SALT,ITERATIONS));
      // The text is encoded as UTF-8 before encryption, and the ciphertext bytes are returned as
      // uppercase hex.
      enc = Cryptographer.byte2hex(cipher.doFinal(text.getBytes("UTF-8")));
    }
    catch(Exception e){ e.printStackTrace(); }
    return enc;
  }

  public String PBDecrypt(String text,String password){
    String dec = "";
    try{
      Cipher cipher = Cipher.getInstance(ALGORITHM);
      cipher.init(Cipher.DECRYPT_MODE,SecretKeyFactory.getInstance(ALGORITHM).generateSecret(new PBEKeySpec(password.toCharArray())),new PBEParameterSpec(SALT,ITERATIONS));
      // This reverses PBEncrypt: the hex is turned into bytes, decrypted, and read as UTF-8.
      dec = new String(cipher.doFinal(Cryptographer.hex2byte(text)),"UTF-8");
    }
    catch(Exception e){ e.printStackTrace(); }
    return dec;
  }
}
