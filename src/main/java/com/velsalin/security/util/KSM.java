/*
 * Keeps secret keys in a JCEKS keystore file and reads them back as hex. It also derives a decimal
 * PIN offset and hands PIN encryption and decryption to PBEncryptor. The file path and store
 * password come from the fields, so set them before any store or read. For the offset, a PAN slice
 * and the padded PIN are combined and encrypted under the given key via Cryptographer, and the hex
 * result is mapped to digits.
 */
package com.velsalin.security.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.security.Key;
import java.security.KeyStore;
import java.util.Hashtable;
import javax.crypto.Cipher;

public class KSM  { 

  /**
   * Joined directly to the store name, so it needs its own trailing separator.
   */
  private String keyFolder = "";			   
  private String extension = "etz";
  private String keyStorePassword = "";
  private String keyStoreName = "etzstore";
  /**
   * Values of stateFlag accepted by the four-argument storeKeyInStore.
   */
  public final static int NEW_KEYSTORE_FLAG = 1;
  public final static int EXISTING_KEYSTORE_FLAG = 2;

  public String getExtension(){ return extension; }
  public void   setExtension(String extension){ this.extension = extension; }
   
  public String getKeyFolder(){ return keyFolder; }
  public void   setKeyFolder(String keyFolder){ this.keyFolder = keyFolder; } 
	
  public String getKeyStorePassword(){ return keyStorePassword; }
  public void   setKeyStorePassword(String keyPassword){ keyStorePassword = keyPassword; }

  public String getKeyStoreName(){ return keyStoreName; }
  public void   setKeyStoreName(String keyStoreName){ this.keyStoreName = keyStoreName; }

  public String getKeyFromStore(String keyAlias,String keyPassword){
    Key keyFromStore = null;
    String hexkey = "";

    try{
      // No dot is added: folder "/k/", name "EtzStore" and extension "etz" give "/k/etzstoreetz".
      File file = new File(keyFolder+keyStoreName.toLowerCase()+extension);
      KeyStore keyStore = KeyStore.getInstance("JCEKS");

      // With no file, "" is returned. Any exception, including a null from getKey for an absent
      // alias, is printed and also gives "".
      if(file.exists()){
        try(FileInputStream input = new FileInputStream(file)){ keyStore.load(input,keyStorePassword.toCharArray()); }

       	keyFromStore = keyStore.getKey(keyAlias,keyPassword.toCharArray());
       	hexkey = Cryptographer.byte2hex(keyFromStore.getEncoded());
      }
    }
    catch(Exception e){ e.printStackTrace(); }
    
    return hexkey;
  }

  public String genOffset(String pvvKey,String pan, String pin){
	 String offset = "";
		
	 String panr = reverseString(pan);
	 String panx = "";
	 
	 // The PAN is reversed, its last digit skipped, and the next 12 kept: "4000001234567899" gives
	 // "987654321000", padded to "987654321000FFFF". A PAN under 13 characters leaves panx empty.
	 if(panr.length() >= 13){
		panx = panr.substring(1,13);
		panx = panx+paddStringSuffix(16-panx.length(),"F");
	 }
    	
	 // "1234" becomes "1234FFFFFFFFFFFF". A PIN over 16 characters gets no padding.
	 String pinx = pin+paddStringSuffix(16-pin.length(),"F");
	 String hexcomb = Cryptographer.hexor(panx,pinx);

	 try{
	     String enc_hexcomb = Cryptographer.byte2hex(new Cryptographer().doCryto(hexcomb,pvvKey,Cipher.ENCRYPT_MODE));
	     // Each hex digit of the ciphertext maps to one decimal digit, so the offset keeps the
	     // ciphertext's length.
	     offset = getDecimalisedString(enc_hexcomb);
	 }
	 catch(Exception ex){ ex.printStackTrace(); }		

	 return offset;
  }
	 
  public String getEncPin(String card_num,String clr_pin_offset){
	String strpin = "";
	strpin = new PBEncryptor().PBEncrypt(clr_pin_offset,card_num);
	return strpin;
  }
  
  public String getDecPin(String card_num,String enc_pin_offset){
	String strpin = "";
	strpin = new PBEncryptor().PBDecrypt(enc_pin_offset,card_num);
	return strpin;
  }		
	 
