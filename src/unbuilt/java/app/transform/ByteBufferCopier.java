/*
 * Transformer that either passes a resource through unchanged or pulls the raw encoded bytes
 * behind an animated drawable's frame loader into a byte-array resource. Mode 0, the shared
 * IDENTITY instance, passes the resource through, and every other mode takes the byte path.
 */
package app.transform;

import app.buffer.ArraySlice;

import app.bytes.BytesResource;

import app.engine.Resource;

import app.gif.AnimatedDrawable;
import app.gif.FrameLoader;

import app.load.Options;

import app.util.BufferUtils;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public final class ByteBufferCopier implements Transformer {

    public static final ByteBufferCopier IDENTITY = new ByteBufferCopier(0);
    public final int mode;

    public ByteBufferCopier(int i) {
        this.mode = i;
    }

    @Override // app.transform.Transformer
    public final Resource transform(Resource resource, Options options) {
        switch (this.mode) {
            case 0:
                return resource;
            default:
                // Works on a read-only view of the decoder's raw data, so the source buffer's
                // position and limit stay as they were.
                ByteBuffer asReadOnlyBuffer = ((FrameLoader) ((AnimatedDrawable) resource.get()).state.frameLoader).decoder.rawData.asReadOnlyBuffer();
                int flags = BufferUtils.FLAGS;
                ArraySlice slice = null;
                if (!asReadOnlyBuffer.isReadOnly() && asReadOnlyBuffer.hasArray()) {
                    byte[] array = asReadOnlyBuffer.array();
                    slice = new ArraySlice(array, asReadOnlyBuffer.arrayOffset(), asReadOnlyBuffer.limit());
                }
                // the backing array is only reused when it covers exactly the buffer's content
                byte[] array2 = (slice == null || slice.offset != 0 || slice.limit != slice.data.length) ? null : asReadOnlyBuffer.array();
                // Copies from position 0 up to the limit, so a 1200-byte buffer gives a new
                // 1200-byte array. The extra view keeps the first view's position unchanged.
                if (array2 == null) {
                    ByteBuffer asReadOnlyBuffer2 = asReadOnlyBuffer.asReadOnlyBuffer();
                    byte[] copy = new byte[asReadOnlyBuffer2.limit()];
                    ((Buffer) asReadOnlyBuffer2).position(0);
                    asReadOnlyBuffer2.get(copy);
                    array2 = copy;
                }
                return new BytesResource(array2);
        }
    }
}
