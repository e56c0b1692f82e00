/*
 * Sends HTTP requests with Apache Commons HttpClient, either blocking (postUrl, getUrl) or in the
 * background through NetWorkAsyncTask. Each async overload builds a task with getAsyncTask and
 * starts it. The task calls postUrl or getUrl in doInBackground and then passes the body, with the
 * caller's tag, to the listener's GB_requestDidSuccess. A failed request shows up only as a null
 * body, which ResponseUtils.getCode turns into -1.
 */
package tv.buka.sdk.utils;

import android.os.AsyncTask;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.params.HttpMethodParams;
import org.apache.http.cookie.Cookie;
import org.json.JSONException;
import org.json.JSONObject;

import tv.buka.sdk.listener.NetWorkListener;

public class HttpUtils
{
    public static AsyncTask<String, Integer, HashMap<String, Object>> request;

    /**
     * Map key under which the background step stores the response body for onPostExecute.
     */
    private static final String kResult = "GB_kResult";

    private static final String POST = "POST";

    private static final String GET = "GET";

    /**
     * post同步请求
     * @return String
     */
    public static String postUrl(String url, byte[] tlv, String coding)
    {
        // A new client is made for each call. Any exception while executing or decoding gives null
        // instead of being thrown, and the finally block releases the connection on every path.
        HttpClient httpclient = new HttpClient();
        PostMethod postMethod = new PostMethod(url);

        if (tlv != null)
        {
            InputStream bais = new ByteArrayInputStream(tlv);
            // The bytes are posted as given, and a null tlv sends no body.
            postMethod.setRequestBody(bais);
        }

        // The same charset is declared as the request content charset and is used to decode the
        // response bytes below.
        postMethod.getParams().setParameter(HttpMethodParams.HTTP_CONTENT_CHARSET,coding);

        try
        {
            httpclient.executeMethod(postMethod);
            return new String(postMethod.getResponseBody(), coding);
        }
        catch (Exception e)
        {
            return null;
        }
        finally
        {
            postMethod.releaseConnection();
        }
    }

    /**
     * get同步请求
     * @return String
     */
    public static String getUrl(String url, String coding)
    {
        HttpClient httpclient = new HttpClient();
        GetMethod getMethod = new GetMethod(url);
        // Follows the same rules as postUrl: null on any error, and the connection is released in
        // finally.
        getMethod.getParams().setParameter(HttpMethodParams.HTTP_CONTENT_CHARSET,coding);

        try
        {
            httpclient.executeMethod(getMethod);
            return new String(getMethod.getResponseBody(), coding);
        } catch (Exception e) {
            return null;
        } finally {
            getMethod.releaseConnection();
        }
    }

    /**
     * 请求POST异步
     * @param url 请求地址 String
     * @param tlv 请求参数byte[]
     * @param tag 标识 int
     * @param onNetWorkListener 回调
     */
    public static void startPostAsyncRequest(String url, byte[] tlv, int tag, NetWorkListener onNetWorkListener)
    {
        // The charset is always UTF-8, and the tlv bytes are posted unchanged.
        NetWorkAsyncTask request = HttpUtils.getAsyncTask(url, tlv, tag, "UTF-8", onNetWorkListener, null, POST);

        request.execute();
    }

	/**
     * 请求POST异步
     * @param url 请求地址 String
     * @param json 请求参数 String
     * @param tag 标识 int
     * @param onNetWorkListener 回调
     */
    public static void startPostAsyncRequest(String url, String json, int tag, NetWorkListener onNetWorkListener)
    {
        // The query string built here only feeds the log line, and the body sent is the JSON text
        // itself. For example, {"room_sdk_id":"42"} logs the URL followed by ?room_sdk_id=42.
        // Malformed JSON is only logged and is still sent.
        if(json != null)
        {
            try
            {
                JSONObject paramsHT = new JSONObject(json);

                Iterator<String> iter = paramsHT.keys();
                String params="";

                while(iter.hasNext())
                {
                    String key = iter.next();
                    if(paramsHT.getString(key) != null)
                    {
                        if(params.length()>0)
                        {
                            params+="&";
                        }else
                        {
                            params+="?";
                        }
                        params+=key;
                        params+="=";
                        params+=paramsHT.getString(key);
                    }
                }
                Log.e("netdebug","url:"+url+params);
            }
            catch (JSONException ex)
            {
                Log.e("netdebug","url-json:"+ex.getMessage());
                ex.printStackTrace();
            }
        }

        // json.getBytes() encodes with the platform default charset, and a null json posts no
        // body.
        NetWorkAsyncTask request = HttpUtils.getAsyncTask(url, json != null ? json.getBytes() : null, tag, "UTF-8", onNetWorkListener, null, POST);

        request.execute();
    }

    /**
     * 请求POST异步
     * @param url 请求地址 String
     * @param tag 标识 int
     * @param onNetWorkListener 回调
     */
    public static void startPostAsyncRequest(String url, int tag, NetWorkListener onNetWorkListener)
    {
        NetWorkAsyncTask request = HttpUtils.getAsyncTask(url, null, tag, "UTF-8", onNetWorkListener, null, POST);

        request.execute();
    }

    /**
     * 请求GET异步
     * @param url 请求地址 String
     * @param tag 标识 int
     * @param onNetWorkListener 回调
     */
    public static void startGetAsyncRequest(String url, int tag, NetWorkListener onNetWorkListener)
    {
        NetWorkAsyncTask request = HttpUtils.getAsyncTask(url, null, tag, "UTF-8", onNetWorkListener, null, GET);

        request.execute();
    }

    /**
     * 请求异步
     * @param url 请求地址 String
     * @param tlv 请求参数byte[]
     * @param tag 标识 int
     * @param coding 编码
     * @param onNetWorkListener 回调
     * @return NetWorkAsyncTask
     */
    private static NetWorkAsyncTask getAsyncTask(final String url,
                                           final byte[] tlv,
                                           final int tag,
                                           final String coding,
                                           final NetWorkListener onNetWorkListener,
                                           final List<Cookie> cookies,
                                           final String method)
    {
         return new NetWorkAsyncTask(new NetWorkAsyncTask.AsyncTaskSteps()
         {
            @Override
            public void onPreExecute()
            {
            }

            @Override
            public HashMap<String, Object> doInBackground(String... args)
            {
                HashMap<String, Object> map = new HashMap<String, Object>();

                // The method string picks the call. A value other than GET or POST leaves the map
                // empty, so the listener gets null.
                if (method.equals(GET))
                {
                    String result = HttpUtils.getUrl(url, coding);
                    map.put(kResult, result);
                }

                if (method.equals(POST))
                {
                    String result = HttpUtils.postUrl(url, tlv, coding);
                    map.put(kResult, result);
                }

                return map;
            }

            @Override
            public void onProgressUpdate(Integer... progress)
            {
            }

            @Override
            public void onPostExecute(HashMap<String, Object> result)
            {
                // Every completion, including a null body from a failed request, is reported
                // through GB_requestDidSuccess, so callers must detect failure from the body.
                onNetWorkListener.GB_requestDidSuccess((String) result.get(kResult), tag);
            }

            @Override
            public void onCancelled()
            {
            }
        });
    }
}
