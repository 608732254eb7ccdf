// Stand-in for UXCam's bundled JCodec Size: an org.jcodec Size.
package com.uxcam.video.screen.codec.b.b;

import org.jcodec.common.model.Size;

public class g extends Size {
    public g(int width, int height) {
        super(width, height);
    }

    public int a() {
        return getWidth();
    }

    public int b() {
        return getHeight();
    }
}
