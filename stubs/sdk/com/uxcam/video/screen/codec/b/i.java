// Stand-in for UXCam's bundled JCodec SeekableByteChannel: org.jcodec's channel type.
package com.uxcam.video.screen.codec.b;

import org.jcodec.common.io.SeekableByteChannel;

public interface i extends SeekableByteChannel {
}
