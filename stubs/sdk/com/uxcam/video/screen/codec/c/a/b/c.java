// Stand-in for UXCam's bundled JCodec MP4Muxer: hands on to org.jcodec's MP4Muxer.
package com.uxcam.video.screen.codec.c.a.b;

import java.io.IOException;

import org.jcodec.containers.mp4.boxes.MovieBox;
import org.jcodec.containers.mp4.muxer.MP4Muxer;
import org.jcodec.containers.mp4.muxer.MP4MuxerTrack;

import com.uxcam.video.screen.codec.b.i;
import com.uxcam.video.screen.codec.c.a.a_2;
import com.uxcam.video.screen.codec.c.a.e;

public class c {
    private final MP4Muxer muxer;

    /** Writes the ftyp box of the brand and opens the mdat box. */
    public c(i out, a_2 brand) throws IOException {
        muxer = MP4Muxer.createMP4Muxer(out, brand.brand);
    }

    /** A plain track: its samples are written as they come, without the codec rework of JCodec's codec tracks. */
    public b a(e type) {
        return new b(muxer.addTrack(new MP4MuxerTrack(muxer.getNextTrackId(), type.type)));
    }

    /** Finishes the tracks and builds the moov box. */
    public MovieBox a() throws IOException {
        return muxer.finalizeHeader();
    }

    /** Writes the moov box and closes the mdat box. */
    public void a(MovieBox movie) throws IOException {
        muxer.storeHeader(movie);
    }
}
