// Stand-in for UXCam's bundled JCodec MP4 muxer track: hands on to an org.jcodec MP4MuxerTrack.
package com.uxcam.video.screen.codec.c.a.b;

import java.io.IOException;

import org.jcodec.containers.mp4.muxer.MP4MuxerTrack;

import com.uxcam.video.screen.codec.c.a.a.ak;
import com.uxcam.video.screen.codec.c.a.b_2;

public class b {
    private final MP4MuxerTrack track;

    b(MP4MuxerTrack track) {
        this.track = track;
    }

    /** Writes one sample as it is (already in MP4 form) into the file. */
    public void a(b_2 packet) throws IOException {
        track.addFrame(packet);
    }

    public void a(ak sampleEntry) {
        track.addSampleEntry(sampleEntry.entry);
    }
}
