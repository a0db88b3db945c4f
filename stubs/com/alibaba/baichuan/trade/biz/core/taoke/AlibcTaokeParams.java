// Stand-in for the Alibaba trade SDK's AlibcTaokeParams: a page's referral parameters, none here.
package com.alibaba.baichuan.trade.biz.core.taoke;

public class AlibcTaokeParams {
}
