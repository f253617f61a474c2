/*
 * STAND-IN for QMUI's arch module (com.qmuiteam:arch), which is not served here: the "latest visit"
 * lookup. In the arch library only activities and fragments marked for latest-visit recording are
 * recorded, so that a launcher can reopen the last such screen. No class of this app is marked, so
 * there is never a recorded visit and the lookup answers null; every caller then opens its own
 * default screen (MainActivity or GuideActivity).
 */
package com.qmuiteam.qmui.arch;

import android.content.Context;
import android.content.Intent;

public class QMUILatestVisit {

    private QMUILatestVisit() {
    }

    /**
     * The intent that reopens the most recently recorded screen, or null when there is no
     * recorded visit (always, in this app: see above).
     */
    public static Intent intentOfLatestVisit(Context context) {
        // Always null, unlike the arch library, which rebuilds the recorded visit's intent.
        return null;
    }
}
