/*
 * Checks SlicedByteSource over a 100-byte source whose byte i holds the value i, so every expected
 * result is a copyOfRange of the same array. Slices nest by adding their offsets. Whole-stream
 * reads and openRange reads are both cut at the slice's end, including when the length is
 * Long.MAX_VALUE.
 */
package app.stream;

import static org.junit.Assert.assertArrayEquals;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Arrays;

import org.junit.Test;

public class SlicedByteSourceTest {

    private static final byte[] DATA = new byte[100];

    static {
        for (int i = 0; i < DATA.length; i++) {
            DATA[i] = (byte) i;
        }
    }

    /**
     * The (int) casts only work because the slice clamps the range before calling openRange: an
     * unclamped Long.MAX_VALUE length casts to -1, and ByteArrayInputStream would then return
     * nothing.
     */
    private static final class ArraySource extends ByteSource {
        public long size() {
            return DATA.length;
        }

        protected InputStream openRange(long offset, long length) {
            return new ByteArrayInputStream(DATA, (int) offset, (int) length);
        }

        public void close() {
        }
    }

    private static byte[] read(ByteSource source) throws Exception {
        try (InputStream in = source.openStream()) {
            return in.readAllBytes();
        }
    }

    @Test
    public void sliceOfASliceReadsFromBothOffsets() throws Exception {
        SlicedByteSource outer = new SlicedByteSource(new ArraySource(), 10, 50);
        // Inner offset 5 on outer offset 10 starts at byte 15, and length 10 ends at byte 25.
        assertArrayEquals(Arrays.copyOfRange(DATA, 15, 25), read(new SlicedByteSource(outer, 5, 10)));
        // Clamped to the outer slice's end: 45 + 20 keeps 5 bytes.
        assertArrayEquals(Arrays.copyOfRange(DATA, 55, 60), read(new SlicedByteSource(outer, 45, 20)));
        // A range read with an offset stays inside the slice too.
        assertArrayEquals(Arrays.copyOfRange(DATA, 55, 60), outer.openRange(45, 20).readAllBytes());
    }

    @Test
    public void maximumLengthReadsToTheEnd() throws Exception {
        // Offset 90 leaves 10 bytes, so the read has to stop at byte 100 however large the length.
        SlicedByteSource tail = new SlicedByteSource(new ArraySource(), 90, Long.MAX_VALUE);
        assertArrayEquals(Arrays.copyOfRange(DATA, 90, 100), read(tail));
        // Within the tail, offset 5 maps to byte 95, and again only 5 bytes remain.
        assertArrayEquals(Arrays.copyOfRange(DATA, 95, 100), tail.openRange(5, Long.MAX_VALUE).readAllBytes());
    }
}
