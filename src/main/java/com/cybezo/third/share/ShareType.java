/*
 * The target apps that a share's Params can name.
 */
package com.cybezo.third.share;

public enum ShareType {
    qq, wechat, dingding
}
