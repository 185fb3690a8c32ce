/*
 * Immutable AudioArtKey that holds a non-null URI string. Equality and hashing depend only on that
 * string, which lets separately built keys for the same URI match as map keys.
 */
package com.gartetec.speedadjuster.albumart;

final class UriAudioArtKey extends AudioArtKey {
    private final String uri;

    UriAudioArtKey(String uri) {
        if (uri == null) {
            // Rejecting null at construction lets equals and hashCode use uri without checks.
            throw new NullPointerException("Null uri");
        } else {
            this.uri = uri;
        }
    }

    @Override
    String getUri() {
        return this.uri;
    }

    @Override
    public String toString() {
        return "AudioFileArt{uri=" + this.uri + "}";
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        } else if (!(o instanceof AudioArtKey)) {
            return false;
        } else {
            AudioArtKey that = (AudioArtKey) o;
            return this.uri.equals(that.getUri());
        }
    }

    @Override
    public int hashCode() {
        // Derived only from the URI string, which matches what equals compares.
        return this.uri.hashCode() ^ 1000003;
    }
}
