/*
 * Lets the user set a display name and avatar, either right after login (extra "from" equal to
 * "login") or as a profile edit. Tapping the avatar checks storage permissions and opens a picker,
 * then a square crop that writes to a fixed cache file. The cropped bitmap is saved again, shown
 * as a preview from a worker thread and uploaded to OSS at the same time. The upload callback sets
 * headUrl and clears the uploading flag. Submit sends that URL with the trimmed name and, on
 * success, stores the user data the server returns.
 */
package com.gartevik.sharecat.user.view;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.gartevik.sharecat.R;
import com.gartevik.sharecat.base.BaseWhiteTitleActivity;
import com.gartevik.sharecat.base.MainActivity;
import com.gartevik.sharecat.base.MyApplication;
import com.gartevik.sharecat.db.SharedPreferencesUtils;
import com.gartevik.sharecat.http.HttpRequester;
import com.gartevik.sharecat.http.oss.OSSRequestCallback;
import com.gartevik.sharecat.http.oss.OssService;
import com.gartevik.sharecat.http.request.UserUpdateRequest;
import com.gartevik.sharecat.http.response.UserUpdateResponse;
import com.gartevik.sharecat.utils.EventMessage;
import com.gartevik.sharecat.utils.UriTofilePathUtils;
import com.gartevik.sharecat.utils.Utils;
import com.gartevik.sharecat.utils.glide.GlideUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 用户登录时填写信息
 */

public class UserDataActvity extends BaseWhiteTitleActivity implements View.OnClickListener {
    private ImageView head_image;
    private EditText username_edit;
    /**
     * Holds the "from" extra. A null value is turned into an empty string, so any start without
     * the extra behaves as a profile edit.
     */
    private String from;
    /**
     * Set only by a successful OSS upload callback. A submit is refused while an upload is under
     * way; after a failed upload it sends an empty string, or the URL from an earlier upload.
     */
    private String headUrl = "";
    /** True from the start of an avatar upload until its callback. */
    private volatile boolean uploading;

