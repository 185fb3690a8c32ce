/*
 * Stores typed values on disk: get and put hash the key with SHA-256, then read or write the value
 * as UTF-8 text through the Serializer in the entry's single file. Every I/O failure becomes a
 * miss or a dropped write instead of an exception. A null cache, from a failed open or after
 * close, makes get return null and put do nothing. The public instance methods are synchronized,
 * so one instance runs its reads, writes and close one at a time.
 */
package app.common;

import android.content.Context;

import com.jakewharton.disklrucache.DiskLruCache;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Values kept on disk in a DiskLruCache under the cache directory, one file per key (hashed),
 * written and read by a Serializer. A cache that cannot be opened keeps nothing.
 */
public class DiskCache<T> {
    public interface Serializer<T> {
        void write(T item, BufferedWriter writer) throws IOException;

        T read(BufferedReader reader) throws IOException;
    }

    private DiskLruCache cache;
    private final Serializer<T> serializer;

    protected DiskCache(Context context, String name, int version, Serializer<T> serializer, long maxSize) {
        this.cache = open(context, name, version, maxSize);
        this.serializer = serializer;
    }

    /** Returns null when the cache directory cannot be opened. */
    public static DiskLruCache open(Context context, String name, int version, long maxSize) {
        try {
            // One value per entry (valueCount 1), which is why get and put both use index 0.
            return DiskLruCache.open(new File(context.getCacheDir(), name), version, 1, maxSize);
        } catch (IOException e) {
            return null;
        }
    }

    public static String hashKey(String key) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
            // Lowercase hex of the 32-byte digest, zero-padded to 64 characters so a digest with
            // leading zero bytes keeps the same length and fits DiskLruCache's key rule.
            return String.format("%064x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public synchronized T get(String key) {
        if (cache == null) {
            return null;
        }
        try (DiskLruCache.Snapshot value = cache.get(hashKey(key))) {
            if (value == null) {
                return null;
            }
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                    value.getInputStream(0), StandardCharsets.UTF_8))) {
                return serializer.read(reader);
            }
        } catch (IOException e) {
            return null;
        }
    }

    public synchronized void put(String key, T item) {
        if (cache == null) {
            return;
        }
        try {
            DiskLruCache.Editor editor = cache.edit(hashKey(key));
            // edit returns null while another edit of the same entry is open, and the write is
            // then skipped.
            if (editor == null) {
                return;
            }
            try (BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(
                    editor.newOutputStream(0), StandardCharsets.UTF_8))) {
                serializer.write(item, writer);
            }
            // Committing after the writer is closed flushes the buffered text into the entry
            // before it is published.
            editor.commit();
        } catch (IOException e) {
            // Nothing is cached.
        }
    }

    public synchronized void close() {
        if (cache != null) {
            try {
                cache.close();
            } catch (IOException ignored) {
            }
            // A closed cache keeps nothing, like one that could not be opened.
            cache = null;
        }
    }
}
