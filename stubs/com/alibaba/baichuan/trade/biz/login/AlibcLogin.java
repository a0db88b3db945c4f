// Stand-in for the Alibaba sign-in service's AlibcLogin: there is no sign-in service here,
// so nobody signs in, there is no session, and signing out always succeeds.
package com.alibaba.baichuan.trade.biz.login;

import com.ali.auth.third.core.model.Session;

public class AlibcLogin {
    private static final AlibcLogin INSTANCE = new AlibcLogin();

    public static AlibcLogin getInstance() {
        return INSTANCE;
    }

    public void showLogin(AlibcLoginCallback callback) {
        callback.onFailure(-1, "no sign-in service");
    }

    public Session getSession() {
        return null;
    }

    public void logout(AlibcLoginCallback callback) {
        callback.onSuccess(0);
    }
}
