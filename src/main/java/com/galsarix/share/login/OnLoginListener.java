package com.galsarix.share.login;

/**
 * 第三方登录结果回调
 */
public interface OnLoginListener {
}
