/*
 * Sends POST requests with OkHttp to paths under one base URL and hands the results to a
 * ResultCallBack on the main thread. post sends a map as a JSON body, and uploadFile sends a
 * multipart form with text parts and image files. Both build a Request and pass it to
 * deliveryResult, which calls onBefore, queues the call and, on completion, closes the loading
 * indicator. It then parses the body with Gson into the callback's mType, or keeps the raw string.
 * Results pass through sendSuccessResultCallBack or sendFailResultCallBack, which post to a
 * main-looper Handler, so onResponse or onError and then onAfter run on the UI thread.
 */
package com.tallavo.tallavo.httpUtil;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import unnamed.AppHolder;
import okhttp3.Call;
import okhttp3.Callback;
import unnamed.LoadingUtils;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import unnamed.UserManager;

/*
 * 功能描述：Http请求的工具类
 */
public class HttpUtil {
    /**
     * volatile makes a thread that reads a non-null mInstance see a fully built object, which the
     * double-checked locking in getInstance needs.
     */
    private static volatile HttpUtil mInstance = null;
    /**
     * Every WURLS path is appended to this base: the system property tallavo.baseUrl, or this
     * default. It ends with a slash, so paths are written without a leading one.
     */
    private final String hostUrl = System.getProperty("tallavo.baseUrl", "https://api.talkhub.example/v1/");
    private OkHttpClient mOkHttpClient;
    private Handler mDelivery;
    private Gson mGson;

    private HttpUtil() {
        // One client serves every request. Connect, write and read each give up after 10 seconds,
        // and a timeout arrives through onFailure.
        mOkHttpClient = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .build();

        // OkHttp runs its callbacks on its own threads, so results are re-posted through this
        // main-looper Handler before any callback method runs.
        mDelivery = new Handler(Looper.getMainLooper());
        mGson = new Gson();
    }

    /**
     * The outer check skips the lock once the instance exists. The inner check stops two threads
     * that both passed the outer check from each creating an instance.
     */
    public static HttpUtil getInstance() {
        if (mInstance == null) {
            synchronized (HttpUtil.class) {
                if (mInstance == null) mInstance = new HttpUtil();
            }
        }
        return mInstance;
    }


    /************************post上传文本(键值对)************************/
    public static void post(String url, Map<String, String> params, ResultCallBack<?> callback) {
        // Static shortcut that passes a null tag, so the built Request carries no tag.
        getInstance().post(url, params, callback, null);
    }

    public void post(String url, Map<String, String> params, ResultCallBack callback, Object tag) {
        // The Request is built before deliveryResult runs. If building throws, for example on a
        // malformed URL, onBefore is never called and the exception reaches the caller's thread.
        deliveryResult(callback, buildPostFormRequest(url, params, tag));
    }
    /************************post上传文本(键值对)************************/

    /***********************post上传文件和文本(键值对)************************/
    public void uploadFile(String url, Map<String, String> params, Map<String, List<Uri>> files, ResultCallBack<?> callback) {
        // files may be null, but params may not, because its keySet is iterated.
        deliveryResult(callback, buildUpfileFormRequest(url, params, files));
    }
    /***********************post上传文件和文本(键值对)************************/

    /**
     * 根据参数发送post参数请求
     */
    private Request buildPostFormRequest(String url, Map<String, String> params, Object tag) {
        // The map is sent as a JSON object, not as form fields. For example, {page=1} becomes
        // {"page":"1"}.
        String json = mGson.toJson(params);
        MediaType MEDIA_TYPE_JSON = MediaType.parse("application/json; charset=utf-8");
        RequestBody body = RequestBody.create(MEDIA_TYPE_JSON, json);
        // url is a relative path such as WURLS.login.getUrl(), so the full address is the base
        // plus "user/login.do".
        url = hostUrl + url;

        return new Request.Builder().url(url).post(body).tag(tag).build();
    }

