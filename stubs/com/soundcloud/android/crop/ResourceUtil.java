package com.soundcloud.android.crop;

import android.content.Context;

/** Stand-in for a resource helper beside android-crop: the id of the app's string of that name. */
public class ResourceUtil {
    public static int getString(Context context, String name) {
        return context.getResources().getIdentifier(name, "string", context.getPackageName());
    }
}
