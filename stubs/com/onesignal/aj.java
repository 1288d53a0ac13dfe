// Stand-in for the push-message service's SDK (see README): it starts nothing and sends nothing.
package com.onesignal;

import android.content.Context;

public class aj {
    /**
     * The set-up builder for this context.
     */
    public static aj b(Context context) {
        return new aj();
    }

    /**
     * Finishes the set-up.
     */
    public void a() {
    }

    /**
     * Tags this device with an e-mail address.
     */
    public static void b(String email) {
    }
}
