/*
 * Mutable record of one file's name, URL, position, line and real lengths, voting date and free
 * flag, filled in through setters and dumped as labelled lines by toString.
 */
package app.data;

// record configuration for each file

public class FileInfo {
    private double lineLength;
    private double realLength;
    private double posX;
    private double posY;
    /**
     * Has a setter but no getter, so its only reader is toString.
     */
    private String dateVoting;
    private String file;
    private String url;
    /**
     * Stays false until setFree is called.
     */
    private boolean free = false;

    public double getLineLength() {
        return lineLength;
    }

    public double getPosX() {
        return posX;
    }

    public double getPosY() {
        return posY;
    }

    public double getRealLength() {
        return realLength;
    }

    public String getFile() {
        return file;
    }

    public String getUrl() {
        return url;
    }

    public boolean isFree() {
        return free;
    }

    public void setDateVoting(String dateVoting) {
        this.dateVoting = dateVoting;
    }

    public void setFree(boolean free) {
        this.free = free;
    }

    // setter value for line length
    public void setLineLength(double lineLength) {
        this.lineLength = lineLength;
    }

    public void setPosX(double posX) {
        this.posX = posX;
    }

    public void setPosY(double posY) {
        this.posY = posY;
    }

    // setter value for real length
    public void setRealLength(double realLength) {
        this.realLength = realLength;
    }


    public void setFile(String file) {
        this.file = file;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public String toString() {
        // Each %s on a double prints the Double.toString form, so a length of 1.5 prints as "1.5".
        // A null string prints as "null".
        return String.format("File: %s\nDate Voting: %s\nLine length: %s\nReal Length: %s\nPos X: %s\nPos Y: %s\nURL: %s\nisFree: %b",
                file, dateVoting, lineLength, realLength, posX, posY, url, free);
    }
}
