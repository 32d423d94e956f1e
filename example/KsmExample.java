/*
 * Points a KSM at a store file in the system temp folder, creates a new store holding one key, and
 * reads that key back. It then uses the key to derive a PIN offset for a card number and PIN, and
 * encrypts and decrypts that offset under the same card number.
 */
import com.velsalin.security.util.KSM;

public class KsmExample {
  public static void main(String[] args) throws Exception{
    KSM ksm = new KSM();
    ksm.setKeyFolder(System.getProperty("java.io.tmpdir")+java.io.File.separator);
    ksm.setKeyStoreName("ExampleStore");
    ksm.setExtension(".jceks");
    ksm.setKeyStorePassword("storepw");

    ksm.storeKeyInStore("PVK","0123456789ABCDEF","pvkpw",KSM.NEW_KEYSTORE_FLAG);
    // The key was stored as "PVK" and is read back as "pvk", the same case change the tests rely
    // on.
    String pvk = ksm.getKeyFromStore("pvk","pvkpw");
    System.out.println("PVV key:    "+pvk);

    String offset = ksm.genOffset(pvk,"4000001234567899","1234");
    System.out.println("PIN offset: "+offset);

    String enc = ksm.getEncPin("4000001234567899",offset);
    System.out.println("Encrypted:  "+enc);
    System.out.println("Decrypted:  "+ksm.getDecPin("4000001234567899",enc));
  }
}
