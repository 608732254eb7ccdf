// Stand-in for UXCam's bundled JCodec Picture: an org.jcodec Picture.
package com.uxcam.video.screen.codec.b.b;

import org.jcodec.common.model.Picture;

public class d extends Picture {
    private d(Picture p) {
        super(p.getWidth(), p.getHeight(), p.getData(), null, p.getColor(), 0, p.getCrop());
    }

    /** A blank picture of the given size in the given colour space. */
    public static d a(int width, int height, b colorSpace) {
        return new d(Picture.create(width, height, colorSpace.space));
    }

    public int a() {
        return getWidth();
    }

    public int b() {
        return getHeight();
    }
}
