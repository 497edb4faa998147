/*
 * Stand-in for the maker's configuration library (co.id.eazy), which cannot be had: only the
 * members the program calls. A name space "x" is the XML file "x.xml" under the working folder,
 * each section an element and each key a child element; it is read again on every call.
 */
package co.id.eazy.system.config;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Base64;
import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class SystemConfig {

    private static final SystemConfig INSTANCE = new SystemConfig();

    public static SystemConfig getInstance() {
        return INSTANCE;
    }

    public NameSpace getNameSpace(String name) {
        return new NameSpace(new File(name + ".xml"));
    }

    public static Encryptor getEncryptor() {
        return new Encryptor();
    }

    public static class NameSpace {

        private final File mFile;

        NameSpace(File file) {
            this.mFile = file;
        }

        /** The text of section/key, or null when either is absent. */
        public String getNodeStringValue(String section, String key) {
            try {
                Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(mFile).getDocumentElement();
                NodeList sections = root.getElementsByTagName(section);
                for (int i = 0; i < sections.getLength(); i++) {
                    NodeList keys = ((Element) sections.item(i)).getElementsByTagName(key);
                    if (keys.getLength() > 0) {
                        return keys.item(0).getTextContent().trim();
                    }
                }
                return null;
            } catch (Exception e) {
                throw new IllegalStateException("cannot read " + mFile + ": " + e.getMessage(), e);
            }
        }

        public int getNodeIntValue(String section, String key) {
            return Integer.parseInt(getNodeStringValue(section, key));
        }

        public boolean getNodeBooleanValue(String section, String key) {
            return Boolean.parseBoolean(getNodeStringValue(section, key));
        }
    }

    /** AES of the UTF-8 text under a key made from the SHA-256 of the key text; deterministic, Base64 out. */
    public static class Encryptor {

        private Cipher cipher(int mode, String key) throws UnsupportedEncodingException, NoSuchAlgorithmException,
                NoSuchPaddingException, InvalidKeyException {
            byte[] k = Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(key.getBytes("UTF-8")), 16);
            Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
            c.init(mode, new SecretKeySpec(k, "AES"));
            return c;
        }

        public String encrypt(String plain, String key) throws UnsupportedEncodingException, NoSuchAlgorithmException,
                NoSuchPaddingException, InvalidKeyException, IllegalBlockSizeException, BadPaddingException {
            return Base64.getEncoder().encodeToString(cipher(Cipher.ENCRYPT_MODE, key).doFinal(plain.getBytes("UTF-8")));
        }

        public String decrypt(String cipherText, String key) throws UnsupportedEncodingException, NoSuchAlgorithmException,
                NoSuchPaddingException, InvalidKeyException, IllegalBlockSizeException, BadPaddingException {
            byte[] plain = cipher(Cipher.DECRYPT_MODE, key).doFinal(Base64.getDecoder().decode(cipherText));
            return new String(plain, StandardCharsets.UTF_8);
        }
    }
}
