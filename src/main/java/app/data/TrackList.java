/*
 * Ordered list of ImageEditor tracks. The selection is found by scanning each track's selected
 * flag. clearTracks and removeTrack call into each track before dropping it.
 */
package app.data;

import java.util.ArrayList;
import java.util.List;

public class TrackList {
    private ArrayList<ImageEditor> tracks = new ArrayList<>();

    public TrackList() {

    }

    public void addTrack(ImageEditor track) {
        tracks.add(track);
    }

    public void clearTracks() {
        for (ImageEditor track : tracks) {
            // Every track is released before the list is emptied.
            track.release();
        }
        tracks.clear();
    }

    public int getCount() {
        return tracks.size();
    }

    public ImageEditor getTrack(int index) {
        return tracks.get(index);
    }

    public List<ImageEditor> getTracks() {
        // Returns the live list, so changes made by callers change this TrackList.
        return tracks;
    }

    public boolean hasSelection() {
        return getSelected() != null;
    }

    public boolean isEmpty() {
        return tracks.size() <= 0;
    }

    /**
     * The selection is the first track whose selected flag is set. Returns null when there is
     * none, which hasSelection relies on.
     */
    public ImageEditor getSelected() {
        if (!tracks.isEmpty()) {
            for (int i = 0; i < tracks.size(); i++) {
                ImageEditor track = tracks.get(i);
                if (track.selected)
                    return track;
            }
        }
        return null;
    }

    public void removeTrack(ImageEditor track) {
        // Closes the track and then removes its first equal entry. A track that is not in the list
        // is still closed.
        track.close();
        tracks.remove(track);
    }
}
