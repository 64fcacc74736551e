/*
 * Profile screen for the user's display name and avatar, used in two modes chosen by the "from"
 * extra. "login" shows a next-step button, and any other value shows cancel and submit with the
 * saved name and avatar filled in. An avatar goes from the picker (request 1) to the system
 * cropper (request 2), is saved as a PNG file, previewed, and uploaded through OssService. The
 * upload sets headUrl and clears the uploading flag. Submit sends the name and headUrl through
 * HttpRequester. On success it stores the returned values in SharedPreferencesUtils and closes the
 * screen.
 */
package com.gartevik.sharecat.user;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gyf.immersionbar.ImmersionBar;
import com.gartevik.sharecat.R;
import com.gartevik.sharecat.base.BaseActivity;
import com.gartevik.sharecat.base.MyApplication;
import com.gartevik.sharecat.db.SharedPreferencesUtils;
import com.gartevik.sharecat.fragment.SharedFragment;
import com.gartevik.sharecat.http.HttpRequester;
import com.gartevik.sharecat.http.oss.OSSRequestCallback;
import com.gartevik.sharecat.http.oss.OssService;
import com.gartevik.sharecat.http.request.UserUpdateRequest;
import com.gartevik.sharecat.http.response.UserUpdateResponse;
import com.gartevik.sharecat.utils.UriTofilePathUtils;
import com.gartevik.sharecat.utils.Utils;
import com.gartevik.sharecat.utils.glide.GlideUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UserDataActvity extends BaseActivity implements View.OnClickListener {
    private ImageView head_image;
    private EditText username_edit;
    private OssService ossService;
    private String headUrl = "";
    /** True from the start of an avatar upload until its callback. */
    private volatile boolean uploading;
    private RelativeLayout image_progressbarLayout;
    /**
     * The caller's mode. It is read in initView and again after a successful submit, to decide
     * whether to open the next screen.
     */
    private String from;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_data);
        initView();
        // OssService is set up here after initView. It is first used when a cropped avatar is
        // uploaded.
        ossService = OssService.getInstance();
        ossService.init(this);
        initImmersionBar();
    }

    private void initImmersionBar() {
        ImmersionBar.with(this)
                .keyboardEnable(true)
                .fitsSystemWindows(false)
                .autoDarkModeEnable(true)
                .statusBarDarkFont(true)
                .statusBarColor(R.color.colorLoginTitle)
                .navigationBarColor(R.color.colorLoginTitle)
                .autoStatusBarDarkModeEnable(true, 0.2f)
                .init();
    }

    @Override
    protected void initView() {
        from = getIntent().getStringExtra("from");
        head_image = findViewById(R.id.head_image);
        ImageView next_step = findViewById(R.id.next_step);
        image_progressbarLayout = findViewById(R.id.image_progressbarLayout);
        username_edit = findViewById(R.id.username_edit);
        TextView cancel_btn = findViewById(R.id.cancel_btn);
        TextView title = findViewById(R.id.title_text);
        TextView sumbit_btn = findViewById(R.id.sumbit_btn);
        head_image.setOnClickListener(this);
        next_step.setOnClickListener(this);
        cancel_btn.setOnClickListener(this);
        sumbit_btn.setOnClickListener(this);
        // The caller must set from. A missing extra leaves it null, and equals then throws
        // NullPointerException.
        if (from.equals("login")) {
            next_step.setVisibility(View.VISIBLE);
            title.setText("填写资料");
            GlideUtils.showImageViewToCircleWhite(MyApplication.getContext(), R.mipmap.default_avatar, head_image);
        } else {
            cancel_btn.setVisibility(View.VISIBLE);
            sumbit_btn.setVisibility(View.VISIBLE);
            title.setText("个人信息");
            username_edit.setText(SharedPreferencesUtils.getUserName());
            GlideUtils.showImageViewToCircleWhite(MyApplication.getContext(), SharedPreferencesUtils.getUserHeader(),
                    head_image);
        }
        //弹出软键盘
        username_edit.setFocusable(true);
        username_edit.setFocusableInTouchMode(true);
        username_edit.requestFocus();
        // The keyboard is opened 500 ms after the field takes focus rather than right away.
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

    private void selectPhoto() {
        Intent intent = new Intent();
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        // Below API 19 the picker uses ACTION_GET_CONTENT, and from 19 on the document picker.
        // Request code 1 brings the picked Uri back to onActivityResult, which passes it to the
        // cropper.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            intent.setAction(Intent.ACTION_GET_CONTENT);
        } else {
            intent.setAction(Intent.ACTION_OPEN_DOCUMENT);
        }
        startActivityForResult(intent, 1);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.head_image:
                selectPhoto();
                break;
            case R.id.next_step://下一步 个人资料提交
            case R.id.sumbit_btn://个人资料 设置-提交
                // Both submit buttons share this path. An empty or whitespace-only name is refused
                // before anything is sent.
                if ("".equals(username_edit.getText().toString().trim())) {
                    Utils.ToastUtils(this, "用户名不得为空");
                    return;
                }
                // A submit during an upload is refused, so headUrl is not read before the upload
                // callback has had a chance to set it.
                if (uploading) {
                    Utils.ToastUtils(this, "头像上传中，请稍候");
                    return;
                }

                UserUpdateRequest updateRequest = new UserUpdateRequest();
                // headUrl is filled by the upload callback in uploadImage, so its value depends on
                // whether that upload succeeded.
                updateRequest.avatarUrl = headUrl;
                updateRequest.displayName = username_edit.getText().toString().trim();
                Call<UserUpdateResponse> requester = HttpRequester.getInstance().get().userUpdate(updateRequest);

                // Each callback wraps its UI work in runOnUiThread, which runs it at once when
                // already on the UI thread.
                requester.enqueue(new Callback<UserUpdateResponse>() {
                    @Override public void onResponse(Call<UserUpdateResponse> call,
                            final Response<UserUpdateResponse> response) {
                        // On success the returned name and avatar are saved, and initView reads
                        // them the next time this screen opens in edit mode. A successful response
                        // with no body skips the save but still closes the screen.
                        if (response.isSuccessful()) {
                            runOnUiThread(new Runnable() {
                                @Override public void run() {
                                    if (response != null&&response.body()!=null){
                                        SharedPreferencesUtils.setUserName(response.body().getUser().getDisplayName());
                                        SharedPreferencesUtils.setUserHeader(response.body().getUser().getAvatarUrl());
                                    }

                                    Utils.hideKeyboard(UserDataActvity.this, username_edit);
                                    // Only the login path opens another screen before finishing;
                                    // edit mode just closes.
                                    if (from.equals("login")){
                                        Intent intent = new Intent(UserDataActvity.this, SharedFragment.class);
                                        startActivity(intent);
                                    }
                                    finish();
                                }
                            });
                        } else {
                            runOnUiThread(new Runnable() {
                                @Override public void run() {

                                    Toast.makeText(UserDataActvity.this, "提交失败。请麻烦重试", Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    }

                    @Override public void onFailure(Call<UserUpdateResponse> call, Throwable t) {
                        runOnUiThread(new Runnable() {
                            @Override public void run() {
                                Toast.makeText(UserDataActvity.this, "提交失败。请麻烦重试", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                });

                break;
            case R.id.cancel_btn://取消
                Utils.hideKeyboard(this, username_edit);
                finish();
                break;
            default:
                break;
        }
    }

    // 裁剪头像的方法
    public void startPhotoZoom(Uri uri) {
        // The crop result comes back under request code 2. Because return-data is true, the bitmap
        // comes back in the "data" extra, which onActivityResult reads.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        // crop为true是设置在开启的intent中设置显示的view可以剪裁
        intent.putExtra("crop", "true");
        // These flags let the cropper read and write the picked Uri.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        // aspectX,aspectY 是宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // outputX outputY 是裁剪图片宽高
        intent.putExtra("outputX", 300);
        intent.putExtra("outputY", 300);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, 2);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Cancelled or failed results are ignored. super is still called for every result.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1:// 选择图片后返回
                    if (data != null) {
                        Uri uri = data.getData();
                        startPhotoZoom(uri);
                    }
                    break;
                case 2:
                    if (data != null) {// 剪切头像结果
                        Bundle extras = data.getExtras();
                        Bitmap bitmap = null;
                        if (extras != null) {

                            bitmap = extras.getParcelable("data");
                        }
                        // Without a "data" bitmap there is nothing to save or upload.
                        if (bitmap == null) {
                            break;
                        }
                        // The bitmap is written to a file first, because uploadImage reads both
                        // the preview and the upload from that file. A failed write gives no Uri,
                        // and nothing is uploaded.
                        Uri uri = saveBitmap(bitmap, "temp");
                        if (uri != null) {
                            showImageProgressBar(true);
                            uploadImage(uri);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private Uri saveBitmap(Bitmap bitmap, String dirName) {
        String dirPath;
        File dir;

        // The file is <external storage>/temp/avator.png and is replaced on each save. If the
        // directory cannot be made, opening the file throws and null is returned.
        dirPath = Environment.getExternalStorageDirectory() + "/" + dirName;
        dir = new File(dirPath);

        if (!dir.exists()) {
            dir.mkdir();
        }
        File imageFile = new File(dir.getAbsolutePath() + "/avator.png");//图片命名为avator
        FileOutputStream fOut = null;
        Uri imageUri = null;
        try {
            fOut = new FileOutputStream(imageFile);
            // PNG is lossless and ignores the quality value; 100 is passed anyway.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
            fOut.flush();
            fOut.close();
            // The Uri is made only after the file is written and closed. Any IOException leaves it
            // null.
            imageUri = Uri.fromFile(imageFile);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return imageUri;
    }

    private void uploadImage(Uri uri) {
        // The upload's file path is resolved from the Uri on the calling thread, before the
        // preview thread starts.
        String path = UriTofilePathUtils.getFilePathByUri(this, uri);
        // The preview is built on a background thread while the upload starts right away below,
        // and the two run independently. The progress bar is hidden when the preview is ready, not
        // when the upload ends.
        new Thread(new Runnable() {
            @Override
            public void run() {
                ContentResolver resolver = getContentResolver();
                Bitmap bitmap = null;
                try (InputStream in = resolver.openInputStream(uri)) {
                    bitmap = BitmapFactory.decodeStream(in);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // The decoded image is re-encoded as PNG bytes so the preview can be loaded from
                // memory. An image that cannot be read leaves no bitmap, and the preview gets no
                // bytes.
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                if (bitmap != null) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
                }
                final byte[] bytes = bos.toByteArray();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showImageProgressBar(false);
                        GlideUtils.showImageViewToCircleWhite(MyApplication.getContext(), bytes, head_image);
                    }
                });

            }
        }).start();
        long time = System.currentTimeMillis();
        // The flag is set before uploadFile is called. A callback that completes quickly then
        // clears it afterwards, instead of having its clear overwritten with true.
        uploading = true;
        // The object name is "header" followed by the current milliseconds, so each upload gets
        // its own name unless two start in the same millisecond.
        ossService.uploadFile(path, "header" + time, OssService.FileType.FEEDBACKIMAGE,
                new OSSRequestCallback() {
                    @Override
                    public void onSuccess(String key) {
                        if (key != null) {
                            Log.d("ossServiceUploadFile", "key:" + key);
                            // headUrl only changes when the upload succeeds. A submit is refused
                            // until the upload ends; after a failed one it sends the previous
                            // value, which is "" at first.
                            headUrl = ossService.getOSSUrl(key);
                        }
                        uploading = false;
                    }

                    @Override
                    public void onFailure(Exception e) {
                        if (e != null) {
                            Log.d("ossServiceUploadFile", "失败了:" + e.getMessage());
                        }
                        // The flag is cleared on failure too, so submit is allowed again.
                        uploading = false;
                    }
                });
    }

    private void showImageProgressBar(boolean show) {
        // The progress bar is shown after a cropped image is saved and hidden by the preview
        // thread.
        if (show) {
            image_progressbarLayout.setVisibility(View.VISIBLE);
        } else {
            image_progressbarLayout.setVisibility(View.GONE);
        }
    }
}
