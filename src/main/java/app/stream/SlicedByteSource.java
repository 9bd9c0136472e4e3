package app.stream;

import java.io.IOException;
import java.io.InputStream;

public final class SlicedByteSource extends ByteSource {

	private final ByteSource source;

	private final long start, end;

	public SlicedByteSource(ByteSource source, long offset, long length) {
		this.source = source;
		// Both ends are clamped to [0, source.size()], so size() is never negative. Example:
		// source size 100, offset 90, length 20 gives start 90, end 100, size 10.
		start = clampOffset(offset);
		// Length is taken at most to the source's end first, so Long.MAX_VALUE ("to the end") does
		// not overflow.
		end = clampOffset(start + Math.min(length, source.size() - start));
	}

	private final long clampOffset(long offset) {
		if (offset < 0)
			return 0;
		return (offset > source.size()) ? source.size() : offset;
	}

	public final long size() {
		return end - start;
	}

	@Override
	protected final InputStream openRange(long offset, long length)
			throws IOException {
		// The given offset counts from this slice's start; both ends stay within the slice.
		offset = Math.min(clampOffset(start + offset), end);
		// From here length holds an absolute end position clamped to the slice's end, and the next
		// line turns it back into a count.
		length = offset + Math.min(length, end - offset);
		return source.openRange(offset, length - offset);
	}

	@Override
	public final void close() {
	}

}
