// Stand-in for UXCam's bundled JCodec SampleEntry: holds an org.jcodec SampleEntry.
package com.uxcam.video.screen.codec.c.a.a;

import org.jcodec.containers.mp4.boxes.Box;
import org.jcodec.containers.mp4.boxes.SampleEntry;

public class ak {
    public final SampleEntry entry;

    protected ak(SampleEntry entry) {
        this.entry = entry;
    }

    /** Adds a child box (for example avcC) to the entry. */
    public void a(Box child) {
        entry.add(child);
    }
}
