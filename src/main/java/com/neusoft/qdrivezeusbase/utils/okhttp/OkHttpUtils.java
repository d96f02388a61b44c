/*
 * Sends HTTP requests with OkHttp and reports each outcome through a callback interface. Every
 * public method builds its own OkHttpClient and a Request carrying a query string, form,
 * multipart, JSON, raw file or stream body, adds headers through setHeader, then enqueues the
 * call. getRequestSync instead runs a blocking execute inside a ThreadManager task. Map-returning
 * calls share one rule, in asyncResponseTreatment or repeated inline in getRequestSync: a JSON
 * object body becomes a HashMap, any other body is wrapped under "data", an HTTP error passes its
 * status code, and a transport failure passes -1. The two download wrappers go through
 * postDownloadFile, which streams the body into a file and reports progress; apart from constants,
 * no state is shared between calls.
 */
package com.neusoft.qdrivezeusbase.utils.okhttp;

import android.util.Log;

import androidx.annotation.NonNull;

import com.neusoft.qdrivezeusbase.threadmanager.RunnableTask;
import com.neusoft.qdrivezeusbase.threadmanager.ThreadManager;
import com.neusoft.qdrivezeusbase.utils.DataUtils;
import com.neusoft.qdrivezeusbase.utils.StringUtils;
import com.neusoft.qdrivezeusbase.utils.myinterface.FileCallBackInter;
import com.neusoft.qdrivezeusbase.utils.myinterface.OkHttpCallBackInter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.BufferedSink;

import org.json.JSONObject;

/**
 * OKHttp工具类封装，包含大部分可能使用的数据请求方法（待完善）
 */

public class OkHttpUtils {
    /**
     * The fully qualified class name is the tag for every debug log line written here.
     */
    private static final String TAG = OkHttpUtils.class.getName();
    //Request访问失败时的状态码
    private static final int REQUEST_ERROR_CODE = -1;
    //'?'字符
    private static final String QUE = "?";
    //'&'字符
    private static final String AND = "&";
    //'='字符
    private static final String EQUAL = "=";
    //存放json数据的key值
    private static final String KEY_DATA = "data";

    //请求数据类型枚举
    private enum REQUEST_DATA_TYPE {
        /**
         * Used by postDownloadFile to choose between a JSON string body and a multipart form body;
         * each public download wrapper passes a fixed value.
         */
        FORM, JSON
    }

    /**
     * 对请求进行统一处理，并将结果通过接口处理
     *
     * @param response 请求返回值
     * @param inter    返回回调
     * @throws IOException 抛出IO异常
     */
    private static void asyncResponseTreatment(Response response, OkHttpCallBackInter inter)
            throws IOException {
        //获取请求成功
        if (response.isSuccessful()) {
            Log.d(TAG, "获取数据成功了");
            Log.d(TAG, "response.code()==" + response.code());
            // string() reads the whole body and closes it, so it may be called only once; the text
            // is kept in responseStr for both the parse and the fallback.
            String responseStr = response.body().string();
            Log.d(TAG, "response.body().string()==" + responseStr);

            // The empty map is created first so the catch branch always has a map to put the raw
            // text into.
            HashMap<String, Object> hashMap = new HashMap<>();
            try {
                // Only a top-level JSON object parses here; a JSON array or plain text throws and
                // is wrapped instead. For example, a body of ok is delivered as a map holding
                // "data" -> "ok".
                hashMap = DataUtils.JsonObject2HashMap(new JSONObject(responseStr));
            } catch (Exception e) {
                //若转换不为json格式则将reponse返回内容封装到hashmap中返回
                e.printStackTrace();
                Log.d(TAG, "The response body is not json : " + responseStr);
                hashMap.put(KEY_DATA, responseStr);
            }
            //回传数据
            inter.requestSuccess(hashMap);
        } else {//请求失败
            // Unsuccessful means a status outside 200-299. The body is closed unread, and the
            // status code can still be read afterwards because it is stored on the Response
            // itself.
            response.close();
            //回传失败状态码
            inter.requestFail(response.code());
        }
    }

