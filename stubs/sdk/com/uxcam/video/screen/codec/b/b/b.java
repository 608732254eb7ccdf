// Stand-in for UXCam's bundled JCodec ColorSpace: wraps org.jcodec's ColorSpace.
package com.uxcam.video.screen.codec.b.b;

import org.jcodec.common.model.ColorSpace;

public class b {
    /** RGB, the space screen frames come in. */
    public static final b a = new b(ColorSpace.RGB);

    public final ColorSpace space;
    /** Horizontal and vertical subsampling shift of each component. */
    public final int[] n;
    public final int[] o;

    public b(ColorSpace space) {
        this.space = space;
        this.n = space.compWidth;
        this.o = space.compHeight;
    }
}
