// Stand-in for UXCam's bundled JCodec MP4 Brand: names org.jcodec's Brand.
package com.uxcam.video.screen.codec.c.a;

import org.jcodec.containers.mp4.Brand;

public enum a_2 {
    MP4(Brand.MP4);

    public final Brand brand;

    a_2(Brand brand) {
        this.brand = brand;
    }
}
