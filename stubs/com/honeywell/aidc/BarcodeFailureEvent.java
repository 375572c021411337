// Stand-in for BarcodeFailureEvent of Honeywell's Data Collection SDK (com.honeywell.aidc): a read
// that decoded nothing.
package com.honeywell.aidc;

import java.util.EventObject;

public class BarcodeFailureEvent extends EventObject {

    BarcodeFailureEvent(BarcodeReader source) {
        super(source);
    }
}
