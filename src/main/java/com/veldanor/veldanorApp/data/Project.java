/*
 * Holds one project row (room id, name, last-change date and uuid); ProjectDaoImpl binds it on
 * writes, builds it from cursors on reads and sets uuid after construction.
 */
package com.veldanor.veldanorApp.data;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Room entity that represents a Project in a Room DB
 */
public class Project {

    /**
     * Stays 0 until setUuid is called; ProjectDaoImpl's insert writes a 0 uuid as NULL through
     * nullif(?, 0).
     */
    private long uuid;

    private long roomId;
    public String projectName;
    private Date dateLastChange;
    public Project(long roomId, String projectName, Date dateLastChange) {
        this.roomId = roomId;
        this.projectName = projectName;
        this.dateLastChange = dateLastChange;
    }

    public Date getDateLastChange() {
        return dateLastChange;
    }

    /**
     * Builds a new SimpleDateFormat on each call, using the default locale and time zone and
     * showing minutes but not seconds.
     */
    public String formatDateLastChange() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(getDateLastChange());
    }

    public String getProjectName() {
        return projectName;
    }



    public long getRoomId() {
        return roomId;
    }

    public long getUuid() {
        return uuid;
    }

    public void setRoomId(long roomId) {
        this.roomId = roomId;
    }

    public void setUuid(long uuid) {
        this.uuid = uuid;
    }
}
