package app.effects.params;

import java.io.Serializable;

/**
 * Serializable media entry with a title, name and UniqueId; UriMediaItem adds a uri and path,
 * SavedMediaItem adds nothing.
 */
public interface MediaItem extends Serializable {
  public String getTitle();

  public String getName();

  public UniqueId getId();

  public interface UriMediaItem extends MediaItem {
    public String uri();

    public String getPath();
  }

  @Override
  public boolean equals(Object obj);

  public interface SavedMediaItem extends MediaItem {
  }
}
