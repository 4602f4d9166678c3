/*
 * Holds one room_picture row: file name, position and default position, line widths, x and y
 * position, date added, and three flags. Instances sort by position from high to low.
 * ProjectDaoImpl's loadRoomPictures builds them through the constructor, then sets uuid, display
 * unit, default position and date added through setters.
 */
package com.veldanor.veldanorApp.data;

/**
 * Room entity that represents a RoomPicture in a Room DB
 */

public class RoomPicture implements Comparable<RoomPicture> {
    private String fileName;
    /**
     * Stored as an int, while loadRoomPictures keys its map by a long uuid and passes getInt of
     * the column to setUuid.
     */
    private int uuid;

    /**
     * The arguments are swapped, so positions sort from high to low. A picture at position 3
     * compares below one at 1, and a sort gives 3 then 1. Equal positions compare as 0, whatever
     * the other fields hold.
     */
    @Override
    public int compareTo(RoomPicture o) {
        return Integer.compare(o.getPosition(), getPosition());
    }

    private int position;
    /**
     * Starts equal to position. Only setDefaultPosition changes it, so setPosition leaves it at
     * its earlier value.
     */
    private int defaultPosition;
    private double lineWidth;
    private double lineRealWidth;
    private double positionX;
    private double positionY;
    private String dateAdded;
    private Boolean userPicture;
    private boolean isFree;
    private Boolean displayUnit;


    /**
     * dateAdded, displayUnit and uuid are not parameters and stay null, null and 0 until their
     * setters run.
     */
    public RoomPicture(String fileName, Boolean userPicture, int position, double lineWidth, double lineRealWidth, double positionX, double positionY, boolean isFree) {
        setFileName(fileName);
        setUserPicture(userPicture);
        setPosition(position);
        setDefaultPosition(position);
        setLineWidth(lineWidth);
        setLineRealWidth(lineRealWidth);
        setPositionX(positionX);
        setPositionY(positionY);
        setFree(isFree);
    }

    public String getDateAdded() {
        return dateAdded;
    }

    public int getDefaultPosition() {
        return defaultPosition;
    }

    public Boolean getDisplayUnit() {
        return displayUnit;
    }

    public String getFileName() {
        return fileName;
    }

    public boolean isFree() {
        return isFree;
    }

    public Boolean getUserPicture() {
        return userPicture;
    }

    public double getLineWidth() {
        return lineWidth;
    }

    public double getPositionX() {
        return positionX;
    }

    public double getPositionY() {
        return positionY;
    }

    public int getPosition() {
        return position;
    }

    public double getLineRealWidth() {
        return lineRealWidth;
    }
    public int getUuid() {
        return uuid;
    }

    public void setDateAdded(String dateAdded) {
        this.dateAdded = dateAdded;
    }

    public void setDefaultPosition(int defaultPosition) {
        this.defaultPosition = defaultPosition;
    }

    public void setDisplayUnit(Boolean displayUnit) {
        this.displayUnit = displayUnit;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setFree(boolean free) {
        isFree = free;
    }

    public void setUserPicture(Boolean userPicture) {
        this.userPicture = userPicture;
    }

    public void setLineWidth(double lineWidth) {
        this.lineWidth = lineWidth;
    }

    public void setPositionX(double positionX) {
        this.positionX = positionX;
    }

    public void setPositionY(double positionY) {
        this.positionY = positionY;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setLineRealWidth(double lineRealWidth) {
        this.lineRealWidth = lineRealWidth;
    }

    public void setUuid(int uuid) {
        this.uuid = uuid;
    }
}
