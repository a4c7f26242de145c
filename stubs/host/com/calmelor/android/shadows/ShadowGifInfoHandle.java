package com.calmelor.android.shadows;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Stands in for android-gif-drawable's native GifInfoHandle, whose library can't load on the JVM.
 * Opening a GIF reads only its 10-byte header ("GIF89a", then width and height as little-endian
 * shorts) and packs the size into the handle's pointer, which getWidth and getHeight unpack. The
 * other natives are left to Robolectric and return defaults, so nothing is ever decoded.
 */
@Implements(className = "pl.droidsonroids.gif.GifInfoHandle", isInAndroidSdk = false)
public class ShadowGifInfoHandle {

    private static final int HEADER_SIZE = 10;

    /** Skips loading the native library */
    @Implementation
    protected static void __staticInitializer__() {
    }

    /** Reached from GifDrawable(Resources, int) through the raw resource's AssetFileDescriptor */
    @Implementation
    protected static long openFd(FileDescriptor fd, long offset) throws IOException {
        ByteBuffer header = ByteBuffer.allocate(HEADER_SIZE);
        // A positional read leaves the descriptor as it was; its owner closes it.
        new FileInputStream(fd).getChannel().read(header, offset);
        return pointer(header);
    }

    /** Reached from GifDrawable(String) */
    @Implementation
    protected static long openFile(String path) throws IOException {
        byte[] header = new byte[HEADER_SIZE];
        RandomAccessFile file = new RandomAccessFile(path, "r");
        try {
            file.readFully(header);
        } finally {
            file.close();
        }
        return pointer(ByteBuffer.wrap(header));
    }

    @Implementation
    protected static int getWidth(long gifInfoPtr) {
        return (int) (gifInfoPtr >>> 32);
    }

    @Implementation
    protected static int getHeight(long gifInfoPtr) {
        return (int) (gifInfoPtr & 0xffffffffL);
    }

    /** Width in the high half and height in the low half; never 0 for a real GIF */
    private static long pointer(ByteBuffer header) {
        header.order(ByteOrder.LITTLE_ENDIAN);
        long width = header.getShort(6) & 0xffff;
        long height = header.getShort(8) & 0xffff;
        return width << 32 | height;
    }
}
