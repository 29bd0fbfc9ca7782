package magic;

import java.util.Map;

public class ConfigInfo {
    /** Null until a patch has been installed. */
    public Map<String, String> extras;
}
