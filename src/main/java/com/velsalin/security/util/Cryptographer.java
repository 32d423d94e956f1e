/*
 * Converts between byte arrays and uppercase hex strings, XORs hex strings digit by digit, and
 * runs single-DES in ECB mode on hex input. doCryto turns both hex arguments into bytes and then
 * uses the key bytes as a DES key. With NoPadding, the data must be a multiple of 16 hex digits (8
 * bytes).
 */
package com.velsalin.security.util;

import java.security.Key;
import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class Cryptographer {

  public static String byte2hex(byte[] b){
    String hex = "";
    for(int i=0;i<b.length;i++){
      hex = hex+String.format("%02X",b[i]);
    }
    return hex;
  }

  /**
   * Each pair of characters becomes one byte. An odd-length string loses its last character, so
   * "ABC" gives one byte, 0xAB.
   */
  static byte[] hex2byte(String hex){
    byte[] b = new byte[hex.length()/2];
    for(int i=0;i<b.length;i++){
      b[i] = (byte)Integer.parseInt(hex.substring(2*i,2*i+2),16);
    }
    return b;
  }

  /**
   * The result is only as long as the shorter input. For example, hexor("1F","A") gives "B",
   * because 1 XOR A is B and F has no partner.
   */
  public static String hexor(String hex1,String hex2){
    String xor = "";
    for(int i=0;i<Math.min(hex1.length(),hex2.length());i++){
      xor = xor+Integer.toHexString(Character.digit(hex1.charAt(i),16)^Character.digit(hex2.charAt(i),16)).toUpperCase();
    }
    return xor;
  }

  public Key formDESKey(String keyHex){
    return new SecretKeySpec(hex2byte(keyHex),"DES");
  }

  public byte[] doCryto(String dataHex,String keyHex,int mode) throws Exception{
    Cipher cipher = Cipher.getInstance("DES/ECB/NoPadding");
    cipher.init(mode,formDESKey(keyHex));
    return cipher.doFinal(hex2byte(dataHex));
  }
}
