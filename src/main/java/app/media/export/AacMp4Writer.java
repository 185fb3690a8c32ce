package app.media.export;

import android.support.v4.media.MediaMetadataCompat;

import java.io.File;
import java.io.IOException;
import java.nio.channels.WritableByteChannel;

import org.mp4parser.muxer.FileDataSourceImpl;
import org.mp4parser.muxer.Movie;
import org.mp4parser.muxer.tracks.AACTrackImpl;

public abstract class AacMp4Writer {

  /**
   * Builds an MP4 carrying the AAC track from the given file plus the given
   * metadata in its user data box, and writes it to the channel.
   */
  public static void writeAacWithMetadata(
      final MediaMetadataCompat metadata,
      final File aacFile,
      final WritableByteChannel output)
      throws IOException {
    final Movie movie = new Movie();
    // The AAC file must be ADTS framed, as AacEncoder writes it, for AACTrackImpl to parse it.
    final FileDataSourceImpl dataSource = new FileDataSourceImpl(aacFile);
    try {
      movie.addTrack(new AACTrackImpl(dataSource));

      // The builder's override places the metadata box in the movie's user data box.
      new MetadataUdtaBuilder(metadata)
          .build(movie)
          .writeContainer(output);
    } finally {
      dataSource.close();
    }
  }
}
