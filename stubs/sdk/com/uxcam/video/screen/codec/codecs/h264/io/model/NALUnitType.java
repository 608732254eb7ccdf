// Stand-in for UXCam's bundled JCodec NALUnitType: the NAL unit types its callers name.
package com.uxcam.video.screen.codec.codecs.h264.io.model;

public enum NALUnitType {
    NON_IDR_SLICE(org.jcodec.codecs.h264.io.model.NALUnitType.NON_IDR_SLICE),
    IDR_SLICE(org.jcodec.codecs.h264.io.model.NALUnitType.IDR_SLICE),
    SPS(org.jcodec.codecs.h264.io.model.NALUnitType.SPS),
    PPS(org.jcodec.codecs.h264.io.model.NALUnitType.PPS);

    private final org.jcodec.codecs.h264.io.model.NALUnitType jcodec;

    NALUnitType(org.jcodec.codecs.h264.io.model.NALUnitType jcodec) {
        this.jcodec = jcodec;
    }

    /** The constant for JCodec's type, or null for a type not named here (the callers read past those). */
    static NALUnitType of(org.jcodec.codecs.h264.io.model.NALUnitType type) {
        for (NALUnitType t : values()) {
            if (t.jcodec == type) {
                return t;
            }
        }
        return null;
    }
}
