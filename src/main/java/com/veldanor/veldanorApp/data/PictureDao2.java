/*
 * Declares the operations on stored pictures: batch insert, update and delete, full and
 * by-file-name reads, an observable uuid lookup, and position maxima and row counts computed in
 * SQL.
 */
package com.veldanor.veldanorApp.data;

import androidx.lifecycle.LiveData;

import java.util.List;

public interface PictureDao2 {
    public void update(RoomPicture... roomPictures);
    public void insert(RoomPicture... roomPictures);
    public void delete(RoomPicture... roomPictures);
    public List<RoomPicture> getAll();
    public LiveData<Long> getUuidLiveDataByFileName(String fileName);
    public RoomPicture getByFileName(String fileName);

    public int getMaxPosition();

    public int getMaxDefaultPosition();

    public int countFreeSlots();

    public int countLatestAdded();

    public int countDefaultPositionMatches();
}
