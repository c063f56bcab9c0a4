/*
 * Checks for an app update through an UpdateManager and starts the update flow. The constructor
 * requests update info once and stores itself in the static instance. checkForUpdate waits on that
 * task and starts the flow when the availability and allowed-type checks pass. onResume requests
 * fresh info and starts the flow again under a different availability value.
 */
package app.ads;

import android.app.Activity;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import update.UpdateInfo;
import update.UpdateManager;
import update.UpdateManagerFactory;

public class UpdateActivity extends Activity{

    Activity activity;
    UpdateManager appUpdateManager;
    Task<UpdateInfo> appUpdateInfoTask;

    /**
     * Overwritten by each constructor call, so startUpdateWhenReady acts on the manager of the
     * most recently created instance.
     */
    public static UpdateActivity instance;


    public UpdateActivity(Activity activity){
        instance=this;
        this.activity=activity;
        appUpdateManager = UpdateManagerFactory.create(activity);
        appUpdateInfoTask = appUpdateManager.getUpdateInfo();
    }

    void checkForUpdate(){
        appUpdateInfoTask.addOnSuccessListener(new OnSuccessListener<UpdateInfo>() {
            @Override
            public void onSuccess(UpdateInfo result) {
                if (result.updateAvailability() == 2
                        && result.isUpdateTypeAllowed(1)) {
                    startUpdate(result);
                }
            }
        });
    }

    void startUpdateWhenReady(){
        instance.appUpdateManager.getUpdateInfo().addOnSuccessListener(new OnSuccessListener<UpdateInfo>() {
            @Override
            public void onSuccess(UpdateInfo result) {
                if(result.updateAvailability() == 3){
                    try {
                        instance.appUpdateManager.startUpdateFlowForResult(result, 1, activity, 781);
                    } catch (Exception e) { }
                }
            }
        });
    }

    /**
     * If the flow fails to start, the exception is caught and the update check ends silently.
     */
    void startUpdate(UpdateInfo result){
        try {
            appUpdateManager.startUpdateFlowForResult(result, 1, activity, 781);
        } catch (Exception e) {
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        startUpdateWhenReady();
    }
}
