// Stand-in for UXCam's bundled JCodec colour Transform: hands on to an org.jcodec Transform.
package com.uxcam.video.screen.codec.e;

import org.jcodec.scale.Transform;

import com.uxcam.video.screen.codec.b.b.d;

public class e {
    private final Transform transform;

    e(Transform transform) {
        this.transform = transform;
    }

    /** Converts src into dst's colour space. */
    public void a(d src, d dst) {
        transform.transform(src, dst);
    }
}
