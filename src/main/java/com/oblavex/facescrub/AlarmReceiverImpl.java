/*
 * Supplies the base alarm receiver with this package's alarm receiver, boot receiver and
 * ScrubIntentService classes.
 */
package com.oblavex.facescrub;

import com.oblavex.AlarmReceiver;

public class AlarmReceiverImpl extends AlarmReceiver {
    public AlarmReceiverImpl() {
        super(AlarmReceiverImpl.class, AlarmBootReceiverImpl.class, ScrubIntentService.class);
    }
}
