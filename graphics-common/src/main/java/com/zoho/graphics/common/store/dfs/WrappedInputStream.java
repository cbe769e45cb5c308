package com.zoho.graphics.common.store.dfs;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The stream of a decrypted read from an offset. When the decryption had to start one block early
 * ("dotrim" of the offset decryption), the first trimLen bytes are not the file's and are dropped
 * before the first byte is handed out.
 */
public class WrappedInputStream extends FilterInputStream {

	/**
	 * Counts down to zero once and stays there, so the dropping happens only before the first byte
	 * handed out.
	 */
	private int toTrim;

	public WrappedInputStream(InputStream in, boolean doTrim, int trimLen) {
		super(in);
		this.toTrim = doTrim ? trimLen : 0;
	}

	private void trim() throws IOException {
		while (toTrim > 0) {
			// If the stream ends while dropping, the rest of the count is discarded so every later
			// read sees end of stream at once.
			if (in.read() == -1) {
				toTrim = 0;
				return;
			}
			toTrim--;
		}
	}

	@Override
	public int read() throws IOException {
		trim();
		return in.read();
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		trim();
		return in.read(b, off, len);
	}

	@Override
	public long skip(long n) throws IOException {
		trim();
		return in.skip(n);
	}

	@Override
	public int available() throws IOException {
		// Bytes still to be dropped are not counted, e.g. 10 available with 3 left to drop reports
		// 7, and never less than 0.
		return Math.max(0, in.available() - toTrim);
	}
}
