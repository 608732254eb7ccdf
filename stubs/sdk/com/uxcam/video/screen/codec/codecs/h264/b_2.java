// Stand-in for UXCam's bundled JCodec H264Encoder: hands on to org.jcodec's H264Encoder.
package com.uxcam.video.screen.codec.codecs.h264;

import java.nio.ByteBuffer;

import org.jcodec.codecs.h264.H264Encoder;
import org.jcodec.common.model.ColorSpace;

import com.uxcam.video.screen.codec.b.b.b;
import com.uxcam.video.screen.codec.b.b.d;

public class b_2 {
    private final H264Encoder encoder = H264Encoder.createH264Encoder();

    /** The colour spaces the encoder takes pictures in. */
    public static b[] a() {
        ColorSpace[] spaces = H264Encoder.createH264Encoder().getSupportedColorSpaces();
        b[] result = new b[spaces.length];
        for (int k = 0; k < spaces.length; k++) {
            result[k] = new b(spaces[k]);
        }
        return result;
    }

    /**
     * Encodes one picture into out as Annex-B NAL units. Every frame is an IDR frame led by its SPS and
     * PPS, as the caller takes the parameter sets from the last frame it encodes.
     */
    public ByteBuffer a(d picture, ByteBuffer out) {
        return encoder.encodeIDRFrame(picture, out);
    }
}
