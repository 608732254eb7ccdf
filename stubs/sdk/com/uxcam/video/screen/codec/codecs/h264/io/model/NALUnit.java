// Stand-in for UXCam's bundled JCodec NALUnit: reads the header with org.jcodec's NALUnit.
package com.uxcam.video.screen.codec.codecs.h264.io.model;

import java.nio.ByteBuffer;

public class NALUnit {
    public final NALUnitType type;

    private NALUnit(NALUnitType type) {
        this.type = type;
    }

    /** Reads the one-byte NAL header; in moves past it. */
    public static NALUnit read(ByteBuffer in) {
        return new NALUnit(NALUnitType.of(org.jcodec.codecs.h264.io.model.NALUnit.read(in).type));
    }
}
