// Stand-in for the in-app update SDK's update information.
package update;

public class UpdateInfo {
    static final int UPDATE_NOT_AVAILABLE = 1;
    static final int UPDATE_AVAILABLE = 2;

    private final int availability;

    UpdateInfo(int availability) {
        this.availability = availability;
    }

    /** 1: no update, 2: an update is available, 3: an update the app started is in progress. */
    public int updateAvailability() {
        return availability;
    }

    /** An update type is allowed only when an update is available. */
    public boolean isUpdateTypeAllowed(int updateType) {
        return availability == UPDATE_AVAILABLE;
    }
}
