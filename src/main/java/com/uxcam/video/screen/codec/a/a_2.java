package com.uxcam.video.screen.codec.a;

import com.uxcam.video.screen.codec.b.b.d;
import com.uxcam.video.screen.codec.b.b.g;
import com.uxcam.video.screen.codec.b.c_2;
import com.uxcam.video.screen.codec.b.h;
import com.uxcam.video.screen.codec.b.i;
import com.uxcam.video.screen.codec.c.a.a.ak;
import com.uxcam.video.screen.codec.c.a.a.aw;
import com.uxcam.video.screen.codec.c.a.a.w;
import com.uxcam.video.screen.codec.c.a.b.b;
import com.uxcam.video.screen.codec.c.a.b.c;
import com.uxcam.video.screen.codec.codecs.h264.b_2;
import com.uxcam.video.screen.codec.codecs.h264.io.model.NALUnit;
import com.uxcam.video.screen.codec.codecs.h264.io.model.NALUnitType;
import com.uxcam.video.screen.codec.codecs.h264.io.model.SeqParameterSet;
import com.uxcam.video.screen.codec.e.a;
import com.uxcam.video.screen.codec.e.e;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Encodes frames with H.264 and writes them into an MP4 file.
 */
public class a_2
{

    /**
     * Static, so every encoder instance shares it. It scales the timing values of each sample, and
     * a(frame) resets any positive value to 1.
     */
    public static int		a_3	= 1;

    private d				toEncode;
    private int				frameNo;
    private final int		l;
    private i				channel;
    private c				muxer;
    private b				outTrack;
    private ByteBuffer		encodeBuffer;
    private b_2				encoder;
    private e				transform;
    private ArrayList<ByteBuffer>	spsList;
    private ArrayList<ByteBuffer>	ppsList;

    /**
     * @param out
     *            An output file to write MP4 stream to.
     * @throws IOException
     *             If sonething goes wrong during I/O operations
     */
    public a_2(File out) throws IOException
    {
        l = 1;

        channel = new c_2(new FileOutputStream(out).getChannel());
        muxer = new c(channel, com.uxcam.video.screen.codec.c.a.a_2.MP4);
        outTrack = muxer.a(com.uxcam.video.screen.codec.c.a.e.VIDEO);
        // 4194304 bytes (4 MiB). This one buffer is cleared and handed to the encoder for every
        // frame, so one encoded frame must fit in it.
        encodeBuffer = ByteBuffer.allocate(4194304);
        encoder = new b_2();
        transform = a.a
                (com.uxcam.video.screen.codec.b.b.b.a, b_2.a()[0]);
        spsList = new ArrayList<>();
        ppsList = new ArrayList<>();
    }

    /**
     * Encodes one image frame
     *
     * @param frame An image frame to add to the video
     * @throws IOException If something goes wrong during I/O operations
     */

    public final void a(d frame) throws IOException
    {
        ByteBuffer result;
        ByteBuffer rdda;
        ByteBuffer nalu;
        NALUnit nu;
        ByteBuffer din;
        ByteBuffer dup;
        int dataStart;
        int len;

        // Built once, from the first frame's a() and b(); every later frame reuses it.
        if (toEncode == null)
        {
            toEncode = d.a(frame.a(), frame.b(), b_2.a()[0]);
        }
        if (a_3 > 0)
        {
            a_3 = 1;
        }
        transform.a(frame, toEncode);
        encodeBuffer.clear();
        result = encoder.a(toEncode, encodeBuffer);

        // Cleared per frame, so the lists end up holding only the last frame's parameter sets. a()
        // reads spsList.get(0), so the last frame passed here must have yielded an SPS.
        this.spsList.clear();
        this.ppsList.clear();
        // Collect the SPS/PPS units that precede the first slice and skip past them
        for (rdda = result.duplicate(); rdda.hasRemaining(); )
        {
            nalu = com.uxcam.video.screen.codec.codecs.h264.c_2.a(rdda);
            if (nalu == null)
            {
                break;
            }
            nu = NALUnit.read(nalu);
            if (nu.type == NALUnitType.PPS)
            {
                if (ppsList != null)
                {
                    ppsList.add(nalu);
                }
                // Moves result past the parameter set, so it goes only into the avcC box and not
                // into the sample.
                result.position(rdda.position());
            }
            else
            {
                if (nu.type != NALUnitType.SPS)
                {
                    if (nu.type == NALUnitType.IDR_SLICE
                            || nu.type == NALUnitType.NON_IDR_SLICE)
                    {
                        // Stops at the first slice. Other unit types are read past, but result is
                        // not advanced over them, so they stay in the sample.
                        break;
                    }
                }
                else
                {
                    if (spsList != null)
                    {
                        spsList.add(nalu);
                    }
                    result.position(rdda.position());
                }
            }
        }
        // Replace the start codes with NAL unit lengths
        din = result.duplicate();
        dup = result.duplicate();
        dataStart = dup.position();
        // Each length overwrites the 4 bytes before its unit, so this holds only if every start
        // code is 4 bytes long. For example, a 100-byte unit at dataStart 0 gets its length in
        // bytes 0..3, and the next length goes at 104.
        while ((nalu = com.uxcam.video.screen.codec.codecs.h264.c_2.a(din)) != null)
        {
            dup.position(dataStart);
            dup.putInt(nalu.remaining());
            len = nalu.remaining() + 4;
            dataStart += len;
        }

        // The frame number drives the timing. With a_3 at 1, frame number 2 gets 2, 1L, 1, 2, 2.
        outTrack.a(new com.uxcam.video.screen.codec.c.a.b_2(result,
                frameNo * a_3, 1L, a_3, frameNo,
                frameNo * a_3, 0));
        frameNo++;
    }

