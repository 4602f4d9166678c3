package app.util;

import androidx.room.TypeConverter;

import app.data.ImageEditor.Corner;

import java.util.Date;

/**
 * Room type converters: ImageEditor.Corner to its name for shadow_type, and Date to epoch
 * milliseconds for date_last_change. A null value converts to null both ways.
 */
public class TypeConverters {

    @TypeConverter
    public String enumToName(Corner corner) {
        return corner == null ? null : corner.name();
    }

    @TypeConverter
    public Corner nameToEnum(String name) {
        return name == null ? null : Corner.valueOf(name);
    }

    /**
     * The same conversion as nameToEnum.
     */
    public Corner stringToCorner(String name) {
        return nameToEnum(name);
    }

    @TypeConverter
    public Long dateToTimestamp(Date date) {
        return date == null ? null : date.getTime();
    }

    @TypeConverter
    public Date fromTimestamp(Long value) {
        return value == null ? null : new Date(value);
    }
}
