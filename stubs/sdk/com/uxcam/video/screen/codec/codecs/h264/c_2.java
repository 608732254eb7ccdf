// Stand-in for UXCam's bundled JCodec H264Utils: hands on to org.jcodec's H264Utils.
package com.uxcam.video.screen.codec.codecs.h264;

import java.nio.ByteBuffer;

import org.jcodec.codecs.h264.H264Utils;

public class c_2 {
    /** The next NAL unit after a start code (buf moves past it), or null at the end. */
    public static ByteBuffer a(ByteBuffer buf) {
        return H264Utils.nextNALUnit(buf);
    }
}
