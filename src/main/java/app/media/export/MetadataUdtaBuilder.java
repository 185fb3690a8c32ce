/*
 * Replaces the MP4 user data box that DefaultMp4Builder would create with one holding an
 * iTunes-style meta box built from the stored metadata.
 */
package app.media.export;

import android.support.v4.media.MediaMetadataCompat;

import org.mp4parser.ParsableBox;
import org.mp4parser.boxes.iso14496.part12.UserDataBox;
import org.mp4parser.muxer.Movie;
import org.mp4parser.muxer.builder.DefaultMp4Builder;

class MetadataUdtaBuilder extends DefaultMp4Builder {

  private final MediaMetadataCompat metadata;

  MetadataUdtaBuilder(final MediaMetadataCompat metadata) {
    this.metadata = metadata;
  }

  /**
   * Called by DefaultMp4Builder while it builds the movie; the movie argument goes unused.
   */
  @Override
  protected ParsableBox createUdta(final Movie movie) {
    final UserDataBox udta = new UserDataBox();
    udta.addBox(Mp4MetadataBuilder.buildMetaBox(metadata));
    return udta;
  }
}
