/*
 * Holds an array of parcelable entries and a presentation time in microseconds;
 * -9223372036854775807L is the marker for an unset time. Equality and hashing cover the entries
 * element by element and the time, and toString leaves the time out when it is unset. The parcel
 * form is the count, then each entry, then the time, and the Parcel constructor reads them back in
 * that order.
 */
package app.playlist;

import android.os.Parcel;
import android.os.Parcelable;


import java.util.Arrays;
import java.util.List;

/**
 * A list of {@link EntryList.EntryItem EntryItems}.
 */
public final class EntryList implements Parcelable {

  /**
   * An entry in the list.
   */
  public interface EntryItem extends Parcelable {
  }

  /**
   * The entries in the list.
   */
  private final EntryItem[] entries;
  /**
   * The start time of the entries, in microseconds.
   */
  public final long presentationTimeUs;

  public EntryList(final EntryItem... entries) {
    // no presentation time set
    this(-9223372036854775807L, entries);
  }

  /**
   * Returns the entry at the specified index in the list.
   *
   */
  public EntryItem getEntry(final int index) {
    // No range check happens here, so an index outside 0..getEntryCount()-1 throws
    // ArrayIndexOutOfBoundsException.
    return entries[index];
  }

  /**
   * Returns the number of entries in the list.
   */
  public int getEntryCount() {
    return entries.length;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public boolean equals(final Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj == null || EntryList.class != obj.getClass()) {
      return false;
    }
    final EntryList other = (EntryList) obj;
    // Arrays.equals calls each entry's equals in order, so the same entries in a different order
    // make the lists unequal.
    return Arrays.equals(entries, other.entries) && presentationTimeUs == other.presentationTimeUs;
  }

  @Override
  public int hashCode() {
    int result = Arrays.hashCode(entries);
    // The time is mixed into the array hash, so lists that differ only in time usually hash
    // differently.
    result = 31 * result + Long.hashCode(presentationTimeUs);
    return result;
  }

  @Override
  public String toString() {
    // For entries [a] and time 5 this gives "entries=[a], presentationTimeUs=5"; with the unset
    // marker it gives only "entries=[a]".
    return "entries="
        + Arrays.toString(entries)
        + (presentationTimeUs == -9223372036854775807L ? "" : ", presentationTimeUs=" + presentationTimeUs);
  }

  // Parcelable implementation.

  @Override
  public void writeToParcel(final Parcel dest, final int flags) {
    dest.writeInt(entries.length);
    for (final EntryItem entry : entries) {
      dest.writeParcelable(entry, 0);
    }
    // The time is written after the entries because the Parcel constructor reads it last; changing
    // either order breaks reading.
    dest.writeLong(presentationTimeUs);
  }

  public static final Parcelable.Creator<EntryList> CREATOR =
      new Parcelable.Creator<EntryList>() {
        @Override
        public EntryList createFromParcel(final Parcel in) {
          return new EntryList(in);
        }

        @Override
        public EntryList[] newArray(final int size) {
          return new EntryList[size];
        }
      };

  /* package */ EntryList(final Parcel in) {
    // The count written first sets the array size before any entry is read.
    entries = new EntryItem[in.readInt()];
    for (int i = 0; i < entries.length; i++) {
      // EntryItem's class loader is used to find each entry's concrete class when it is read back.
      entries[i] = in.readParcelable(EntryItem.class.getClassLoader());
    }
    presentationTimeUs = in.readLong();
  }

  public EntryList(final long presentationTimeUs, final EntryItem... entries) {
    this.presentationTimeUs = presentationTimeUs;
    this.entries = entries;
  }

  public EntryList(final List<? extends EntryItem> entries) {
    // toArray on a zero-length EntryItem array returns a new array of the right size; the time is
    // left unset.
    this(entries.toArray(new EntryItem[0]));
  }
}
