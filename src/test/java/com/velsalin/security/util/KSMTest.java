/*
 * Runs KSM against a store file in a JUnit temporary folder. The folder and store password are set
 * before each test. The tests cover storing and reading keys, new and existing store flags, empty
 * results on failure, the file name the store gets, PIN offset generation, and PIN encryption
 * keyed by card number.
 */
package com.velsalin.security.util;

import static org.junit.Assert.*;

import java.io.File;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class KSMTest {

  @Rule
  public TemporaryFolder folder = new TemporaryFolder();
  private KSM ksm = new KSM();

  @Before
  public void pointAtFolder(){
    ksm.setKeyFolder(folder.getRoot().getPath()+File.separator);
    ksm.setKeyStorePassword("storepw");
  }

  @Test
  public void storesKeyInNewStoreAndReadsItBack() throws Exception{
    ksm.storeKeyInStore("PVK","0123456789ABCDEF","pw");
    assertEquals("0123456789ABCDEF",ksm.getKeyFromStore("pvk","pw"));
    // NEW_KEYSTORE_FLAG starts a fresh store, so the check on the next lines expects the earlier
    // PVK to be gone and its read to return an empty string.
    ksm.storeKeyInStore("ZPK","FEDCBA9876543210","pw2",KSM.NEW_KEYSTORE_FLAG);
    assertEquals("FEDCBA9876543210",ksm.getKeyFromStore("zpk","pw2"));
    assertEquals("",ksm.getKeyFromStore("pvk","pw"));
  }

  @Test
  public void addsKeyToExistingStoreKeepingItsKeys() throws Exception{
    ksm.storeKeyInStore("PVK","0123456789ABCDEF","pw1");
    // EXISTING_KEYSTORE_FLAG adds a key to the store that is already there, so both keys must
    // still read back.
    ksm.storeKeyInStore("ZPK","FEDCBA9876543210","pw2",KSM.EXISTING_KEYSTORE_FLAG);
    assertEquals("0123456789ABCDEF",ksm.getKeyFromStore("pvk","pw1"));
    assertEquals("FEDCBA9876543210",ksm.getKeyFromStore("zpk","pw2"));
  }

  @Test
  public void failedReadsGiveEmpty() throws Exception{
    // No store file exists yet at this point, and the read is still expected to return an empty
    // string rather than throw.
    assertEquals("",ksm.getKeyFromStore("pvk","pw"));
    ksm.storeKeyInStore("PVK","0123456789ABCDEF","pw");
    assertEquals("",ksm.getKeyFromStore("pvk","wrong"));
    assertEquals("",ksm.getKeyFromStore("nokey","pw"));
    ksm.setKeyStorePassword("wrong");
    assertEquals("",ksm.getKeyFromStore("pvk","pw"));
  }

  @Test
  public void storeLivesWhereTheSettersSay() throws Exception{
    ksm.setKeyStoreName("BankStore");
    ksm.setExtension(".jceks");
    ksm.storeKeyInStore("PVK","0123456789ABCDEF","pw");
    // The name and extension set above must produce a file named in lowercase, "bankstore.jceks".
    assertTrue(new File(folder.getRoot(),"bankstore.jceks").exists());
    assertEquals("0123456789ABCDEF",ksm.getKeyFromStore("pvk","pw"));
  }

  @Test
  public void generatesPinOffset(){
    assertEquals("1257537472506123",ksm.genOffset("0123456789ABCDEF","4000001234567899","1234"));
    // A 12-digit card number gives an empty offset, while the 16-digit one gives a value.
    assertEquals("",ksm.genOffset("0123456789ABCDEF","400000123456","1234"));
  }

  @Test
  public void encryptsAndDecryptsPinOffsetUnderCardNumber(){
    String enc = ksm.getEncPin("4000001234567899","1257");
    assertTrue(enc.matches("[0-9A-F]+") && !enc.contains("1257"));
    assertEquals("1257",ksm.getDecPin("4000001234567899",enc));
    // Decrypting under a different card number must not give back the original offset.
    assertNotEquals("1257",ksm.getDecPin("5399831234567890",enc));
  }
}
