// Stand-in for the Alibaba trade SDK's AlibcShowParams: how a page is shown; the stand-in
// shows every page in the given web view, so it keeps none of them.
package com.alibaba.baichuan.android.trade.model;

public class AlibcShowParams {
    public AlibcShowParams(OpenType openType, boolean showNative) {
    }

    public void setPageClose(boolean pageClose) {
    }
}
