/*
 * Supplies the base boot receiver with this package's alarm receiver.
 */
package com.oblavex.facescrub;

import com.oblavex.AlarmBootReceiver;

public class AlarmBootReceiverImpl extends AlarmBootReceiver {
    public AlarmBootReceiverImpl() {
        super(new AlarmReceiverImpl());
    }
}
