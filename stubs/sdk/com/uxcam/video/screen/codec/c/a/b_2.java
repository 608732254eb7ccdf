// Stand-in for UXCam's bundled JCodec MP4Packet: an org.jcodec MP4Packet.
package com.uxcam.video.screen.codec.c.a;

import java.nio.ByteBuffer;

import org.jcodec.common.model.Packet;
import org.jcodec.containers.mp4.MP4Packet;

public class b_2 extends MP4Packet {
    /** data holds NAL units each led by a 4-byte length. */
    public b_2(ByteBuffer data, long pts, long timescale, long duration, long frameNo, long mediaPts, int entryNo) {
        super(data, pts, (int) timescale, duration, frameNo, frameType(data), null, (int) frameNo, mediaPts,
                entryNo, 0, 0, false);
    }

    // A key frame is one that holds an IDR slice (NAL unit type 5).
    private static Packet.FrameType frameType(ByteBuffer data) {
        ByteBuffer d = data.duplicate();
        while (d.remaining() > 4) {
            int len = d.getInt();
            if (len <= 0 || len > d.remaining()) {
                break;
            }
            if ((d.get(d.position()) & 0x1f) == 5) {
                return Packet.FrameType.KEY;
            }
            d.position(d.position() + len);
        }
        return Packet.FrameType.INTER;
    }
}
