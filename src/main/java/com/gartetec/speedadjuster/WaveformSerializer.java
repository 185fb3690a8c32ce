/*
 * Converts WaveformData to and from text for the disk cache. The first line holds the duration as
 * a decimal number, and the rest is the levels array in Base64.
 */
package com.gartetec.speedadjuster;

import app.effects.params.WaveformData;

import app.common.DiskCache;

import android.util.Base64;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;

class WaveformSerializer implements DiskCache.Serializer {

    @Override
    public void write(Object item, BufferedWriter writer) throws IOException {
        WaveformSerializer.this.writeWaveform((WaveformData) item, writer);
    }

    @Override
    public WaveformData read(BufferedReader reader) throws IOException {
        // The first line is the duration, and every line after it belongs to the Base64 block.
        String lengthString = reader.readLine();
        String line;
        StringBuilder base64Builder = new StringBuilder();
        // Base64.DEFAULT breaks long output into lines, so the lines are joined back together
        // before decoding.
        while ((line = reader.readLine()) != null) {
            base64Builder.append(line);
        }
        byte[] rmsLevels = Base64.decode(base64Builder.toString(), Base64.DEFAULT);
        double length = Double.parseDouble(lengthString);
        // A zero or negative duration rejects the entry as unreadable. For example, "0.0" throws,
        // while "1500.0" is accepted.
        if (length <= 0) {
            throw new IOException("Invalid length");
        }
        return new WaveformData(rmsLevels, length);
    }

    public void writeWaveform(WaveformData data, BufferedWriter writer) throws IOException {
        writer.write(Double.toString(data.durationMillis));
        writer.write('\n');
        // DEFAULT encoding adds line breaks of its own. read copes with them by joining every
        // remaining line.
        writer.write(Base64.encodeToString(data.levels, Base64.DEFAULT));
        writer.write('\n');
    }
}
