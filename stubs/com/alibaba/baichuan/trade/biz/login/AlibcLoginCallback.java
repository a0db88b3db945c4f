// Stand-in for the Alibaba sign-in service's AlibcLoginCallback: the outcome of a sign-in call.
package com.alibaba.baichuan.trade.biz.login;

public interface AlibcLoginCallback {
    void onSuccess(int code);

    void onFailure(int code, String message);
}
