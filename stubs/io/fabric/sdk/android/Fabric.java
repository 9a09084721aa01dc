// Stand-in for Fabric: with() starts no SDK and sends nothing; it only records the kits given.
package io.fabric.sdk.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class Fabric {
    private final List<Kit> kits;

    private Fabric(List<Kit> kits) {
        this.kits = Collections.unmodifiableList(kits);
    }

    public static Fabric with(Context context, Kit... kits) {
        return new Fabric(new ArrayList<>(Arrays.asList(kits)));
    }
}
