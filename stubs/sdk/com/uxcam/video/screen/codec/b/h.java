// Stand-in for UXCam's bundled JCodec NIOUtils: hands on to org.jcodec's NIOUtils.
package com.uxcam.video.screen.codec.b;

import java.nio.ByteBuffer;

import org.jcodec.common.io.NIOUtils;

public class h {
    /** A fresh copy of the remaining bytes; the source is left as it is. */
    public static ByteBuffer a(ByteBuffer buf) {
        return NIOUtils.clone(buf);
    }
}
