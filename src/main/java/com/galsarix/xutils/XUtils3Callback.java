package com.galsarix.xutils;

/**
 * HttpXUtils3Manager 的请求回调，均在主线程执行
 */
public interface XUtils3Callback {

    /** 2xx 响应，result 为响应体 */
    void onSuccess(String result);

    /** 请求失败或非 2xx 响应，message 为响应体或异常信息 */
    void onError(Throwable ex, String message);

    void onFinished();
}
