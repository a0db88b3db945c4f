package com.ali.auth.third.core.context;

import android.content.Context;

public class KernelContext {
    // the application, set when the trade SDK is initialized
    public static Context context;
}
