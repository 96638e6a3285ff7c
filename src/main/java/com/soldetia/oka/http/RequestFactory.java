/*
 * Routes the app's HTTP calls through one shared asynchronous client with a 20-second timeout, and
 * derives the server folder URLs from a single host setting. Both post overloads check the shared
 * network flag that the connectivity receiver keeps. When the flag says offline they show a toast
 * instead of sending, while binary downloads skip that check.
 */
package com.soldetia.oka.http;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.BinaryHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.soldetia.oka.util.GlobalVar;
import com.soldetia.oka.util.LogX;
import com.soldetia.oka.util.ToastUtil;

public class RequestFactory {
    /**
     * Read once at class load from the oka.server system property, falling back to the default.
     * The three folder URLs below are built from it at the same moment, which is why the host ends
     * with a slash.
     */
    public static final String Host_SERVER = System.getProperty("oka.server", "http://203.0.113.10/OKSystem/");
    public static final String SERVER_IMAGE_FOLDER = Host_SERVER + "avatar/";
    public static final String SERVER_IMAGE_FOLDER_QR = Host_SERVER + "qr/";
    /**
     * 系统文件路径
     */
    public static final String SERVER_FILE_FOLDER = Host_SERVER + "upload/";
    private static AsyncHttpClient client = new AsyncHttpClient();

    static {
        // The timeout is 20000 ms, and because the client is shared it applies to every request
        // made through this class.
        client.setTimeout(20000);
    }

    /**
     * This overload is picked at compile time for JSON handlers, and it behaves the same as the
     * general one below.
     */
    public static void post(String url, RequestParams rParam, JsonHttpResponseHandler respHandler) {
        if (!GlobalVar.isNetworkConnected) {
            ToastUtil.toast("当前无网络，请检查");
        } else {
            LogX.print("===发送请求===" + url + "----->请求参数" + rParam);
            // When offline, the request is never sent and respHandler gets no callback at all, so
            // callers must not wait on it for a failure.
            client.post(url, rParam, respHandler);
        }

    }

    public static void post(String url, RequestParams rParam, AsyncHttpResponseHandler respHandler) {
        if (!GlobalVar.isNetworkConnected) {
            ToastUtil.toast("当前无网络，请检查");
        } else {
            LogX.print("===发送请求===" + url + "----->请求参数" + rParam);
            client.post(url, rParam, respHandler);
        }
    }

    public static void getBinary(String url, BinaryHttpResponseHandler respHandler) {
        client.get(url, respHandler);
    }
}
