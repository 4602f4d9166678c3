package app.data;

/**
 * All state is static and shared process-wide, so instances carry nothing. setDelay ignores its
 * argument.
 */
public class Settings
{
    private static String projectName;
    private static boolean enabled=false;
    public Settings()
    {
    }
    public static String getProjectName() {
        return projectName;
    }
    public static boolean isEnabled(){return enabled;}
    public static void setDelay(long delay) {
    }
    public static void setEnabled(boolean enabled)
    {
        Settings.enabled=enabled;
    }
    public static void setProjectName(String projectName) {
        Settings.projectName= projectName;
    }
}
