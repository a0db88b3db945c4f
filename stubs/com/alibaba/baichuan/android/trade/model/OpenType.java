// Stand-in for the Alibaba trade SDK's OpenType: how a page is opened.
package com.alibaba.baichuan.android.trade.model;

/**
 * Only H5 here, unlike the SDK, which also offers Native and Auto.
 */
public enum OpenType {
    H5
}
