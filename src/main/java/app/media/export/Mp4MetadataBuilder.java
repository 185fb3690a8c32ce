/*
 * Turns MediaMetadataCompat fields into an Apple item list inside a meta box, and joins the sound
 * tracks of several MP4 files into one. Each tag helper adds its box only when the source holds a
 * usable value, so absent fields leave no empty boxes. The concatenation reads each file through
 * MovieCreator, keeps only sound tracks, appends them in order, and writes a fresh MP4 to the
 * output path.
 */
package app.media.export;

import android.graphics.Bitmap;
import android.support.v4.media.MediaMetadataCompat;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.mp4parser.Container;
import org.mp4parser.boxes.apple.AppleAlbumBox;
import org.mp4parser.boxes.apple.AppleArtist2Box;
import org.mp4parser.boxes.apple.AppleArtistBox;
import org.mp4parser.boxes.apple.AppleCoverBox;
import org.mp4parser.boxes.apple.AppleGenreBox;
import org.mp4parser.boxes.apple.AppleItemListBox;
import org.mp4parser.boxes.apple.AppleNameBox;
import org.mp4parser.boxes.apple.AppleRecordingYear2Box;
import org.mp4parser.boxes.apple.AppleTrackAuthorBox;
import org.mp4parser.boxes.iso14496.part12.HandlerBox;
import org.mp4parser.boxes.iso14496.part12.MetaBox;
import org.mp4parser.muxer.Movie;
import org.mp4parser.muxer.Track;
import org.mp4parser.muxer.builder.DefaultMp4Builder;
import org.mp4parser.muxer.container.mp4.MovieCreator;
import org.mp4parser.muxer.tracks.AppendTrack;

public abstract class Mp4MetadataBuilder {

  /**
   * Builds an Apple-style {@code <meta>} box (iTunes-compatible).
   */
  public static MetaBox buildMetaBox(final MediaMetadataCompat source) {
    final MetaBox meta = new MetaBox();

    // The "mdir" handler comes before the item list, ahead of any tag boxes.
    final HandlerBox handler = new HandlerBox();
    handler.setHandlerType("mdir");
    meta.addBox(handler);

    final AppleItemListBox items = new AppleItemListBox();
    meta.addBox(items);

    // Each call gets a new box, and boxes join the list in call order, so reordering these lines
    // reorders the tags in the file.
    addTextTag(source, android.support.v4.media.MediaMetadataCompat.METADATA_KEY_ALBUM, items, new AppleAlbumBox());
    addTextTag(source, android.support.v4.media.MediaMetadataCompat.METADATA_KEY_ALBUM_ARTIST, items, new AppleArtist2Box());
    addTextTag(source, android.support.v4.media.MediaMetadataCompat.METADATA_KEY_ARTIST, items, new AppleArtistBox());
    addTextTag(source, android.support.v4.media.MediaMetadataCompat.METADATA_KEY_COMPOSER, items, new AppleTrackAuthorBox());
    addTextTag(source, android.support.v4.media.MediaMetadataCompat.METADATA_KEY_GENRE, items, new AppleGenreBox());
    addTextTag(source, android.support.v4.media.MediaMetadataCompat.METADATA_KEY_TITLE, items, new AppleNameBox());
    // Year is read as a long, not a string. For example, 1999 is stored as the text "1999".
    addYearTag(source, android.support.v4.media.MediaMetadataCompat.METADATA_KEY_YEAR, items, new AppleRecordingYear2Box());

    addCoverArt(source, items);

    return meta;
  }

  /**
   * Appends the sound tracks of the given MP4 files into one MP4 written to
   * {@code output}; returns {@code false} on an I/O failure.
   */
  public static boolean concatAudio(final List segments, final String output) {
    try {
      final List<Movie> movies = new ArrayList<Movie>();
      // Items are cast to String, so any other element throws ClassCastException, which the catch
      // below does not handle.
      for (final Object segment : segments) {
        movies.add(MovieCreator.build((String)segment));
      }

      // Tracks keep segment order, then their order within each file. For example, segments [x, y]
      // give x's sound tracks followed by y's.
      final List<Track> tracks = new LinkedList<Track>();
      for (final Movie movie : movies) {
        for (final Track track : movie.getTracks()) {
          if (track.getHandler().equals("soun")) {
            tracks.add(track);
          }
        }
      }

      final Movie merged = new Movie();
      // With no sound tracks, an empty movie is still built and written, and the method returns
      // true.
      if (!tracks.isEmpty()) {
        merged.addTrack(new AppendTrack(tracks.toArray(new Track[0])));
      }

      final Container container = new DefaultMp4Builder().build(merged);
      // Mode "rw" does not truncate, so the channel is truncated before writing.
      final FileChannel fc = new RandomAccessFile(output, "rw").getChannel();
      fc.truncate(0);
      container.writeContainer(fc);
      fc.close();
      return true;
    } catch (final IOException e) {
      return false;
    }
  }

  private static void addCoverArt(final MediaMetadataCompat source, final AppleItemListBox items) {
    // ART is preferred; ALBUM_ART is used only when ART is absent.
    Bitmap bitmap = source.getBitmap("android.media.metadata.ART");
    if (bitmap == null) {
      bitmap = source.getBitmap("android.media.metadata.ALBUM_ART");
    }
    // A recycled bitmap can no longer be compressed, so it is skipped like a missing one.
    if (bitmap == null || bitmap.isRecycled()) {
      return;
    }
    final ByteArrayOutputStream bao = new ByteArrayOutputStream();
    // PNG is lossless, so the quality value of 100 has no effect; the whole image is encoded in
    // memory.
    bitmap.compress(Bitmap.CompressFormat.PNG, 100, bao);
    final AppleCoverBox cover = new AppleCoverBox();
    cover.setPng(bao.toByteArray());
    items.addBox(cover);
  }

  private static void addYearTag(
      final MediaMetadataCompat source,
      final String key,
      final AppleItemListBox items,
      final org.mp4parser.boxes.apple.Utf8AppleDataBox box) {
    // getLong gives 0 for a missing key, so a year of 0 is treated as absent.
    final long value = source.getLong(key);
    if (value != 0) {
      box.setValue(String.valueOf(value));
      items.addBox(box);
    }
  }

  private static void addTextTag(
      final MediaMetadataCompat source,
      final String key,
      final AppleItemListBox items,
      final org.mp4parser.boxes.apple.Utf8AppleDataBox box) {
    // Only null is skipped; an empty string still produces a box.
    final String value = source.getString(key);
    if (value != null) {
      box.setValue(value);
      items.addBox(box);
    }
  }
}
