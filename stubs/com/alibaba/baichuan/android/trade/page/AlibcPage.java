// Stand-in for the Alibaba trade SDK's AlibcPage: a page by its URL.
package com.alibaba.baichuan.android.trade.page;

public class AlibcPage {
    public String url;

    public AlibcPage(String url) {
        this.url = url;
    }
}
