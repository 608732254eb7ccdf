// Stand-in for UXCam's bundled JCodec VideoSampleEntry: holds an org.jcodec VideoSampleEntry.
package com.uxcam.video.screen.codec.c.a.a;

import org.jcodec.containers.mp4.boxes.VideoSampleEntry;

public class aw extends ak {
    public aw(w header, String vendor, short width, short height, String compressor) {
        // version 0, revision 0, quality 0/768, 72 dpi, 1 frame per sample, 24-bit depth, data ref 1, no colour table
        super(VideoSampleEntry.createVideoSampleEntry(header, (short) 0, (short) 0, vendor, 0, 768, width, height,
                72, 72, (short) 1, compressor, (short) 24, (short) 1, (short) -1));
    }
}
