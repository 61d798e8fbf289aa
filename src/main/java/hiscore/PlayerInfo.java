package hiscore;

/**
 * The player as the hi-score server knows it: the device id, and the name once one is given.
 */
public class PlayerInfo {

    private long deviceId;
    private String username;
    private boolean loggedIn;

    public PlayerInfo(long deviceId, String username) {
        this.deviceId = deviceId;
        this.username = username;
        loggedIn = hasName();
    }

    public String getUsername() {
        return username;
    }

    public long getDeviceId() {
        return deviceId;
    }

    public long getId() {
        return deviceId;
    }

    public long getUserId() {
        return deviceId;
    }

    /** No other account is linked to a device here. */
    public Long getLinkedUserId() {
        return null;
    }

    public boolean hasName() {
        return username != null && username.length() > 0;
    }

    public String getName() {
        return username;
    }

    public void setName(String name, boolean confirmed) {
        username = name;
        loggedIn = confirmed && hasName();
    }

    public boolean isLoggedIn() {
        return loggedIn;
    }
}