    /**
     * Request codes that onActivityResult uses to tell the picker result (1) from the crop result
     * (2).
     */
    private final static int SELECT_IMG_CODE = 1;
    //裁剪图片
    private final static int TAILORING_IMG_CODE = 2;
    /**
     * Set by startPhotoZoom before the crop starts and read back when the crop returns. The crop
     * app is told to write into this file.
     */
    private File mHeadCacheFile;
    private String mHeadCachePath;
    private RelativeLayout image_progressbarLayout;
    private OssService ossService;
    //权限
    private final int mRequestCode = 10002;//权限请求码
    //权限数组
    private String[] permissions = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    //被拒绝的权限
    private List<String> mPermissionList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_data);
        // initView reads the intent and wires the clicks. The OSS service is needed only from the
        // first avatar upload on, which needs an activity result and so comes after this method
        // ends.
        initView();
        ossService = OssService.getInstance();
        ossService.init(UserDataActvity.this);
    }

    @Override
    protected void initView() {
        from = getIntent().getStringExtra("from");
        if (from == null) {
            from = "";
        }
        head_image = findViewById(R.id.head_image);
        TextView next_step = findViewById(R.id.next_step);
        image_progressbarLayout = findViewById(R.id.image_progressbarLayout);
        username_edit = findViewById(R.id.username_edit);
        TextView cancel_btn = findViewById(R.id.cancel_btn);
        TextView title_text = findViewById(R.id.title_text);
        TextView sumbit_btn = findViewById(R.id.sumbit_btn);

        head_image.setOnClickListener(this);
        next_step.setOnClickListener(this);
        cancel_btn.setOnClickListener(this);
        sumbit_btn.setOnClickListener(this);

        // Login mode shows only the next-step button and the default avatar. Edit mode shows
        // cancel and submit and preloads the saved name and avatar.
        if ("login".equals(from)) {
            next_step.setVisibility(View.VISIBLE);
            title_text.setText("填写资料");
            GlideUtils.showImageViewToCircleWhite(MyApplication.getContext(), R.mipmap.default_avatar, head_image);
        } else {
            cancel_btn.setVisibility(View.VISIBLE);
            sumbit_btn.setVisibility(View.VISIBLE);
            title_text.setText("个人信息");
            username_edit.setText(SharedPreferencesUtils.getUserName());
            GlideUtils.showImageViewToCircleWhite(MyApplication.getContext(), SharedPreferencesUtils.getUserHeader(), head_image);
        }
        username_edit.setFocusable(true);
        username_edit.setFocusableInTouchMode(true);
        username_edit.requestFocus();
        // Pops up the keyboard 500 ms after set-up, with the name field already focused.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Utils.popupKeyboard(UserDataActvity.this);
            }
        }, 500);
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.head_image://上传头像
                // Below API 23 storage permissions are granted at install, so the picker opens
                // at once.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    initPermission();
                } else {
                    selectPhoto();
                }
                break;
            case R.id.cancel_btn://取消提交信息并返回
                Utils.hideKeyboard(this, username_edit);
                finish();
                break;
            // Both buttons share this path. The only difference shows after success, where login
            // mode also opens MainActivity.
            case R.id.next_step://首次登录进主页面
            case R.id.sumbit_btn://提交信息
                // The name is trimmed, so a name of only spaces is refused just like an empty one.
                if ("".equals(username_edit.getText().toString().trim())) {
                    Utils.ToastUtils(UserDataActvity.this, "用户名不得为空");
                    return;
                }
                if (uploading) {
                    Utils.ToastUtils(UserDataActvity.this, "头像上传中，请稍候");
                    return;
                }

                UserUpdateRequest userUpdateRequest = new UserUpdateRequest();
                // Whatever headUrl holds at this moment is sent. The upload callback may have set
                // it after the preview appeared.
                userUpdateRequest.avatarUrl = headUrl;
                userUpdateRequest.displayName = username_edit.getText().toString().trim();
                HttpRequester.getInstance().get()
                        .userUpdate(userUpdateRequest)
                        .enqueue(new Callback<UserUpdateResponse>() {
                            @Override
                            public void onResponse(Call<UserUpdateResponse> call, final Response<UserUpdateResponse> response) {
                                // A non-2xx status goes to the generic failure toast. A 2xx
                                // response still needs a body with errorCode 0 to count as
                                // success.
                                if (response.isSuccessful()) {
                                    UserDataActvity.this.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (response == null || response.body() == null) {

                                                return;
                                            }
                                            if (response.body().getErrorCode() == 0) {

                                                // Stores the name and avatar the server returned,
                                                // not the typed values, so local data follows the
                                                // server.
                                                SharedPreferencesUtils.setUserName(response.body().getUser().getDisplayName());
                                                SharedPreferencesUtils.setUserHeader(response.body().getUser().getAvatarUrl());

                                                Utils.hideKeyboard(UserDataActvity.this, username_edit);
                                                // Finishing after MainActivity starts takes this
                                                // form off the back stack. In edit mode it simply
                                                // returns to the previous screen.
                                                if ("login".equals(from)) {
                                                    Intent intent = new Intent(UserDataActvity.this, MainActivity.class);
                                                    startActivity(intent);
                                                }

                                                finish();
                                            } else {
                                                Toast.makeText(UserDataActvity.this, response.body().getMessage(), Toast.LENGTH_SHORT).show();
                                            }

                                        }
                                    });

                                } else {
                                    UserDataActvity.this.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(UserDataActvity.this, "提交失败。请麻烦重试", Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                }
                            }

                            @Override
                            public void onFailure(Call<UserUpdateResponse> call, Throwable t) {
                                UserDataActvity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(UserDataActvity.this, "提交失败。请麻烦重试", Toast.LENGTH_SHORT).show();
                                    }
                                });

                            }
                        });

                break;
        }
    }

    /**
     * 初始化权限并申请权限
     */
    private void initPermission() {
        // mPermissionList is rebuilt on each check, and only whether it is empty is used.
        mPermissionList.clear();//清空被拒绝的权限
//逐个判断权限是否已经打开
        for (int i = 0; i < permissions.length; i++) {
            if (ContextCompat.checkSelfPermission(this, permissions[i]) != PackageManager.PERMISSION_GRANTED) {//被拒绝的权限就加进来
                mPermissionList.add(permissions[i]);
            }
        }
//申请权限
        if (mPermissionList.size() > 0) {//说明有被拒绝的权限，那就申请
            // Asks for the whole array even when only one entry is missing. For example, READ
            // granted and WRITE missing still requests both. The answer arrives in
            // onRequestPermissionsResult.
            ActivityCompat.requestPermissions(this, permissions, mRequestCode);
        } else {//被拒绝的权限为空，说明都打开了，那就打开相册
            selectPhoto();
        }
    }

    /**
     * 请求权限结果
     *
     * @param requestCode  请求码
     * @param permissions  申请的权限
     * @param grantResults 授权结果
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results for other request codes get only the superclass handling.
        if (mRequestCode == requestCode) {
            boolean hasPermissionDenied = false;
            for (int i = 0; i < grantResults.length; i++) {
                // Any single denial blocks the picker. An empty grantResults (interrupted
                // request) has no denials, so the picker opens.
                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    hasPermissionDenied = true;
                }
            }
            //如果有权限没有被允许
            if (hasPermissionDenied) {
                Toast.makeText(UserDataActvity.this, "图片读写权限被拒绝，无法操作", Toast.LENGTH_SHORT).show();
            } else {
                //都允许了
                selectPhoto();
            }
        }
    }

    /**
     * 打开相册，选择图片
     */
    private void selectPhoto() {
        Intent intent = new Intent();
        // CATEGORY_OPENABLE limits the choices to items that can be opened as a stream. From
        // KitKat on, the document picker replaces GET_CONTENT.
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            intent.setAction(Intent.ACTION_GET_CONTENT);
        } else {
            intent.setAction(Intent.ACTION_OPEN_DOCUMENT);
        }
        startActivityForResult(intent, SELECT_IMG_CODE);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Handling depends on the request code and on data; a null data intent ends it for either
        // code.
        switch (requestCode) {
            case SELECT_IMG_CODE://图库返回
                if (data == null) {
                    break;
                }
                Uri uri = data.getData();
                // The picked URI goes straight to the crop step, whose result returns under
                // TAILORING_IMG_CODE.
                startPhotoZoom(uri);
                break;
            case TAILORING_IMG_CODE:
                if (data == null) {
                    break;
                }
                // If the cache file is unset, or the crop left nothing decodable, an EventMessage
                // with code 1004 and empty text is posted and the screen closes.
                if ((mHeadCacheFile == null) || (mHeadCacheFile.getPath() == null)) {
                    EventMessage eventMessage = new EventMessage(1004, "");
                    EventBus.getDefault().post(eventMessage);
                    finish();
                    break;
                }
                Bitmap bitmap = BitmapFactory.decodeFile(mHeadCacheFile.getPath());
                if (bitmap == null) {
                    EventMessage eventMessage = new EventMessage(1004, "");
                    EventBus.getDefault().post(eventMessage);
                    finish();
                    break;
                }
                // The bar is hidden again once the preview bytes are ready, not when the OSS
                // upload ends; the uploading flag covers the upload.
                showImageProgressBar(true);
                // The decoded bitmap is saved again through Utils.saveBitmap under the name
                // "temp". The returned URI feeds both the preview and the upload.
                uploadImage(Utils.saveBitmap(bitmap, "temp"));
                break;
            default:
                break;
        }

        // The superclass runs for every request code, after this class's own handling.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 手动裁剪图片
     */
    public void startPhotoZoom(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        // aspectX aspectY 是宽高的比例，这里设置的是正方形（长宽比为1:1）
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // The crop output is 300 by 300 pixels.
        intent.putExtra("outputX", 300);
        intent.putExtra("outputY", 300);
        intent.putExtra("return-data", true);
        // Builds the cache directory under the external storage root and creates it, with any
        // missing parents, if absent.
        mHeadCachePath = Environment.getExternalStorageDirectory().getPath() + File.separator + "qiqueqiao"
                + File.separator + "headCache";
        File parent = new File(mHeadCachePath);
        if (!parent.exists()) {
            parent.mkdirs();
        }
        // The same head.png is reused, so each crop overwrites the last one. A failed
        // createNewFile is only printed, and the crop still starts.
        mHeadCacheFile = new File(parent, "head.png");
        if (!mHeadCacheFile.exists()) {
            try {
                mHeadCacheFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        mHeadCachePath = mHeadCacheFile.getAbsolutePath();
        intent.putExtra(MediaStore.EXTRA_OUTPUT,
                Uri.parse("file://" + mHeadCacheFile.getAbsolutePath()));
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        startActivityForResult(intent, TAILORING_IMG_CODE);
    }

    private void uploadImage(Uri uri) {
        // Resolved on the calling thread before the worker starts. The OSS upload below reads the
        // image from this path.
        String filePath = UriTofilePathUtils.getFilePathByUri(this, uri);
        // Decoding and compressing run off the main thread; only the progress bar and preview
        // updates are posted back with runOnUiThread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final ContentResolver resolver = getContentResolver();
                Bitmap bitmap = null;
                // try-with-resources closes the stream even when decoding throws.
                try (InputStream in = resolver.openInputStream(uri)) {
                    bitmap = BitmapFactory.decodeStream(in);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // PNG is lossless, so the quality value 100 has no effect. An image that cannot be
                // read leaves no bitmap, and the preview gets no bytes.
                if (bitmap != null) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
                }
                final byte[] bytes = baos.toByteArray();
                UserDataActvity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showImageProgressBar(false);
                        GlideUtils.showImageViewToCircleWhite(MyApplication.getContext(), bytes, head_image);
                    }
                });

            }
        }).start();
        long timeStamp = System.currentTimeMillis();
        // Set before uploadFile is called, so a submit from this point on is refused until a
        // callback clears it.
        uploading = true;
        // The object key is "header" followed by the current time in milliseconds, so each upload
        // gets a new key.
        ossService.uploadFile(filePath, "header" + timeStamp, OssService.FileType.FEEDBACKIMAGE, new OSSRequestCallback() {
            @Override
            public void onSuccess(String key) {
                // A null key leaves headUrl unchanged. Either way the flag is cleared, so submit
                // works again.
                if (key != null) {
                    Log.d("ossServiceUploadFile", "key:" + key);
                    headUrl = ossService.getOSSUrl(key);
                }
                uploading = false;
            }

            @Override
            public void onFailure(Exception e) {
                // A failure keeps the earlier headUrl and only logs the message.
                if (e != null) {
                    Log.d("ossServiceUploadFile", "失败了:" + e.getMessage());
                }
                uploading = false;
            }
        });
    }

    /**
     * GONE rather than INVISIBLE, so the layout takes no space while hidden.
     */
    private void showImageProgressBar(boolean isOpen) {
        if (isOpen) {
            image_progressbarLayout.setVisibility(View.VISIBLE);
        } else {
            image_progressbarLayout.setVisibility(View.GONE);
        }
    }
}
