package com.mathworks.installer;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * InputStream for decoding files that were encoded on write
 */
public final class DecodeInputStream extends FilterInputStream {
    private final int key;
    private static int KEYLEN;
    private static byte[][] TMWkey;

    static {resetData();}

    /** reset the data */
    public static void resetData(){
        KEYLEN = mwinstall.getKeyLength();
        TMWkey = new byte[mwinstall.getKeyCount()][KEYLEN];
    }

    public DecodeInputStream(InputStream i, StringBuffer skey, int lekey) {
        super(i);
        key = lekey;
        for (int x = 0; x < KEYLEN; x++) {
            String schar = Character.toString(skey.charAt(x));
            TMWkey[key][x] = schar.getBytes()[0];
        }
    }

    /**
     * Do not use single byte read
     */
    @Override
    public int read() throws IOException {
        String message = Installer.getInstance().getResources().getString("DecodeInputStream.exception");
        throw new IOException(message);
    }

    /**
     * Read the bytes into buffer and decode them
     */
    @Override
    public int read(byte[] buffer) throws IOException {
        int bytesRead = in.read(buffer);
        decode(buffer, 0, buffer.length);
        return bytesRead;
    }

    /**
     * Read the bytes into buffer and decode them
     */
    @Override
    public int read(byte[] buffer, int off, int len) throws IOException {
        int bytesRead = in.read(buffer, off, len);
        decode(buffer, off, len + off);
        return bytesRead;
    }

    private void decode(byte[] buffer, int offset, int max) {
        for (int i = offset; i < max; i++) {
            if (key != -1) {
                buffer[i] ^= TMWkey[key][i % KEYLEN]; //XOR
            }
        }
    }
}
