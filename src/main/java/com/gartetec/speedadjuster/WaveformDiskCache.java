/*
 * Disk cache of WaveformData named "waveforms", encoded by WaveformSerializer. The last argument
 * works out to 104,857,600 bytes.
 */
package com.gartetec.speedadjuster;

import app.common.DiskCache;
import app.effects.params.WaveformData;

import android.content.Context;

public class WaveformDiskCache extends DiskCache<WaveformData> {

    WaveformDiskCache(Context context) {
        super(context, "waveforms", 1, new WaveformSerializer(), 100 * 1024 * 1024);
    }
}
