/*
 * Declares the operations on Picture objects: insert returning a long, update, delete, and two
 * queries whose results arrive as LiveData.
 */
package com.veldanor.veldanorApp.data;

import androidx.lifecycle.LiveData;

import java.util.List;

public interface PictureDao {
    long insert(Picture picture);

    LiveData<Picture> getById(long key);

    void update(Picture picture);

    void delete(Picture picture);

    LiveData<List<Picture>> getOtherPicturesWithName(long excludedUuid, String name);
}
