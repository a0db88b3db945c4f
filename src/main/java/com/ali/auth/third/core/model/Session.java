/*
 * Plain holder of three public string fields: nick, avatarUrl and openId.
 */
package com.ali.auth.third.core.model;

public class Session {
    public String nick;
    public String avatarUrl;
    public String openId;
}