    /**
     * 异步GET请求
     *
     * @param url     请求链接
     * @param header  请求头
     * @param dataMap 请求数据
     * @param inter   请求返回回调
     */
    public static void getRequestAsync(String url, HashMap<String, String> header,
                                       HashMap<String, String> dataMap, final OkHttpCallBackInter
                                               inter) {
        //创建OkHttpClient
        OkHttpClient client = new OkHttpClient();
        //拼接数据
        if (dataMap != null && dataMap.size() > 0) {
            boolean isFirst = true;
            for (String key : dataMap.keySet()) {
                url = (isFirst ? url + QUE : url + AND) + key + EQUAL + encodeValue(dataMap.get(key));
                isFirst = false;
            }
        }
        //生成Request对象
        Request.Builder requestBuilder = new Request.Builder().url(url);
        //为Request对象设置headers
        requestBuilder = setHeader(requestBuilder, header);
        //生成请求
        Call call = client.newCall(requestBuilder.build());
        //异步发送
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A transport failure such as no connection, a timeout or a cancelled call has no
                // status code, so -1 is reported instead. Both callbacks run on OkHttp's
                // dispatcher thread, not on the caller's thread.
                inter.requestFail(REQUEST_ERROR_CODE);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                asyncResponseTreatment(response, inter);

            }
        });
    }

    /**
     * Post请求获取文件
     *
     * @param url          请求链接
     * @param header       请求头
     * @param data         请求数据
     * @param jsonStr      JSON请求数据
     * @param requestType  请求数据类型
     * @param inter        请求返回回调
     * @param saveFilePath 存放路径
     * @param saveFileName 存放文件名
     */
    public static void postDownloadFile(String url, HashMap<String, String> header, HashMap<String,
            String> data, String jsonStr, final String saveFilePath, final String saveFileName, REQUEST_DATA_TYPE requestType, final FileCallBackInter inter) {
        //创建OkHttpClient
        OkHttpClient client = new OkHttpClient();

        // If the chosen type has no data, this stays null and the request is sent as a plain GET,
        // because the builder's default method is GET.
        RequestBody requestBody = null;
        //获取Request体
        switch (requestType) {
            case JSON:
                // For example, JSON with an empty jsonStr (empty by StringUtils.isEmpty) falls
                // through with no body.
                if (StringUtils.isEmpty(jsonStr)) {
                    break;
                }
                // The charset in the media type tells OkHttp to encode the string as UTF-8.
                requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonStr);
                break;
            case FORM:
                if (data == null) {
                    break;
                }
                // Form data goes out as multipart/form-data here, unlike postRequestWithParams,
                // which sends an URL-encoded FormBody.
                MultipartBody.Builder mBuilder = new MultipartBody.Builder();
                mBuilder.setType(MultipartBody.FORM);
                for (String key : data.keySet()) {
                    mBuilder.addFormDataPart(key, data.get(key));
                }
                requestBody = mBuilder.build();
                break;
        }
        //生成Request对象
        Request.Builder requestBuilder = new Request.Builder().url(url);
        if (requestBody != null) {
            requestBuilder = requestBuilder.post(requestBody);
        }
        //为Request对象设置headers
        requestBuilder = setHeader(requestBuilder, header);
        Request request = requestBuilder.build();

        // onBefore runs synchronously on the caller's thread before the call is queued, so it
        // always comes before any progress or result callback; the id is always 0.
        inter.onBefore(request, 0);

        Call call = client.newCall(request);

        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                inter.onError(REQUEST_ERROR_CODE);
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws
                    IOException {
                // An HTTP error is a failed download: nothing is saved.
                if (!response.isSuccessful()) {
                    // The HTTP status is passed through onError's int parameter, the same slot
                    // that carries -1 for a transport failure.
                    response.close();
                    inter.onError(response.code());
                    return;
                }
                InputStream is = response.body().byteStream();
                // contentLength() is -1 when the server sends no length, for example with chunked
                // transfer, so inProgress then gets total = -1.
                long total = response.body().contentLength();
                long sum = 0;

                File dir = new File(saveFilePath);
                if (!dir.exists()) {
                    // mkdirs also creates missing parent directories; its boolean result is not
                    // checked.
                    dir.mkdirs();
                }
                File file = new File(dir, saveFileName);
                // Opening the stream creates the file, or truncates an existing file of the same
                // name.
                FileOutputStream fos = new FileOutputStream(file);
                try {
                    // Copies in 8 KB chunks. For example, a 20000-byte body read in full chunks
                    // reports sums of 8192, 16384 and then 20000.
                    byte[] buf = new byte[1024 * 8];
                    int len = 0;
                    while ((len = is.read(buf)) != -1) {
                        fos.write(buf, 0, len);
                        sum += len;

                        // Called once per chunk on OkHttp's thread, after the chunk has been
                        // written.
                        inter.inProgress(sum, total, 0);
                    }
                    fos.flush();
                } finally {
                    // The finally block closes both the file and the response even when a read or
                    // write throws.
                    fos.close();
                    response.close();
                }

                // Reached only after both streams are closed, so the file on disk is complete when
                // the callback sees it.
                inter.onResponse(file, 0);
            }
        });
    }


    /**
     * Post请求：向服务器发送一个文件，同时携带请求参数
     *
     * @param url          请求链接
     * @param header       请求头
     * @param data         请求数据
     * @param uploadPath   文件路径
     * @param httpInterner 请求返回回调
     */
    public static void postRequestWithParamsAndFile(String url,
                                                    HashMap<String, String> header,
                                                    HashMap<String, String> data,
                                                    String uploadPath,
                                                    final OkHttpCallBackInter httpInterner) {
        final OkHttpClient client = new OkHttpClient();

        // The file is read only later, when OkHttp writes the request body on its own thread.
        File uploadFile = new File(uploadPath);

        //生成请求体
        MultipartBody.Builder requestBody = new MultipartBody.Builder();
        requestBody.setType(MultipartBody.FORM);
        // data is iterated with no null check, so callers must pass a map, even an empty one.
        for (String key : data.keySet()) {
            requestBody.addFormDataPart(key, data.get(key));
        }
        requestBody.addFormDataPart("file", uploadFile.getName(), RequestBody.create(MediaType
                .parse("file/*"), uploadFile));

        //生成Request对象
        Request.Builder requestBuilder = new Request.Builder().url(url).post(requestBody.build());
        //为Request对象设置headers
        requestBuilder = setHeader(requestBuilder, header);
        //生成请求
        Call call = client.newCall(requestBuilder.build());
        //异步发送
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // The exception text is logged before the failure code is reported.
                Log.e("wwwww", "ioexception e:" + e.toString());
                httpInterner.requestFail(REQUEST_ERROR_CODE);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                asyncResponseTreatment(response, httpInterner);
            }
        });
    }

    /**
     * Post请求：向服务器发送key-value的json数据
     *
     * @param url           请求链接
     * @param header        请求头
     * @param requestData   请求数据
     * @param httpInterface 请求返回回调
     */
    public static void postRequestWithJson(String url,
                                           HashMap<String, String> header,
                                           String requestData,
                                           final OkHttpCallBackInter httpInterface) {
        //创建OkHttpClient
        OkHttpClient client = new OkHttpClient();
        //生成RequestBody
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset" +
                "=utf-8"), requestData);
        //生成Request对象
        Request.Builder requestBuilder = new Request.Builder().url(url).post(requestBody);
        //为Request对象设置headers
        requestBuilder = setHeader(requestBuilder, header);
        //生成请求
        Call call = client.newCall(requestBuilder.build());
        //异步发送
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                httpInterface.requestFail(REQUEST_ERROR_CODE);

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                asyncResponseTreatment(response, httpInterface);
            }
        });
    }


    /**
     * Post请求：向服务器发送一个文件
     *
     * @param url          请求链接
     * @param header       请求头
     * @param uploadPath   上传文件路径
     * @param httpInterner 请求返回回调
     */
    public static void postRequestWithFile(String url,
                                           HashMap<String, String> header,
                                           String uploadPath,
                                           final OkHttpCallBackInter httpInterner) {
        //创建OkHttpClient
        final OkHttpClient client = new OkHttpClient();

        //待上传文件
        File uploadFile = new File(uploadPath);

        RequestBody requestBody = RequestBody.create(MediaType.parse("File/*"), uploadFile);
        //生成Request对象
        Request.Builder requestBuilder = new Request.Builder().url(url).post(requestBody);
        //为Request对象设置headers
        requestBuilder = setHeader(requestBuilder, header);
        //生成请求
        Call call = client.newCall(requestBuilder.build());
        //异步发送
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                httpInterner.requestFail(REQUEST_ERROR_CODE);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                asyncResponseTreatment(response, httpInterner);
            }
        });
    }


    /**
     * Post请求：向服务器发送请求
     *
     * @param url           请求链接
     * @param header        请求头
     * @param dataMap       请求数据
     * @param httpInterface 请求返回回调
     */
    public static void postRequestWithParams(String url,
                                             HashMap<String, String> header,
                                             HashMap<String, String> dataMap,
                                             final OkHttpCallBackInter httpInterface) {
        //创建OkHttpClient
        OkHttpClient client = new OkHttpClient();
        //创建Request体
        FormBody.Builder formBodyBuilder = new FormBody.Builder();
        // A null or empty map still yields an empty form body, so the request is still a POST.
        if (dataMap != null && dataMap.size() > 0) {
            for (String key : dataMap.keySet()) {
                formBodyBuilder.add(key, dataMap.get(key));
            }
        }
        //生成Request对象
        Request.Builder requestBuilder = new Request.Builder().url(url).post(formBodyBuilder
                .build());
        //为Request对象设置headers
        requestBuilder = setHeader(requestBuilder, header);
        //生成请求
        Call call = client.newCall(requestBuilder.build());
        //异步发送
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                httpInterface.requestFail(REQUEST_ERROR_CODE);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                asyncResponseTreatment(response, httpInterface);
            }
        });
    }


    /**
     * Post请求：向服务器发送一个文件流流
     *
     * @param url          请求链接
     * @param header       请求头
     * @param inputStream  文件流
     * @param httpInterner 返回回调
     */
    public static void postRequestWithStream(String url,
                                             HashMap<String, String> header,
                                             final InputStream inputStream,
                                             final OkHttpCallBackInter httpInterner) {
        //生成可用的RequestBody
        RequestBody body = new RequestBody() {

            @Override
            public MediaType contentType() {
                // Returning null means the body adds no Content-Type header, so a caller needing
                // one must put it in header.
                return null;
            }

            // Copies the caller's stream up to EOF without closing it. contentLength is not
            // overridden, so the length is unknown and OkHttp sends the body chunked.
            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                byte[] buf = new byte[1024 * 8];
                int len;
                while ((len = inputStream.read(buf)) != -1) {
                    sink.write(buf, 0, len);
                }
            }
        };

        //创建OkHttpClient
        OkHttpClient client = new OkHttpClient();
        //生成Request对象
        Request.Builder requestBuilder = new Request.Builder().url(url).post(body);
        //为Request对象设置headers
        requestBuilder = setHeader(requestBuilder, header);
        //生成请求
        Call call = client.newCall(requestBuilder.build());
        //异步发送
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                httpInterner.requestFail(REQUEST_ERROR_CODE);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                asyncResponseTreatment(response, httpInterner);
            }
        });
    }

    /**
     * 为Request对象配置Header
     *
     * @param requestBuilder Request对象
     * @param headers        Header信息
     * @return 配置后的Request对象
     */
    private static Request.Builder setHeader(Request.Builder requestBuilder, HashMap<String, String> headers) {
        // A null or empty map leaves the builder as it is. addHeader appends, so a name already on
        // the builder is kept alongside the new value.
        if (headers != null && headers.size() != 0) {
            for (String key : headers.keySet()) {
                requestBuilder.addHeader(key, headers.get(key));
            }
        }
        return requestBuilder;
    }

    /**
     * Returns null for null, which string concatenation in the callers turns into the text "null".
     */
    private static String encodeValue(String value) {
        if (value == null) {
            return null;
        }
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // The Java platform requires UTF-8 support, so this raw-value fallback is not reached
            // in practice.
            return value;
        }
    }

    /**
     * 同步GET请求
     *
     * @param url             请求链接
     * @param needHeaderField 需要的HeaderField信息
     * @param requestData     请求数据
     * @param inter           请求返回回调
     */
    public static void getRequestSync(final String url, final HashMap<String, String> needHeaderField,
                                      final HashMap<String, String> requestData, final OkHttpCallBackInter inter) {
        // The blocking execute runs on a ThreadManager worker, so this method returns at once and
        // both callbacks are invoked on that worker thread.
        ThreadManager.getInstance().execute(new RunnableTask(new Runnable() {
            @Override
            public void run() {
                Response response;
                try {
                    //创建OkHttpClient
                    OkHttpClient client = new OkHttpClient();
                    // A local copy is needed because the captured url parameter is final and
                    // cannot be reassigned while the query is built.
                    String requestUrl = url;
                    //拼接数据
                    if (requestData != null && requestData.size() > 0) {
                        boolean isFirst = true;
                        for (String key : requestData.keySet()) {
                            // Same query building as getRequestAsync: "?" before the first pair,
                            // "&" before the rest, values encoded by encodeValue.
                            requestUrl = (isFirst ? requestUrl + QUE : requestUrl + AND) + key + EQUAL +
                                    encodeValue(requestData.get(key));
                            isFirst = false;
                        }
                    }
                    //生成Request对象
                    Request.Builder builder = new Request.Builder().url(requestUrl);
                    //为Request对象设置Header信息
                    builder = setHeader(builder, needHeaderField);
                    //生成请求
                    Call call = client.newCall(builder.build());

                    // Blocks the worker until the response headers arrive, or throws an
                    // IOException that the outer catch reports as -1.
                    response = call.execute();

                    if (response.isSuccessful()) {
                        Log.d(TAG, "response.code()==" + response.code());
                        Log.d(TAG, "response.message()==" + response.message());

                        //响应体只能读取一次
                        String responseStr = response.body().string();
                        Log.d(TAG, "res==" + responseStr);

                        HashMap<String, Object> hashMap = new HashMap<>();
                        try {
                            // Same parse rule as asyncResponseTreatment: a JSON object becomes a
                            // map, anything else is stored under "data".
                            hashMap = DataUtils.JsonObject2HashMap(new JSONObject(responseStr));
                        } catch (Exception e) {
                            //若转换不为json格式则将reponse返回内容封装到hashmap中返回
                            e.printStackTrace();
                            Log.d(TAG, "The response body is not json : " + responseStr);
                            hashMap.put(KEY_DATA, responseStr);
                        }
                        //回传数据
                        inter.requestSuccess(hashMap);
                    } else {
                        // The body is closed unread; the status code remains readable from the
                        // Response.
                        response.close();
                        //回传失败code
                        inter.requestFail(response.code());
                    }
                } catch (Exception e) {
                    // The outer catch also covers exceptions thrown from inside requestSuccess, so
                    // a callback that throws will then also get requestFail(-1).
                    e.printStackTrace();
                    //回传失败code
                    inter.requestFail(REQUEST_ERROR_CODE);
                }
            }
        }));
    }


    /**
     * Post请求发送and保存文件
     *
     * @param url          请求的url
     * @param data         请求的data内容
     * @param saveFilePath 返回保存文件的路径
     * @param saveFileName 保存文件的名字
     * @param inter        请求回调
     */
    public static void postRequestDownloadFileWithForm(String url, HashMap<String, String> header,
                                                       HashMap<String, String> data, String saveFilePath
            , String saveFileName, final FileCallBackInter inter) {

        // Form variant: jsonStr is null and the map is sent as multipart form data; a null map
        // sends a GET with no body.
        postDownloadFile(url, header, data, null, saveFilePath, saveFileName, REQUEST_DATA_TYPE
                .FORM, inter);
    }

    /**
     * Post请求发送and保存文件
     *
     * @param url          请求的url
     * @param data         请求的data内容
     * @param saveFilePath 返回保存文件的路径
     * @param saveFileName 保存文件的名字
     * @param inter        请求回调
     */
    public static void postRequestDownloadFileWithJSON(String url, HashMap<String, String> header,
                                                       String data, String saveFilePath,
                                                       String saveFileName,
                                                       final FileCallBackInter inter) {

        // JSON variant: the form map is null and the string is sent as the body; an empty string
        // sends a GET with no body.
        postDownloadFile(url, header, null, data, saveFilePath, saveFileName, REQUEST_DATA_TYPE
                .JSON, inter);
    }


}
