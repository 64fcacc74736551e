/*
 * Uploads files to object storage and downloads files from it through the OSS SDK, as a lazily
 * created singleton. The SDK client gets its credentials through a credentials provider pointed at
 * the backend's get_oss_auth endpoint. When a transfer fails with a 403, fetchAuth calls that
 * endpoint through Api, stores the returned credentials in SharedPreferences and rebuilds the
 * client. Uploads report the object key and downloads report the path of the saved local file,
 * both through OSSRequestCallback. A download is held in memory, written under the app's external
 * files folder, and refused if the file would land outside that folder.
 */
package com.gartevik.sharecat.http.oss;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSAuthCredentialsProvider;
import com.alibaba.sdk.android.oss.model.GetObjectRequest;
import com.alibaba.sdk.android.oss.model.GetObjectResult;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.gartevik.sharecat.base.MyApplication;
import com.gartevik.sharecat.http.Api;
import com.gartevik.sharecat.http.HttpRequester;
import com.gartevik.sharecat.http.response.OSSAuth;
import com.gartevik.sharecat.utils.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 服务类
 */

public class OssService {
    private OSSClient mOSSClient;

    /**
     * VIDEO and IMAGE uploads and every download use this bucket; only FEEDBACKIMAGE uploads go to
     * PUBLIC_BUCKET_NAME.
     */
    private static final String BUCKET_NAME = "yo-media";
    private static final String PUBLIC_BUCKET_NAME = "demo-public-media";

    /**
     * getOSSUrl appends the key right after the trailing slash. For example, "a1.png" becomes this
     * prefix followed by "a1.png".
     */
    private static final String OSS_URL = "https://demo-public-media.example/";

    /**
     * Taken from the HttpRequester singleton when this object is built, so credential fetches
     * carry the same token headers and 403 handling as the other API calls.
     */
    private Api mApi = HttpRequester.getInstance().get();
    private static OssService INSTANCE;

    /**
     * Name of the private SharedPreferences file into which setAuth writes the three credential
     * keys below.
     */
    private final static String PREF_KEY = "YO_OSS_AUTH_PREF";
    private final static String ACCESS_ID = "ACCESS_ID";
    private final static String ACCESS_SECRET = "ACCESS_SECRET";
    private final static String SECURITY_TOKEN = "SECURITY_TOKEN";

    private SharedPreferences mSharedPreferences;
    /**
     * The app's external files folder; Context.getExternalFilesDir returns null when shared
     * storage is unavailable, and isInsideFolder then compares against the working directory
     * instead.
     */
    private File mBaseDownloadFolder;