    /**
     * Saves the MP4 headers and closes the file
     *
     * @throws IOException If resources couldn't be properly released
     */
    public final void a() throws IOException
    {
        ByteBuffer _sps;
        SeqParameterSet sps;
        com.uxcam.video.screen.codec.codecs.h264.c.a avcC;
        g size;
        int width, height;
        ak sampleEntry;

        _sps = h.a(h.a(spsList.get(0)));
        // Removes emulation-prevention bytes before parsing: a 03 that follows two zero bytes is
        // dropped, so 00 00 03 01 becomes 00 00 01. The limit then shrinks by the number of
        // dropped bytes.
        if (_sps.remaining() >= 2)
        {
            ByteBuffer sr;
            ByteBuffer dst;
            byte pre1;
            byte pre2;
            byte b;

            sr = _sps.duplicate();
            dst = _sps.duplicate();
            pre1 = sr.get();
            dst.put(pre1);
            pre2 = sr.get();
            dst.put(pre2);
            while (sr.hasRemaining())
            {
                b = sr.get();
                if (pre1 != 0 || pre2 != 0 || b != 3)
                {
                    dst.put(b);
                }
                pre1 = pre2;
                pre2 = b;
            }
            _sps.limit(dst.position());

        }
        sps = SeqParameterSet.read(_sps);
        avcC = new com.uxcam.video.screen.codec.codecs.h264.c.a
                (sps.profile_idc, sps.level_idc, spsList, ppsList);
        // Sizes are counted in 16-pixel macroblocks, so pic_width_in_mbs_minus1 = 39 gives 640.
        width = (sps.pic_width_in_mbs_minus1 + 1) << 4;
        // Map units are doubled when frame_mbs_only_flag is false. For example, 29 gives 480
        // progressive or 960 otherwise.
        height = ((sps.pic_height_in_map_units_minus1 + 1) << (sps.frame_mbs_only_flag
                ? 0 : 1)) << 4;
        if (sps.frame_cropping_flag)
        {
            // Crop offsets are shifted by the chroma format's n[1] and o[1] values, so an offset
            // sum of 4 with a shift of 1 removes 8 pixels.
            width -= (sps.frame_crop_right_offset + sps.frame_crop_left_offset) << sps.chroma_format_idc.n[1];
            height -= (sps.frame_crop_bottom_offset + sps.frame_crop_top_offset)
                    << sps.chroma_format_idc.o[1];
        }
        size = new g(width, height);
        // Dimensions are cast to short, so only values up to 32767 fit.
        sampleEntry = new aw(new w("avc1"),
                "jcod", (short) size.a(), (short) size.b(), "JCodec");
        sampleEntry.a(avcC);
        try
        {
            outTrack.a(sampleEntry);
            muxer.a(muxer.a());
        }
        finally
        {
            // The file is closed after the header write, even if it fails; any IOException from
            // close is dropped.
            try
            {
                if (channel != null)
                {
                    channel.close();
                }
            }
            catch (IOException e)
            {
                // Ignore
            }
        }
    }
}
