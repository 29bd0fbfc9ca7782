package magic;

import java.util.Map;

public class PluginConfig {
    /** Null until a patch has been installed. */
    public Map<String, String> patchInfo;
}
