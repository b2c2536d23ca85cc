package com.lorrera.app.camera;

import android.media.MediaCodec;
import android.media.MediaFormat;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaCodec;

/**
 * The device's AAC encoder as ClipMuxer counts on it: two frames out for each 4096-byte (2048-sample)
 * input, where ShadowMediaCodec gives one. Each audio output buffer is handed out twice (the same
 * bytes again) and given back to the codec on its second release. Other codecs are ShadowMediaCodec's.
 */
@Implements(MediaCodec.class)
public class TwoFrameAacShadow extends ShadowMediaCodec {

    private boolean aac;
    private int repeat = -1;

    @Override
    @Implementation
    protected void __constructor__(String name, boolean nameIsType, boolean encoder) {
        super.__constructor__(name, nameIsType, encoder);
        aac = MediaFormat.MIMETYPE_AUDIO_AAC.equals(name);
    }

    @Override
    @Implementation
    protected int native_dequeueOutputBuffer(MediaCodec.BufferInfo info, long timeoutUs) {
        if (repeat >= 0) {
            int index = repeat;
            repeat = -1;
            return index;
        }
        int index = super.native_dequeueOutputBuffer(info, timeoutUs);
        if (aac && index >= 0) {
            repeat = index;
        }
        return index;
    }

    @Override
    @Implementation
    protected void releaseOutputBuffer(int index, boolean render) {
        if (repeat != index) {
            super.releaseOutputBuffer(index, render);
        }
    }
}
