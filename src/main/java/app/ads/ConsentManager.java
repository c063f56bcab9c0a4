/*
 * Starts a consent request as soon as it is constructed: the factory builds a ConsentInfo from the
 * activity, and the pending request task is kept in consentTask.
 */
package app.ads;

import android.app.Activity;

import com.google.android.gms.tasks.Task;

import consent.ConsentInfo;
import consent.ConsentInfoFactory;
import consent.ConsentResult;

public class ConsentManager {
    ConsentInfo consentInfo;
    Activity activity;
    Task<ConsentResult> consentTask;

    public ConsentManager(Activity activity) {
        this.activity = activity;
        consentInfo = ConsentInfoFactory.create(activity);
        consentTask = consentInfo.requestConsent();
    }

}
