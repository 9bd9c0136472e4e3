package app.stream;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;

/**
 * Subclasses map a range onto their data; a whole-source read is the range from zero to size().
 */
public abstract class ByteSource implements Closeable {

	/**
	 * Returns the total number of bytes that can be read from this source.
	 */
	public abstract long size();

	/**
	 * Opens a stream over the given range of this source; used by
	 * {@link #openStream()}.
	 */
	protected abstract InputStream openRange(long offset, long length)
			throws IOException;

	/**
	 * Opens a stream to read this source's entire contents.
	 */
	public final synchronized InputStream openStream() throws IOException {
		return openRange(0, size());
	}

}
