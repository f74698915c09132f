package com.tallavo.tallavo.httpUtil;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.Request;

/**
 * Callback for one HttpUtil request. mType is the T that the anonymous subclass names, e.g.
 * CommonResultBean<List<HotListItemBean>>, so HttpUtil can hand it to Gson.
 */
public abstract class ResultCallBack<T> {
    public Type mType;

    public ResultCallBack() {
        mType = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
    }

    public void onBefore(Request request) {
    }

    public void onAfter() {
    }

    public abstract void onResponse(T response);

    public abstract void onError(Request request, Exception e);
}
