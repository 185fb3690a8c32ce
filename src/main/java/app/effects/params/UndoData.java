package app.effects.params;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Abstract snapshot of markers and effect links with a fixed binary round trip through data
 * streams. write emits marker records then link records, each list prefixed by its size, and read
 * parses them back in the same order into MarkerValue and FromToValue inside an UndoDataValue.
 */
public abstract class UndoData {
  abstract List<SegmentData> getMarkers();
  abstract List<EffectLink> getFromTo();

  static UndoData create(List<SegmentData> markers, List<EffectLink> fromTo) {
    return new UndoDataValue(markers, fromTo);
  }

  public void write(DataOutputStream out) throws IOException {
    List<SegmentData> markers = getMarkers();
    out.writeInt(markers.size());
    for (SegmentData m : markers) {
      // Each UUID is 16 bytes, its most significant long first; a null marker id fails here with
      // NullPointerException.
      writeUuid(out, m.getId());
      // writeUTF uses modified UTF-8 with a 2-byte length, so a name over 65535 encoded bytes
      // throws UTFDataFormatException.
      out.writeUTF(m.getName());
      out.writeDouble(m.getValue());
    }
    List<EffectLink> links = getFromTo();
    out.writeInt(links.size());
    for (EffectLink l : links) {
      writeUuid(out, l.getFromId());
      // Optional UUIDs are a boolean flag followed by the 16 bytes only when present.
      writeOptionalUuid(out, l.getId());
      writeOptionalUuid(out, l.getToId());
    }
  }

  public static UndoData read(DataInputStream in) throws IOException {
    int markerCount = in.readInt();
    // A negative count read from a damaged stream makes ArrayList throw IllegalArgumentException.
    List<SegmentData> markers = new ArrayList<>(markerCount);
    for (int i = 0; i < markerCount; i++) {
      // Java evaluates arguments left to right, so id, name and value are read in the order write
      // emitted them.
      markers.add(new MarkerValue(readUuid(in), in.readUTF(), in.readDouble()));
    }
    int linkCount = in.readInt();
    List<EffectLink> links = new ArrayList<>(linkCount);
    for (int i = 0; i < linkCount; i++) {
      links.add(new FromToValue(
          readUuid(in), readOptionalUuid(in), readOptionalUuid(in)));
    }
    return new UndoDataValue(markers, links);
  }

  private void writeUuid(DataOutputStream out, UUID id) throws IOException {
    out.writeLong(id.getMostSignificantBits());
    out.writeLong(id.getLeastSignificantBits());
  }

  private void writeOptionalUuid(DataOutputStream out, UUID id) throws IOException {
    if (id == null) {
      out.writeBoolean(false);
    } else {
      out.writeBoolean(true);
      writeUuid(out, id);
    }
  }

  private static UUID readUuid(DataInputStream in) throws IOException {
    return new UUID(in.readLong(), in.readLong());
  }

  private static UUID readOptionalUuid(DataInputStream in) throws IOException {
    return in.readBoolean() ? readUuid(in) : null;
  }
}
