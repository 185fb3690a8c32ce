package com.gartetec.speedadjuster.audio;

import static org.junit.Assert.assertEquals;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** 16-bit PCM comes out as floats at the asked rate and channel count. */
@RunWith(RobolectricTestRunner.class)
public class NativeAudioResamplerTest {

    @Test
    public void monoRampIsUpsampledToStereo() {
        System.loadLibrary("AudioProcessing");
        NativeAudioResampler resampler = new NativeAudioResampler(22050, 1, 44100, 2);
        ByteBuffer pcm = ByteBuffer.allocate(200).order(ByteOrder.LITTLE_ENDIAN);
        for (int i = 0; i < 100; i++) {
            pcm.putShort((short) (i * 100));
        }
        pcm.flip();
        FloatBuffer out = resampler.resample(pcm);
        int frames = out.remaining() / 2;
        float[] first = new float[out.remaining()];
        out.get(first);
        frames += resampler.resample(null).remaining() / 2;
        resampler.releaseResampler();

        assertEquals(200, frames, 2);
        // Halfway between the input's second and third samples, on both channels
        assertEquals(150 / 32768f, first[6], 1e-6);
        assertEquals(first[6], first[7], 0);
    }
}
