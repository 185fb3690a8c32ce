/*
 * Decides which track in a candidate list is the same song as a given Track2, and converts Track2
 * to and from JSON. findBestMatch tries uri, then id, then falls back to findMatch. findMatch
 * tries, in order, file path, relative path with display name, file size, and finally tag
 * matching. Each step accepts a result only when it narrows the candidates to exactly one, except
 * where noted below. The filters in findMatch skip null list entries.
 */
package app.library;

import json.JsonObject;

import util.ListMapper;

import com.gartetec.speedadjuster.myjson.JSONException;

import java.util.List;

/**
 * Métodos estáticos para identificar se uma música é a mesma em diferentes cópias, fontes ou coleções.
 * Também serializa a string em json e vice-versa
 */
public abstract class TrackMatcher {
    public static Track2 findMatch(final List<Track2> decoys, Track2 track) {
        if (track == null) return null;
        // Step 1: a non-empty file path shared by exactly one candidate wins. Zero or several
        // matches fall through to the next step.
        if ((track.path != null) && (!track.path.isEmpty())) {
            List<Track2> candidates = ListMapper.filter(decoys,
                    t -> (t != null) && track.path.equals(t.path));
            if (candidates.size() == 1) {
                return candidates.get(0);
            }
        }
        // Step 2: relative path and display name must both be non-empty, and together they must
        // match exactly one candidate.
        if ((track.relativePath != null) && (track.displayName != null)
                && !track.relativePath.isEmpty() && !track.displayName.isEmpty()) {
            List<Track2> candidates = ListMapper.filter(decoys, c -> (c != null)
                    && track.relativePath.equals(c.relativePath)
                    && track.displayName.equals(c.displayName));
            if (candidates.size() == 1) {
                return candidates.get(0);
            }
        }
        // Step 3 applies only to files over 128000 bytes, so small files and the -1 unknown size
        // go straight to tag matching.
        if (track.fileSize > 128000L) {
            List<Track2> candidates = ListMapper.filter(decoys,
                    a -> (a != null) && (track.fileSize == a.fileSize));
            if ((candidates.size() > 0)) {
                // Among same-size candidates, a unique display-name match wins first.
                if (track.displayName != null) {
                    List<Track2> r = ListMapper.filter(candidates,
                            d -> track.displayName.equals(d.displayName));
                    if (r.size() == 1) {
                        return r.get(0);
                    }
                }
                // If no unique display-name match exists, a unique tag match among same-size
                // candidates wins.
                List<Track2> filtered = ListMapper.filter(candidates, c -> track.matches(c));
                if (filtered.size() == 1) {
                    return filtered.get(0);
                }
                if (track.displayName != null) {
                    List<Track2> r = ListMapper.filter(filtered,
                            b -> track.displayName.equals(b.displayName));
                    // Here several tag matches sharing the display name are allowed, and the first
                    // one is returned. If there are none, the search falls through to step 4.
                    if ((r.size() > 0)) {
                        return r.get(0);
                    }
                }
            }
        }
        // Step 4 ignores size at first. It takes tag matches across the whole list and narrows
        // them by display name, then by size when the size is known (above 0). Each narrowing must
        // leave a single result to win.
        List<Track2> candidate = ListMapper.filter(decoys, g -> track.matches(g));
        if (candidate.size() > 0) {
            if (track.displayName != null) {
                List<Track2> another = ListMapper.filter(candidate,
                        m -> track.displayName.equals(m.displayName));
                if (another.size() == 1) {
                    return another.get(0);
                }
            }
            if (track.fileSize > 0) {
                List<Track2> another = ListMapper.filter(candidate,
                        m -> track.fileSize == m.fileSize);
                if (another.size() == 1) {
                    return another.get(0);
                }
            }
        }
        // Reached when no step left exactly one candidate.
        return null;
    }

    public static Track2 findBestMatch(final List<Track2> decoys, Track2 track) {
        if (track == null) return null;
        // A shared uri returns the first candidate, even when several share that uri.
        if (track.uri != null) {
            List<Track2> r = ListMapper.filter(decoys, w -> track.uri.equals(w.uri));
            if (r.size() > 0) {
                return r.get(0);
            }
        }
        // Created tracks all share id -1, so id is only used to match when it is not -1.
        List<Track2> r = ListMapper.filter(decoys, x -> (track.id != -1) && x.id == track.id);
        if ((r.size() > 0)) {
            return r.get(0);
        }
        return findMatch(decoys, track);
    }

    public static Track2 fromJson(final String json) {
        // A null string gives a null Track2.
        JsonObject data = parseJson(json);
        if (data == null) return null;
        // id and uri are read with getLong and getString. The other fields use opt getters, with
        // -1 defaults for track and fileSize, matching the unknown values that create uses.
        return new Track2(data.getLong("id"), data.getString("uri"),
                data.optString("title"), data.optString("artist"),
                data.optString("albumArtist"), data.optString("album"),
                data.optInt("track", -1),
                data.optString("releaseYear"), data.optLong("fileSize", -1L),
                data.optString("mimeType"), data.optString("path"),
                data.optString("relativePath"), data.optString("displayName"));
    }

    private static JsonObject parseJson(String json) {
        if (json == null)
            return null;
        try {
            return new JsonObject(json);
        } catch (JSONException e) {
            // The checked JSONException is wrapped, so malformed JSON surfaces as an unchecked
            // RuntimeException and callers need not declare it.
            throw new RuntimeException(e);
        }
    }

    public static String toJson(final Track2 track) {
        if (track == null)
            return null;
        try {
            JsonObject j = new JsonObject();
            j.putLong("id", track.id);
            j.putString("uri", track.uri);
            j.putString("title", track.title);
            j.putString("artist", track.artist);
            j.putString("albumArtist", track.albumArtist);
            j.putString("album", track.album);
            // The track number is stored under the key "track", which is the key fromJson reads
            // back.
            j.putInt("track", track.trackNumber);
            j.putString("releaseYear", track.releaseYear);
            j.putLong("fileSize", track.fileSize);
            j.putString("mimeType", track.mimeType);
            j.putString("path", track.path);
            j.putString("relativePath", track.relativePath);
            j.putString("displayName", track.displayName);
            return j.toString();
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }
}
