// Stand-in for Fabric (io.fabric.sdk.android), a crash-reporting service that cannot run here: it keeps the kits it is
// started with and logs that it started; nothing is sent anywhere.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

import java.util.Arrays;
import java.util.List;

public class Fabric {
    private static Fabric singleton;

    private final Context context;
    private final List<Kit> kits;

    private Fabric(Context context, List<Kit> kits) {
        this.context = context;
        this.kits = kits;
    }

    public static synchronized Fabric with(Context context, Kit... kits) {
        if (singleton == null) {
            singleton = new Fabric(context.getApplicationContext(), Arrays.asList(kits));
            Log.i("Fabric", "started with " + kits.length + " kit(s)");
        }
        return singleton;
    }
}
