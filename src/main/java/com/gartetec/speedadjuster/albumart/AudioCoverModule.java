/*
 * Glide configuration for the app: registers the AudioArtKey loader and limits Glide's logging to
 * errors.
 */
package com.gartetec.speedadjuster.albumart;

import android.content.Context;
import android.util.Log;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;
import com.bumptech.glide.annotation.GlideModule;

import java.io.InputStream;

import com.bumptech.glide.module.AppGlideModule;

@GlideModule
public class AudioCoverModule extends AppGlideModule {

    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
        // prepend puts this loader ahead of any loader already registered for the
        // AudioArtKey-to-InputStream pair. The application context keeps the loader from holding
        // on to a shorter-lived context.
        registry.prepend(AudioArtKey.class, InputStream.class, new AudioCoverLoader.Factory(context.getApplicationContext()));
    }

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        super.applyOptions(context, builder);
        builder.setLogLevel(Log.ERROR);
    }

    @Override
    public boolean isManifestParsingEnabled() {
        // Returning false stops Glide from reading modules declared in the manifest, so only this
        // annotated module applies.
        return false;
    }
}