    /**
     * 根据参数发送post参数请求
     */
    private Request buildUpfileFormRequest(String url, Map<String, String> params, Map<String, List<Uri>> files) {
        // FORM gives the body the multipart/form-data type.
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);

        //添加表单数据
        for (String key : params.keySet()) {
            builder.addFormDataPart(key, params.get(key));
        }

        //添加文件流
        if (files != null) {
            for (String key : files.keySet()) {
                // One key can carry several Uris, and each one becomes its own part under the same
                // field name.
                List<Uri> myFiles = files.get(key);
                for (Uri uri : myFiles) {
                    // The Uri is resolved to a File through MediaStore, using the Context held by
                    // AppHolder.
                    File file = uriToFile(uri, AppHolder.getInstance().getContext());
                    // A Uri that resolves to null is left out without any error, so the request
                    // can go out with fewer files than were passed in.
                    if (file != null) {
                        // Every file part is named key + ".jpg" and typed image/jpg, whatever the
                        // file holds. For example, two Uris under "pics" are both sent as
                        // "pics.jpg".
                        builder.addFormDataPart(key, key + ".jpg", RequestBody.create(MediaType.parse("image/jpg"), file));
                    }
                }
            }
        }

        //封装请求体
        MultipartBody body = builder.build();
        url = hostUrl + url;
        return new Request.Builder().url(url).post(body).build();
    }

    private void deliveryResult(ResultCallBack resultCallBack, Request request) {
        // onBefore runs on the caller's thread before the call is queued.
        resultCallBack.onBefore(request);

        // enqueue returns at once, and the network work and both callbacks below run on an OkHttp
        // thread.
        mOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                // The loading indicator is dismissed and the failure reaches onError, then onAfter.
                LoadingUtils.dismissLoading();
                sendFailResultCallBack(call.request(), e, resultCallBack);
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // The indicator is dismissed before parsing, so it closes even when parsing or the
                // status check fails.
                LoadingUtils.dismissLoading();
                try {
                    final Object object;
                    // string() reads the whole body into memory and can be read only once. That is
                    // why it is kept in a variable and reused for the log and for parsing.
                    final String responseBody = response.body().string();
                    Log.e("responseBody:", responseBody);
                    // Only exactly 200 counts as success, so 201 or 204 go to onError. The error
                    // message joins the code and the reason with no separator, for example
                    // "500Internal Server Error".
                    if (response.code() == 200) {
                        // mType is compared by identity. A String callback gets the raw body and
                        // Gson is skipped.
                        if (resultCallBack.mType == String.class) {
                            sendSuccessResultCallBack(responseBody, resultCallBack);
                        } else {
                            // A CommonResultBean type here leads to the status checks in
                            // sendSuccessResultCallBack.
                            object = mGson.fromJson(responseBody, resultCallBack.mType);
                            sendSuccessResultCallBack(object, resultCallBack);
                        }
                    } else {
                        Exception exception = new Exception(response.code() + response.message());
                        sendFailResultCallBack(request, exception, resultCallBack);
                    }
                } catch (JsonParseException e) {
                    Log.e("e:", e.toString());
                    sendFailResultCallBack(request, e, resultCallBack);
                }
            }
        });
    }

    private void sendSuccessResultCallBack(final Object object, final ResultCallBack resultCallBack) {
        // The status handling runs on the main thread, and the Toast below needs that.
        mDelivery.post(new Runnable() {
            @Override
            public void run() {
                // 纯字符串结果没有状态码可检查
                if (!(object instanceof CommonResultBean)) {
                    resultCallBack.onResponse(object);
                    resultCallBack.onAfter();
                    return;
                }
                CommonResultBean bean = (CommonResultBean) object;
                // bisStatus is dereferenced here, so every CommonResultBean reply must carry it.
                if (bean.getBisStatus().equals("3002")) {
                    // For "3002" the stored token is cleared and checkLogin runs before the caller
                    // is told. onError then gets a null request and an Exception with no message.
                    UserManager.getInstance().saveToken(null, "");
                    UserManager.getInstance().checkLogin(null);
                    resultCallBack.onError(null, new Exception());
                } else if (bean.getBisStatus().equals("1001")) {
                    // For "1001" the server's bisMsg is shown as a long toast, and the caller gets
                    // onError, not onResponse.
                    Toast.makeText(AppHolder.getInstance().getContext(), bean.getBisMsg(), Toast.LENGTH_LONG).show();
                    resultCallBack.onError(null, new Exception());
                } else {
                    // Every other status, including values not listed here, is delivered as
                    // success.
                    resultCallBack.onResponse(object);
                }
                // onAfter runs exactly once, after whichever branch ran.
                resultCallBack.onAfter();
            }
        });
    }

    private void sendFailResultCallBack(final Request request, final Exception e,
                                        final ResultCallBack resultCallBack) {
        // Failures are also posted to the main thread, so onError and onAfter never run on an
        // OkHttp thread.
        mDelivery.post(new Runnable() {
            @Override
            public void run() {
                resultCallBack.onError(request, e);
                resultCallBack.onAfter();
            }
        });
    }

    /*
     * 功能描述：解析系统图片的uri（返回图片真实路径）
     */
    public File uriToFile(Uri uri, Context context) {
        // Returns null for schemes other than "file" and "content", and for content Uris whose
        // query yields no path.
        File file = null;
        if ("file".equals(uri.getScheme())) {
            String filePath = uri.getEncodedPath();
            if (filePath != null) {
                // Decoding turns escapes back into raw characters, for example
                // "/sdcard/My%20Pic.jpg" becomes "/sdcard/My Pic.jpg", which is the form compared
                // against the DATA column.
                filePath = Uri.decode(filePath);
                ContentResolver cr = context.getContentResolver();
                StringBuffer buff = new StringBuffer();
                // Builds the selection "(DATA=?)" and passes the path as a bound argument, so the
                // path is never written into the SQL text.
                buff.append("(")
                        .append(MediaStore.Images.ImageColumns.DATA)
                        .append("=")
                        .append("?")
                        .append(")");
                Cursor cur = cr.query(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        new String[]
                                {MediaStore.Images.ImageColumns._ID,//这里的_ID要注意
                                        MediaStore.Images.ImageColumns.DATA},
                        buff.toString(),
                        new String[]{filePath},
                        null);
                int index = 0;
                int media_id = 0;
                // If several rows match, the last one wins. If none match, filePath keeps the
                // decoded path and media_id stays 0.
                for (cur.moveToFirst(); !cur.isAfterLast(); cur.moveToNext()) {
                    index = cur.getColumnIndex(MediaStore.Images.ImageColumns._ID);
                    media_id = cur.getInt(index);
                    index = cur.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                    filePath = cur.getString(index);
                }
                cur.close();
                // media_id only feeds a printed content Uri, and the File below comes from
                // filePath either way.
                if (media_id != 0) {
                    Uri uriTemp = Uri.parse("content://media/external/images/media/" + media_id);
                    System.out.println("temp uri is :" + uriTemp);
                }
            }
            // filePath is null here only when getEncodedPath returned null.
            if (filePath != null) {
                file = new File(filePath);
            }
        } else if ("content".equals(uri.getScheme())) {

            // For a content Uri, the provider is asked for the DATA column of that single item.
            String[] filePathColumn = {MediaStore.Images.Media.DATA};
            Cursor cursor = context.getContentResolver().query(uri, filePathColumn, null, null, null);
            String picturePath = null;
            // An empty cursor leaves picturePath null, so the method returns null.
            if (cursor.moveToFirst()) {
                int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                picturePath = cursor.getString(columnIndex);
            }
            cursor.close();
            if (picturePath != null) {
                file = new File(picturePath);
            }
        }
        return file;
    }
}
