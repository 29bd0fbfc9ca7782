package magic;

import org.json.JSONObject;

/**
 * One floating-window ad, as the host sends it: a JSON object with "status" (0 shows it) and
 * "command" (what a click on it opens).
 */
public class FloatingAdData {
    private int status = -1;
    private String command;

    public void parse(String data) {
        try {
            JSONObject json = new JSONObject(data);
            status = json.optInt("status", -1);
            command = json.optString("command", null);
        } catch (Exception e) {
            status = -1;
            command = null;
        }
    }

    public int getStatus() {
        return status;
    }

    public String getCommand() {
        return command;
    }
}
