// Stand-in for UXCam's bundled JCodec TrackType: names org.jcodec's MP4TrackType.
package com.uxcam.video.screen.codec.c.a;

import org.jcodec.containers.mp4.MP4TrackType;

public enum e {
    VIDEO(MP4TrackType.VIDEO);

    public final MP4TrackType type;

    e(MP4TrackType type) {
        this.type = type;
    }
}
