// Stand-in for the maker's encryption-at-rest agent (com.zoho.ear): AES/CTR with the JDK. The key of a
// (space, key id) pair is HMAC-SHA256 of both under the local secret EAR_SECRET. Stored form: a random
// 16-byte counter start, then the content (gzip-compressed first when asked) XORed with the key stream.
// CTR lets a reader skip to any offset without decrypting what it skips and with no block alignment.
package com.zoho.ear.fileencryptagent;

import com.zoho.conf.Configuration;
import com.zoho.ear.common.util.EARException;
import org.json.JSONObject;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;
import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class FileEncryptAgent {

    private static final String ENCRYPTION_FAILED = "E003_3";
    private static final String DECRYPTION_FAILED = "E004_3";
    private static final int IV_LEN = 16;
    private static final FileEncryptAgent INSTANCE = new FileEncryptAgent();
    private final SecureRandom random = new SecureRandom();

    public static FileEncryptAgent getInstance() {
        return INSTANCE;
    }

    public OutputStream getEncryptOutputStream(String keyId, String space, OutputStream os, boolean gzip, String oauthRefreshToken) throws EARException {
        try {
            byte[] iv = new byte[IV_LEN];
            random.nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/CTR/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, key(keyId, space), new IvParameterSpec(iv));
            os.write(iv);
            OutputStream out = new CipherOutputStream(os, cipher);
            return gzip ? new GZIPOutputStream(out) : out;
        } catch (GeneralSecurityException | IOException e) {
            throw new EARException(ENCRYPTION_FAILED, "Cannot encrypt for space " + space + ", key " + keyId, e);
        }
    }

    public InputStream getDecryptInputStream(String keyId, String space, InputStream is, boolean gzip, String oauthRefreshToken) throws EARException {
        try {
            InputStream in = new DecryptInputStream(is, key(keyId, space));
            return gzip ? new GZIPInputStream(in) : in;
        } catch (GeneralSecurityException | IOException e) {
            throw new EARException(DECRYPTION_FAILED, "Cannot decrypt for space " + space + ", key " + keyId, e);
        }
    }

    // {"inputstream": the content, read from its start, whose skip(offset) seeks without decrypting,
    // "dotrim": false, as CTR starts at any byte}. The caller (DFSStore.read) skips to the offset itself.
    public JSONObject getDecryptInputStream(String keyId, String space, InputStream is, boolean gzip, int offset, String oauthRefreshToken) throws EARException {
        JSONObject result = new JSONObject();
        result.put("inputstream", getDecryptInputStream(keyId, space, is, gzip, oauthRefreshToken));
        result.put("dotrim", false);
        return result;
    }

    private static SecretKeySpec key(String keyId, String space) throws GeneralSecurityException {
        String secret = Configuration.getString("EAR_SECRET");
        if (secret == null || secret.isEmpty() || keyId == null) {
            throw new GeneralSecurityException("No EAR_SECRET setting or no key id");
        }
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        return new SecretKeySpec(mac.doFinal((space + "/" + keyId).getBytes(StandardCharsets.UTF_8)), "AES");
    }

    private static class DecryptInputStream extends FilterInputStream {

        private final SecretKeySpec key;
        private final BigInteger counterStart;
        private final Cipher cipher;
        private long position;

        DecryptInputStream(InputStream in, SecretKeySpec key) throws IOException, GeneralSecurityException {
            super(in);
            byte[] iv = in.readNBytes(IV_LEN);
            if (iv.length < IV_LEN) {
                throw new IOException("Encrypted content too short");
            }
            this.key = key;
            this.counterStart = new BigInteger(1, iv);
            this.cipher = Cipher.getInstance("AES/CTR/NoPadding");
            seek(0);
        }

        // sets the key stream to content byte p: counter block p/16, then p%16 bytes into it
        private void seek(long p) throws GeneralSecurityException {
            byte[] counter = counterStart.add(BigInteger.valueOf(p / IV_LEN)).toByteArray();
            byte[] iv = new byte[IV_LEN];
            int n = Math.min(counter.length, IV_LEN);
            System.arraycopy(counter, counter.length - n, iv, IV_LEN - n, n);
            cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(iv));
            cipher.update(new byte[(int) (p % IV_LEN)]);
            position = p;
        }

        @Override
        public int read() throws IOException {
            byte[] b = new byte[1];
            return read(b, 0, 1) < 0 ? -1 : b[0] & 0xff;
        }

        @Override
        public int read(byte[] b, int off, int len) throws IOException {
            int n = in.read(b, off, len);
            if (n > 0) {
                try {
                    cipher.update(b, off, n, b, off);
                } catch (GeneralSecurityException e) {
                    throw new IOException(e);
                }
                position += n;
            }
            return n;
        }

        @Override
        public long skip(long n) throws IOException {
            long skipped = 0;
            while (skipped < n) {
                long k = in.skip(n - skipped);
                if (k <= 0) {
                    if (in.read() < 0) {
                        break;
                    }
                    k = 1;
                }
                skipped += k;
            }
            try {
                seek(position + skipped);
            } catch (GeneralSecurityException e) {
                throw new IOException(e);
            }
            return skipped;
        }

        @Override
        public boolean markSupported() {
            return false;
        }
    }
}
