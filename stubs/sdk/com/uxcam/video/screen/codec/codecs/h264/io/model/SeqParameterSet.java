// Stand-in for UXCam's bundled JCodec SeqParameterSet: parsed by org.jcodec's SeqParameterSet.
package com.uxcam.video.screen.codec.codecs.h264.io.model;

import java.nio.ByteBuffer;

import com.uxcam.video.screen.codec.b.b.b;

public class SeqParameterSet {
    public int profile_idc;
    public int level_idc;
    public int pic_width_in_mbs_minus1;
    public int pic_height_in_map_units_minus1;
    public boolean frame_mbs_only_flag;
    public boolean frame_cropping_flag;
    public int frame_crop_left_offset;
    public int frame_crop_right_offset;
    public int frame_crop_top_offset;
    public int frame_crop_bottom_offset;
    public b chroma_format_idc;

    /** Parses an unescaped SPS body (after the NAL header byte). */
    public static SeqParameterSet read(ByteBuffer in) {
        org.jcodec.codecs.h264.io.model.SeqParameterSet s = org.jcodec.codecs.h264.io.model.SeqParameterSet.read(in);
        // Only these fields are copied from JCodec's parse, while JCodec's own SeqParameterSet
        // also carries VUI, frame-numbering and other fields that this stub leaves out.
        SeqParameterSet r = new SeqParameterSet();
        r.profile_idc = s.getProfileIdc();
        r.level_idc = s.getLevelIdc();
        r.pic_width_in_mbs_minus1 = s.getPicWidthInMbsMinus1();
        r.pic_height_in_map_units_minus1 = s.getPicHeightInMapUnitsMinus1();
        r.frame_mbs_only_flag = s.isFrameMbsOnlyFlag();
        r.frame_cropping_flag = s.isFrameCroppingFlag();
        r.frame_crop_left_offset = s.getFrameCropLeftOffset();
        r.frame_crop_right_offset = s.getFrameCropRightOffset();
        r.frame_crop_top_offset = s.getFrameCropTopOffset();
        r.frame_crop_bottom_offset = s.getFrameCropBottomOffset();
        r.chroma_format_idc = new b(s.getChromaFormatIdc());
        return r;
    }
}
