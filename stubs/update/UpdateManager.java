// Stand-in for the in-app update SDK's manager: there is no store to ask, so it never knows of a newer version.
package update;

import android.app.Activity;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class UpdateManager {
    UpdateManager() {
    }

    public Task<UpdateInfo> getUpdateInfo() {
        return Tasks.forResult(new UpdateInfo(UpdateInfo.UPDATE_NOT_AVAILABLE));
    }

    /** Starts no flow, as there is no update to install; returns whether a flow started. */
    public boolean startUpdateFlowForResult(UpdateInfo info, int updateType, Activity activity, int requestCode) {
        return false;
    }
}
