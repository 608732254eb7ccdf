// Stand-in for UXCam's bundled JCodec box Header: an org.jcodec Header.
package com.uxcam.video.screen.codec.c.a.a;

import org.jcodec.containers.mp4.boxes.Header;

public class w extends Header {
    public w(String fourcc) {
        super(fourcc);
    }
}
