/*
 * Callback pair taking a request type code and a response or error string.
 */
package com.brivofen.tuleyou.launcher;

//请求接口回掉类
public interface HttpResponse {
    void onSuccess(int type,String string);
    void onFailure(int type,String string);
}
