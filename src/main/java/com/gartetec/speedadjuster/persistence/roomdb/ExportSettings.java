/*
 * Holds one immutable set of export values: an identifier, a name, a version id, a chain string,
 * an enabled flag, an integer quality, a format, a pitch-tempo mode, a key-value pair, a uri and
 * an output path. All fields are final and package-visible, and each is set once by the
 * constructor.
 */
package com.gartetec.speedadjuster.persistence.roomdb;

import app.effects.params.UniqueId2;

import com.gartetec.speedadjuster.effects.PitchTempoEffect;
import com.gartetec.speedadjuster.export.ExportRequest;

import java.util.UUID;

class ExportSettings {

    final UUID uuid;
    final String name;
    final UniqueId2 version;
    final String chain;
    final boolean enabled;
    final int quality;
    final ExportRequest.Format format;
    final PitchTempoEffect.PitchTempoMode effectSettings;
    final String key;
    final String value;
    final String uri;
    final String outputPath;

    /**
     * Copies each argument into its field unchanged with no checks, so nulls and any quality
     * value, negative ones included, are stored exactly as given.
     */
    ExportSettings(final UUID uuid,
                   final String name,
                   final UniqueId2 version,
                   final String chain,
                   final boolean enabled,
                   final int quality,
                   final ExportRequest.Format format,
                   final PitchTempoEffect.PitchTempoMode effectSettings,
                   final String key,
                   final String value,
                   final String uri,
                   final String outputPath) {
        this.uuid = uuid;
        this.name = name;
        this.version = version;
        this.chain = chain;
        this.enabled = enabled;
        this.quality = quality;
        this.format = format;
        this.effectSettings = effectSettings;
        this.key = key;
        this.value = value;
        this.uri = uri;
        this.outputPath = outputPath;
    }
}
