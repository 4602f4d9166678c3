/*
 * Static holder for the current wall name and a user-wall flag, shared across the process and kept
 * in memory only.
 */
package app.data;

public class Settings
{
    private static String wallName;
    private static boolean userWall=false;
    public Settings()
    {
    }
    public static String getWallName() {
        return wallName;
    }
    public static boolean isUserWall(){return userWall;}
    public static void setDelay(long delay) {
    }
    public static void setUserWall(boolean userWall)
    {
        Settings.userWall=userWall;
    }
    public static void setWallName(String wallName) {
        Settings.wallName= wallName;
    }
}
