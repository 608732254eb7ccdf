// Stand-in for UXCam's bundled JCodec FileChannelWrapper: org.jcodec's wrapper as a channel `i`.
package com.uxcam.video.screen.codec.b;

import java.io.FileNotFoundException;
import java.nio.channels.FileChannel;

import org.jcodec.common.io.FileChannelWrapper;

public class c_2 extends FileChannelWrapper implements i {
    public c_2(FileChannel channel) throws FileNotFoundException {
        super(channel);
    }
}
