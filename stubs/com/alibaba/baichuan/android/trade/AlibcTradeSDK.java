// Stand-in for the Alibaba trade SDK's AlibcTradeSDK: init keeps the application and succeeds.
package com.alibaba.baichuan.android.trade;

import android.app.Application;

import com.ali.auth.third.core.context.KernelContext;
import com.alibaba.baichuan.android.trade.callback.AlibcTradeInitCallback;

public class AlibcTradeSDK {
    public static void asyncInit(Application application, AlibcTradeInitCallback callback) {
        KernelContext.context = application;
        callback.onSuccess();
    }
}
