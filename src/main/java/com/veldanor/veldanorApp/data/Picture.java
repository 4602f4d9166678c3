/*
 * Holds one picture's stored state: the project id it belongs to, its name, position, rotation,
 * size, zoom values, and frame, mat and shadow settings. PictureDaoImpl writes every field into a
 * row of the picture table. It rebuilds objects by calling the constructor and then setUuid,
 * because the constructor takes no uuid. Apart from toString, the class has no logic: its getters
 * and setters pass values in and out unchanged.
 */
package com.veldanor.veldanorApp.data;

import app.data.ImageEditor.Corner;

public class Picture {

  /**
   * Row key, 0 until setUuid is called. The DAO insert passes 0 through nullif(?, 0), so a fresh
   * object lets the database pick the key. Insert returns that key and does not write it back
   * here.
   */
  private long uuid;

  /**
   * projectId and name are fixed at construction and have no setters, so a different project or
   * name needs a new object.
   */
  private long projectId;

  private String name;

  private double posX;

  private double posY;

  private double rotation;

  private double width;

  private double height;

  private double zoomX;

  private double zoomY;

  private double zoomScale;

  /**
   * Nullable. The DAO stores null as SQL NULL, true as 1 and false as 0, and reads any nonzero
   * value back as true.
   */
  private Boolean round;

  private int frameSize;

  private int frameColor;

  private int frameDrawable;

  private int matSize;

  private int matColor;

  private int shadowSize;

  /**
   * Stored as text through TypeConverters.enumToName and read back through nameToEnum.
   */
  private Corner shadowType;

  /**
   * Stored the same way as round: NULL, 1 or 0.
   */
  private Boolean pngMode;

  /**
   * Takes every column except uuid, in the order the DAO read code passes them. Swapping two
   * parameters of the same type, such as any of the ten doubles or seven ints, would still compile
   * but would silently exchange the values.
   */
  public Picture(
      long projectId,
      String name,
      double posX,
      double posY,
      double rotation,
      double width,
      double height,
      double zoomX,
      double zoomY,
      double zoomScale,
      Boolean round,
      int frameSize,
      int frameColor,
      int frameDrawable,
      int matSize,
      int matColor,
      int shadowSize,
      Corner shadowType,
      Boolean pngMode
  ) {
    this.projectId = projectId;
    this.name = name;
    this.posX = posX;
    this.posY = posY;
    this.rotation = rotation;
    this.width = width;
    this.height = height;
    this.zoomX = zoomX;
    this.zoomY = zoomY;
    this.zoomScale = zoomScale;

    this.round = round;
    this.frameSize = frameSize;
    this.frameColor = frameColor;
    this.frameDrawable = frameDrawable;
    this.matSize = matSize;
    this.matColor = matColor;
    this.shadowSize = shadowSize;
    this.shadowType = shadowType;

    this.pngMode = pngMode;
  }

  public void setPngMode(Boolean pngMode) {
    this.pngMode = pngMode;
  }

  public void setPosX(double posX) {
    this.posX = posX;
  }

  public void setPosY(double posY) {
    this.posY = posY;
  }

  public void setRotation(double rotation) {
    this.rotation = rotation;
  }

  public void setRound(Boolean round) {
    this.round = round;
  }

  public void setShadowSize(int shadowSize) {
    this.shadowSize = shadowSize;
  }

  public void setShadowType(Corner shadowType) {
    this.shadowType = shadowType;
  }

  public void setUuid(long uuid) {
    this.uuid = uuid;
  }

  public void setWidth(double width) {
    this.width = width;
  }

  public void setZoomScale(double zoomScale) {
    this.zoomScale = zoomScale;
  }

  public void setZoomX(double zoomX) {
    this.zoomX = zoomX;
  }

  public void setZoomY(double zoomY) {
    this.zoomY = zoomY;
  }

  public int getFrameColor() {
    return frameColor;
  }

  public int getFrameDrawable() {
    return frameDrawable;
  }

  public int getFrameSize() {
    return frameSize;
  }

  public double getHeight() {
    return height;
  }

  public int getMatColor() {
    return matColor;
  }

  public int getMatSize() {
    return matSize;
  }

  public String getName() {
    return name;
  }

  public Boolean getPngMode() {
    return pngMode;
  }

  public double getPosX() {
    return posX;
  }

  public double getPosY() {
    return posY;
  }

  public long getProjectId() {
    return projectId;
  }

  public double getRotation() {
    return rotation;
  }

  public Boolean getRound() {
    return round;
  }

  public int getShadowSize() {
    return shadowSize;
  }

  public Corner getShadowType() {
    return shadowType;
  }

  public long getUuid() {
    return uuid;
  }

  public double getWidth() {
    return width;
  }

  public double getZoomScale() {
    return zoomScale;
  }

  public double getZoomX() {
    return zoomX;
  }

  public double getZoomY() {
    return zoomY;
  }

  @Override
  public String toString() {
    // Includes only the key, project, name, position and size. Rotation, zoom, frame, mat, shadow
    // and png settings are left out.
    return "" +
        "UUID: " + uuid + ", " +
        "ProjectID: " + projectId + ", " +
        "Name: " + name + ", " +
        "PosX: " + posX + ", " +
        "PosY: " + posY + ", " +
        "Width: " + width + ", " +
        "Height: " + height;
  }

  public void setFrameColor(int frameColor) {
    this.frameColor = frameColor;
  }

  public void setFrameDrawable(int frameDrawable) {
    this.frameDrawable = frameDrawable;
  }

  public void setFrameSize(int frameSize) {
    this.frameSize = frameSize;
  }

  public void setHeight(double height) {
    this.height = height;
  }

  public void setMatColor(int matColor) {
    this.matColor = matColor;
  }

  public void setMatSize(int matSize) {
    this.matSize = matSize;
  }
}
