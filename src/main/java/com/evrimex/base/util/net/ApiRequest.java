/*
 * Describes one HTTP request, which is assembled through the nested Builder from a path, an
 * optional base URL, parameters and headers. Each execute method resolves the path against the
 * base URL and encodes the parameters as key=value pairs joined by '&'. It then hands URL, headers
 * and listener to HttpExecutor. GET appends the pairs after '?', POST sends them as a separate
 * string, and the AES GET variant passes the encrypted full URL instead. build assigns the
 * Builder's maps by reference, so later addParam or addHeader calls on that Builder also change
 * requests already built.
 */
package com.evrimex.base.util.net;

import android.text.TextUtils;

import com.evrimex.base.util.common.AESUtil;
import com.evrimex.base.util.common.StringUtil;
import com.evrimex.base.util.common.ZyLog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * HTTP请求的定义类
 * 请不要手动new一个ApiRequest对象
 * 请通过{@link ApiRequest.Builder}
 */
public final class ApiRequest {

    private String path;
    private Map<String, Object> params;
    private Map<String, String> headers;

    /**
     * Stays null when addBaseURL is never called; getBaseUrl then yields "".
     */
    private String baseURL;

    private String getBaseUrl(){
        if(TextUtils.isEmpty(baseURL)){
            return "";
        }
        if(baseURL.endsWith("/")) {
            return baseURL.substring(0, baseURL.length() - 1);
        }
        return baseURL;
    }

    /**
     * 生成post,get的参数
     * @return 生成的可以直接连接到url上
     */
    private String getRequestParams() {
        StringBuilder result = new StringBuilder();
        try {
            // Only values are URL-encoded, keys go in as given, and a null value becomes the text
            // "null". Pairs follow HashMap iteration order, not the order of addParam calls.
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                result.append(entry.getKey())
                        .append("=")
                        .append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"))
                        .append("&");
            }
            // Removes the trailing '&'; with no parameters the result is "".
            if (result.length() > 0) {
                result.deleteCharAt(result.length() - 1);
            }
        } catch (UnsupportedEncodingException e) {
            // Reached only if UTF-8 is unsupported, which every Java platform must support; the
            // pairs built so far are still returned.
            ZyLog.showLog("generate http param exception:" + e.getMessage());
        }
        return result.toString();
    }

    private String getURL(String url){
        if (!StringUtil.isEmpty(url)) {
            // 相对路径时拼接baseURL，完整url直接使用
            if(!url.startsWith("http") && !url.startsWith("https")){
                if(!url.startsWith("/")){
                   url = "/" + url;
                }
                url = getBaseUrl() + url;
            }
        }else{
            url = getBaseUrl();
        }
        return url;
    }

    public void executeGet(IApiListener listener) {
        String url = getURL(path);
        // The query is added only when there are parameters, so no bare '?' is left on the URL.
        if (!params.isEmpty()) {
            url += "?" + getRequestParams();
        }
        HttpExecutor.executor().get(url, headers, listener);
    }

    public void executeGetAes(IApiListener listener) {
        String url = getURL(path);
        if (!params.isEmpty()) {
            url += "?" + getRequestParams();
        }
        ZyLog.showInfoLogDebug("executeGetAes mURL="+url);
        // The plain URL is logged first; the encrypted string from AESUtil, not the plain URL, is
        // what goes to get.
        String data = AESUtil.encrypt(url);
        ZyLog.showInfoLogDebug("executeGetAes data="+data);
        HttpExecutor.executor().get(data, headers, listener);
    }

    public void executePost(IApiListener listener) {
        String url = getURL(path);
        // The URL carries no query here; the parameter string, "" when empty, is passed
        // separately.
        HttpExecutor.executor().post(url,getRequestParams(), headers, listener);
    }


    private ApiRequest() {

    }

    /**
     * 使用Builder构建请求对象
     */
    public static class Builder {

        private final String path;
        private final Map<String, Object> params;
        private final Map<String, String> headers;
        private String baseURL;

        public Builder(String path) {
            this.path = path;
            params = new HashMap<>();
            headers = new HashMap<>();
        }

        public Builder addBaseURL(String baseURL){
            //此baseURL针对增加不同服务器域名用的
            //baseURL + path = URL
            this.baseURL = baseURL;
            return this;
        }

        public Builder addHeader(String key, String value) {
            headers.put(key, value);
            return Builder.this;
        }

        public Builder addParam(String key, Object value) {
            params.put(key, value);
            return Builder.this;
        }

        /**
         * Each call creates a new request, but all of them share this Builder's two maps.
         */
        public ApiRequest build() {
            ApiRequest request = new ApiRequest();
            request.path = path;
            request.params = params;
            request.headers = headers;
            request.baseURL = baseURL;
            return request;
        }
    }

}