    public static OssService getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new OssService();
        }
        return INSTANCE;
    }

    public enum FileType {
        VIDEO,IMAGE,FEEDBACKIMAGE
    }

    private OssService() {
        mBaseDownloadFolder = MyApplication.getContext().getExternalFilesDir(null);
        mSharedPreferences = MyApplication.getContext().getSharedPreferences(PREF_KEY, Context.MODE_PRIVATE);
    }

    /**
     * Does not encode or check the key; it is appended as given to the result of Config.server.
     */
    public String getOSSUrl(String url) {
        return Config.server(OSS_URL) + url;
    }


    /**
     * Builds the client on first use if init or setAuth has not already done so.
     */
    private OSSClient getClient() {
        if (mOSSClient == null) {
            generateNewClient();
        }
        return mOSSClient;
    }


    /**
     * Replaces any existing client. The provider is given the backend's get_oss_auth URL and asks
     * it for credentials itself, so nothing here reads the values that setAuth stores in
     * SharedPreferences.
     */
    private void generateNewClient() {
        OSSAuthCredentialsProvider ossAuth = new OSSAuthCredentialsProvider(Config.server("https://api.demo-service.example/")
                + "get_oss_auth");
        // 您的Bucket所在地域对应的Endpoint。以深圳为例，Endpoint可以是http://oss-cn-shenzhen.aliyuncs.com。
        String endpoint = Config.server("https://oss-cn-beijing.aliyuncs.com");
        mOSSClient = new OSSClient(MyApplication.getContext(), endpoint, ossAuth);
    }

    /**
     * The context argument is ignored; the client is always built from MyApplication's context.
     */
    public void init(Context context) {
        generateNewClient();
    }

    /**
     * A null auth, or any empty credential field, leaves both the stored values and the current
     * client unchanged. Otherwise the three fields are saved asynchronously through apply() and a
     * new client is built.
     */
    public void setAuth(OSSAuth auth) {
        if (auth == null) {
            return;
        }
        // set credentials to shared preference
        String accessId = auth.getAccessKeyId();
        String secret = auth.getAccessKeySecret();
        String securitytoken = auth.getSecurityToken();
        if (accessId.isEmpty() || secret.isEmpty() || securitytoken.isEmpty()) {
            return;
        }
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString(ACCESS_ID, accessId);
        editor.putString(ACCESS_SECRET, secret);
        editor.putString(SECURITY_TOKEN, securitytoken);
        editor.apply();

        generateNewClient();
    }

    /**
     * The object key comes from the name plus an extension chosen by the type: "clip" as VIDEO
     * becomes "clip.mp4", and "shot" as IMAGE or FEEDBACKIMAGE becomes "shot.png". The path names
     * the local file that is sent.
     */
    public void uploadFile(String path, String name, FileType type, final OSSRequestCallback ossRequestCallback) {
        String objectName;
        if (type == FileType.VIDEO) {
            objectName = name+".mp4";
        } else {
            objectName = name+".png";
        }
        final String key = objectName;
        // 构造上传请求
        PutObjectRequest put = (type == FileType.FEEDBACKIMAGE) ? new PutObjectRequest(PUBLIC_BUCKET_NAME, key, path) :
                new PutObjectRequest(BUCKET_NAME, key, path);
        if (getClient() == null) {
            // OSS class is not initialized
            ossRequestCallback.onFailure(new ClientException("Missing OSSClient"));
        }
        // 异步上传
        Log.d("PutObject", "start");
        // Returns at once; the SDK calls one of the two methods below on its own thread rather
        // than the caller's, so UI work in the callback has to switch threads.
        getClient().asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                // 上传成功
                Log.d("PutObject", "end");
                // Reports the object key, not a full URL. Pass it to getOSSUrl for a public
                // address.
                ossRequestCallback.onSuccess(key);
            }

            @Override
            public void onFailure(final PutObjectRequest request, ClientException clientExcepion,
                                  ServiceException serviceException) {

                // 请求异常，本地异常如网络异常等优先
                Exception e = clientExcepion;

                // A client exception wins when both exceptions are present, and the service
                // exception is reported only when there is no client exception. A 403 starts a
                // credential refresh, but this upload is not retried, so the caller still gets the
                // failure and must upload again.
                if (serviceException != null) {
                    // 服务异常
                    // 403 invalid auth
                    if (clientExcepion == null) {
                        e = serviceException;
                    }
                    if (serviceException.getStatusCode() == 403) {
                        // re-fetch the oss-auth
                        fetchAuth();
                    }
                }
                ossRequestCallback.onFailure(e);
            }
        });
    }

    /**
     * Reads only from BUCKET_NAME, so objects uploaded as FEEDBACKIMAGE cannot be fetched here.
     * Error handling matches uploadFile, except that the 403 refresh starts before the exception
     * is chosen.
     */
    public void downloadFile(final String mediaKey, final OSSRequestCallback ossRequestCallback) {
        GetObjectRequest get = new GetObjectRequest(BUCKET_NAME, mediaKey);
        mOSSClient.asyncGetObject(get, new OSSCompletedCallback<GetObjectRequest, GetObjectResult>() {
            @Override
            public void onFailure(GetObjectRequest request, ClientException clientException, ServiceException serviceException) {
                // 本地异常如网络异常等优先
                Exception e = clientException;
                if (serviceException != null) {
                    // 服务异常
                    if (serviceException.getStatusCode() == 403) {
                        // re-fetch the oss-auth
                        fetchAuth();
                    }
                    if (clientException == null) {
                        e = serviceException;
                    }
                }

                ossRequestCallback.onFailure(e);
            }

            @Override
            public void onSuccess(GetObjectRequest request, GetObjectResult result) {
                Log.d("downloadFile", "download end");
                try {
                    // Request success
                    if (result == null || result.getContentLength()==0) {
                        // Check if returned result is null or has no content
                        ossRequestCallback.onFailure(new Exception("Download returns no content with media key: " + mediaKey));
                        return;
                    }

                    // The whole object is buffered in memory at its content length. The loop
                    // repeats because a single read may return fewer bytes than asked; a stream
                    // that ends before that length is a failure.
                    long contentLength = result.getContentLength();
                    byte[] buffer = new byte[(int) contentLength];
                    int len = 0;
                    int currentPostiion = 0;
                    try (InputStream in = result.getObjectContent()) {
                        // Reads until exactly contentLength bytes are in: for 1000 bytes that
                        // arrive as reads of 600 and 400, the loop runs twice and currentPostiion
                        // ends at 1000.
                        while (currentPostiion < contentLength) {
                            len = in.read(buffer, currentPostiion, (int) (contentLength - currentPostiion));
                            if (len == -1) {
                                throw new IOException("Download ended early with media key: " + mediaKey);
                            }
                            currentPostiion += len;
                        }
                    }
                    // A millisecond timestamp prefix keeps repeated downloads of the same key
                    // apart: key "a1.png" at 1234 ms gives "1234~a1.png".
                    String fileName = System.currentTimeMillis()+ "~" + mediaKey;
                    // save file
                    File file = new File(mBaseDownloadFolder, fileName);
                    // A key holding path parts such as "../" could resolve outside the download
                    // folder; such a file is refused before anything is written.
                    if (!isInsideFolder(mBaseDownloadFolder, file)) {
                        ossRequestCallback.onFailure(new Exception("Invalid media key: " + mediaKey));
                        return;
                    }
                    // Written only after the whole object is in memory, so a stream that ends
                    // early leaves no partial file on disk.
                    try (FileOutputStream fout = new FileOutputStream(file.getAbsolutePath())) {
                        fout.write(buffer);
                    }
                    Log.d("downloadFile", "save end");
                    // Reports the absolute local path, whereas uploadFile reports the object key.
                    ossRequestCallback.onSuccess(file.getAbsolutePath());
                } catch (Exception e) {
                    // IOException
                    ossRequestCallback.onFailure(e);
                }
            }
        });
    }

    /**
     * Compares canonical paths, so ".." and symbolic links are resolved first. The separator is
     * appended so that a folder "/x/files" does not match a sibling such as "/x/files2/a".
     */
    private static boolean isInsideFolder(File folder, File file) throws IOException {
        String folderPath = (folder == null ? new File("") : folder).getCanonicalPath();
        if (!folderPath.endsWith(File.separator)) {
            folderPath = folderPath + File.separator;
        }
        return file.getCanonicalPath().startsWith(folderPath);
    }

    /**
     * Starts the request and returns at once. A successful, non-empty response goes through
     * setAuth, which rebuilds the client for later transfers; a failure is only logged and leaves
     * the client as it is.
     */
    private void fetchAuth() {
        mApi.getOssAuth().enqueue(new Callback<OSSAuth>() {
            @Override
            public void onResponse(Call<OSSAuth> call, Response<OSSAuth> response) {
                if (response.isSuccessful() && response.body() != null) {
                    OssService.this.setAuth(response.body());
                }
            }

            @Override
            public void onFailure(Call<OSSAuth> call, Throwable t) {
                if (t != null) {
                    Log.d("test", String.valueOf(t.getMessage()));
                }
            }
        });
    }
}
