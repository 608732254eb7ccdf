// Stand-in for UXCam's bundled JCodec AvcCBox: an avcC box written by org.jcodec's AvcCBox.
package com.uxcam.video.screen.codec.codecs.h264.c;

import java.nio.ByteBuffer;
import java.util.List;

import org.jcodec.codecs.h264.mp4.AvcCBox;
import org.jcodec.containers.mp4.boxes.Box;
import org.jcodec.containers.mp4.boxes.Header;

public class a extends Box {
    private final AvcCBox box;

    /** sps and pps hold the units without their NAL header byte; samples carry 4-byte NAL lengths. */
    public a(int profile, int level, List<ByteBuffer> sps, List<ByteBuffer> pps) {
        super(new Header(AvcCBox.fourcc()));
        box = AvcCBox.createAvcCBox(profile, 0, level, 4, sps, pps);
    }

    @Override
    public void parse(ByteBuffer buf) {
        box.parse(buf);
    }

    @Override
    protected void doWrite(ByteBuffer out) {
        box.doWrite(out);
    }

    @Override
    public int estimateSize() {
        return box.estimateSize();
    }
}
