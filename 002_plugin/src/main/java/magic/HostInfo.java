package magic;

import com.qihoo.magic.plugin.DockerApplication;

public class HostInfo {
    /** The class name of this app's Application, reported when a launch in the container fails. */
    public static String getAppName() {
        return DockerApplication.class.getName();
    }
}
