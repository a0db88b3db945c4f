// Stand-in for the Alibaba trade SDK's AlibcShowParams: how a page is shown.
package com.alibaba.baichuan.android.trade.model;

public class AlibcShowParams {
    public OpenType openType;
    public boolean clientType;
    public boolean pageClose;

    public AlibcShowParams(OpenType openType, boolean clientType) {
        this.openType = openType;
        this.clientType = clientType;
    }

    public void setPageClose(boolean pageClose) {
        this.pageClose = pageClose;
    }
}