  /**
   * Null or empty input is returned as is. A to F become 0 to 5, so "A3F0" gives "0350". Input
   * must be uppercase: any other character makes get return null, which is appended as the text
   * "null".
   */
  private String getDecimalisedString(String input_str){
  		 	
  	  String dec_str 					= "";
	  Hashtable decimalisation_hash 	= new Hashtable();
	  
	  String[] src_key   = {"0","1","2","3","4","5","6","7","8","9","A","B","C","D","E","F"};
	  String[] trans_key = {"0","1","2","3","4","5","6","7","8","9","0","1","2","3","4","5"};
		
      for(int i=0;i<src_key.length;i++){
			decimalisation_hash.put(src_key[i],trans_key[i]);
	  }
		
	  if(input_str == null) dec_str = input_str;
	  else{
		if(input_str.equals("")) dec_str = input_str;
		else{
		  for(int j=0;j<input_str.length();j++){
		    char _ichar = input_str.charAt(j);
			dec_str = dec_str+decimalisation_hash.get(String.valueOf(_ichar));
		  }
		}
	  }
			
	  return dec_str;
  }
  
  /**
   * Returns suffix_str repeated i times; zero or a negative i gives "".
   */
  private String paddStringSuffix(int i,String suffix_str){
      
	  String padding = "";

      for(int j=0;j < i;j++)
	      padding = padding + suffix_str;
			
	  return padding;
  }

  
  /**
   * Null input throws inside the try, so "" is returned.
   */
  private String reverseString(String str){
	String revstr = "";
	
	try{
      int i=0,j=0;
	  char[] revchar = str.toCharArray();
	  char[] n_revchar = new char[str.length()];

      for(i=revchar.length-1;i>=0;i--){
      	n_revchar[j] = revchar[i];
	    	j++;
      }

      revstr = String.valueOf(n_revchar);
	}
	catch(Exception ex){ ex.printStackTrace(); }

	return revstr;
  }

  /**
   * The file is deleted and recreated, so the store ends up holding only this one entry. Its alias
   * is lowercased.
   */
  public void storeKeyInStore(String keyName,String keyHex,String keyPassword) throws Exception{
   
	File file = new File(keyFolder+keyStoreName.toLowerCase()+extension);
	file.delete();
	file.createNewFile();
	KeyStore ks = KeyStore.getInstance("JCEKS");
	
	Cryptographer cry = new Cryptographer();
	Key key = cry.formDESKey(keyHex);
	// A keystore must be initialised this way before setKeyEntry, which otherwise throws.
	ks.load(null, null);
	ks.setKeyEntry(keyName.toLowerCase(),key,keyPassword.toCharArray(),null);
	FileOutputStream fos = new FileOutputStream(file, true);
	ks.store(fos,keyStorePassword.toCharArray());
	fos.close();
}

  /**
   * Flag 1 behaves like the three-argument method. Flag 2 adds or replaces one entry in the
   * existing file. Any other value does nothing.
   */
  public void storeKeyInStore(String keyName,String keyHex,String keyPassword,int stateFlag) throws Exception{

        if(stateFlag == NEW_KEYSTORE_FLAG){
		File file = new File(keyFolder+keyStoreName.toLowerCase()+extension);
		file.delete();
		file.createNewFile();
	        KeyStore ks = KeyStore.getInstance("JCEKS");
	        Cryptographer cry = new Cryptographer();
	        Key key = cry.formDESKey(keyHex);
	        ks.load(null, null);
	        ks.setKeyEntry(keyName.toLowerCase(),key,keyPassword.toCharArray(),null);
                FileOutputStream fos = new FileOutputStream(file, true);
                ks.store(fos,keyStorePassword.toCharArray());
                fos.close();
        }
	else if(stateFlag == EXISTING_KEYSTORE_FLAG){
		 File file = new File(keyFolder+keyStoreName.toLowerCase()+extension);
		 KeyStore ks = KeyStore.getInstance("JCEKS");
		 Cryptographer cry = new Cryptographer();
		 Key key = cry.formDESKey(keyHex);
		 // Loading fails unless the file was written with the current keyStorePassword.
		 try(FileInputStream fis = new FileInputStream(file)){ ks.load(fis,keyStorePassword.toCharArray()); }
		 ks.setKeyEntry(keyName.toLowerCase(),key,keyPassword.toCharArray(),null);
		 // Opened without append, so the whole store is rewritten rather than added after the old
		 // bytes.
		 FileOutputStream fos = new FileOutputStream(file);
		 ks.store(fos,keyStorePassword.toCharArray());
		 fos.close();
		 
	}
 }
}
