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

    public ByteBufferCopier(int mode) {
        this.mode = mode;
    }

    @Override // app.transform.Transformer
    public final Resource transform(Resource resource, Options options) {
        switch (this.mode) {
            case 0:
                return resource;
            default:
                // Works on a read-only view of the decoder's raw data, so the source buffer's
                // position and limit stay as they were.
                ByteBuffer buffer = ((FrameLoader) ((AnimatedDrawable) resource.get()).state.frameLoader).decoder.rawData.asReadOnlyBuffer();
                int flags = BufferUtils.FLAGS;
                ArraySlice slice = null;
                if (!buffer.isReadOnly() && buffer.hasArray()) {
                    byte[] array = buffer.array();
                    slice = new ArraySlice(array, buffer.arrayOffset(), buffer.limit());
                }
                // the backing array is only reused when it covers exactly the buffer's content
                byte[] bytes = (slice == null || slice.offset != 0 || slice.limit != slice.data.length) ? null : buffer.array();
                // Copies from position 0 up to the limit, so a 1200-byte buffer gives a new
                // 1200-byte array. The extra view keeps the first view's position unchanged.
                if (bytes == null) {
                    ByteBuffer view = buffer.asReadOnlyBuffer();
                    byte[] copy = new byte[view.limit()];
                    ((Buffer) view).position(0);
                    view.get(copy);
                    bytes = copy;
                }
                return new BytesResource(bytes);
        }
    }
}
