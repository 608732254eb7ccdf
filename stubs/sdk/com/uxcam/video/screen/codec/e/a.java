// Stand-in for UXCam's bundled JCodec ColorUtil: hands on to org.jcodec's ColorUtil.
package com.uxcam.video.screen.codec.e;

import org.jcodec.scale.ColorUtil;

import com.uxcam.video.screen.codec.b.b.b;

public class a {
    /** The transform from one colour space to another. */
    public static e a(b from, b to) {
        return new e(ColorUtil.getTransform(from.space, to.space));
    }
}
