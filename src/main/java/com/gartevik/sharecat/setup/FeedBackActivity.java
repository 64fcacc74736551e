/*
 * Collects a feedback text plus screenshots from four image slots and submits them. Tapping a slot
 * stores its number in chooseNum and opens a content picker. When a pick returns, onActivityResult
 * shows that slot's spinner, and uploadImage previews the image in the slot and uploads the file
 * through OssService. The upload's success callback hides the spinner and appends the resulting
 * URL to uploaList. uploadFeedBack then sends the trimmed text with the URLs uploaList holds at
 * that moment. The submit button's text color only mirrors whether the text box is empty.
 */
package com.gartevik.sharecat.setup;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.gartevik.sharecat.R;
import com.gartevik.sharecat.base.BaseActivity;
import com.gartevik.sharecat.http.HttpRequester;
import com.gartevik.sharecat.http.oss.OSSRequestCallback;
import com.gartevik.sharecat.http.oss.OssService;
import com.gartevik.sharecat.http.request.FeedBackRequest;
import com.gartevik.sharecat.http.response.ServerResponse;
import com.gartevik.sharecat.utils.UriTofilePathUtils;
import com.gartevik.sharecat.utils.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FeedBackActivity extends BaseActivity implements View.OnClickListener {

    private EditText feed_back_edit;
    /**
     * Preview views for slots 1 to 4; a picked image replaces whatever the slot showed before.
     */
    private ImageView add_img1, add_img2, add_img3, add_img4;
    private ProgressBar image_progressbar1, image_progressbar2, image_progressbar3, image_progressbar4;
    /**
     * Wrappers around each spinner. Hiding a slot sets only its wrapper to GONE, which also hides
     * the spinner inside it.
     */
    private RelativeLayout image_progressbarLayout1, image_progressbarLayout2, image_progressbarLayout3,
            image_progressbarLayout4;
    private TextView submit_btn;
    /**
     * Slot (1–4) that the next picked image belongs to. selectPhoto sets it before the picker
     * opens. onActivityResult and the preview read it when the pick returns; the upload callback
     * hides the spinner of the slot its upload was started for.
     */
    private int chooseNum=1;
    /**
     * URLs of uploaded images, in the order their uploads finished. Nothing removes entries, so
     * picking a slot again adds a second URL beside the first.
     */
    private List<String> uploaList=new ArrayList<>();
    private OssService ossService;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feed_back);
        // init runs before initView wires the slot listeners, so the service is set up before any
        // pick can start an upload.
        ossService = OssService.getInstance();
        ossService.init(FeedBackActivity.this);
        initView();
    }

    @Override
    protected void initView() {
        ImageView back_btn = findViewById(R.id.back_btn);
        back_btn.setVisibility(View.VISIBLE);
        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        submit_btn=findViewById(R.id.submit_btn);
        submit_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                uploadFeedBack();
            }
        });
        add_img1 = findViewById(R.id.add_img1);
        add_img2 = findViewById(R.id.add_img2);
        add_img3 = findViewById(R.id.add_img3);
        add_img4 = findViewById(R.id.add_img4);

        add_img1.setOnClickListener(this);
        add_img2.setOnClickListener(this);
        add_img3.setOnClickListener(this);
        add_img4.setOnClickListener(this);

        image_progressbar1 = findViewById(R.id.image_progressbar1);
        image_progressbar2 = findViewById(R.id.image_progressbar2);
        image_progressbar3 = findViewById(R.id.image_progressbar3);
        image_progressbar4 = findViewById(R.id.image_progressbar4);


        image_progressbarLayout1 = findViewById(R.id.image_progressbarLayout1);
        image_progressbarLayout2 = findViewById(R.id.image_progressbarLayout2);
        image_progressbarLayout3 = findViewById(R.id.image_progressbarLayout3);
        image_progressbarLayout4 = findViewById(R.id.image_progressbarLayout4);

        feed_back_edit = findViewById(R.id.feed_back_edit);
        feed_back_edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only the color changes and the button stays clickable. Text made only of spaces
                // turns it dark, yet uploadFeedBack still rejects it after trimming.
                if (s.length() > 0) {
                    submit_btn.setTextColor(ContextCompat.getColor(FeedBackActivity.this, R.color.cocorBlackTitle));
                } else {
                    submit_btn.setTextColor(ContextCompat.getColor(FeedBackActivity.this, R.color.color_feed_item_time));
                }
            }
        });
    }


    @Override
    public void onClick(View v) {
        // Each of the four slot views passes its own slot number on.
        switch (v.getId()) {
            case R.id.add_img1:
                selectPhoto(1);
                break;
            case R.id.add_img2:
                selectPhoto(2);
                break;
            case R.id.add_img3:
                selectPhoto(3);
                break;
            case R.id.add_img4:
                selectPhoto(4);
                break;
        }
    }

    //去选择照片
    private void selectPhoto(int chooseNum) {
        // The slot is kept in a field because the picked result arrives later in onActivityResult,
        // which receives no slot. Every slot uses request code 1.
        this.chooseNum = chooseNum;
        Intent getAlbum = new Intent();
        getAlbum.setType("image/*");
        getAlbum.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(getAlbum, 1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // requestCode is not checked, so any successful result carrying data is handled as an
        // image pick. A cancelled pick leaves the slot and its spinner unchanged.
        if (resultCode == Activity.RESULT_OK && data != null) {
            Uri imageUri = data.getData();
            // The spinner is shown before uploading and stays up until an upload callback hides
            // it.
            showImageProgressBar(true, chooseNum);
            uploadImage(imageUri);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void uploadFeedBack() {
        // Trimming makes text of only spaces or newlines count as empty, so nothing is sent and no
        // toast appears.
        String feedBackStr=feed_back_edit.getText().toString().trim();
        //没有反馈不让提交
        if(feedBackStr.isEmpty()){
            return;
        }
        FeedBackRequest feedBackRequest=new FeedBackRequest();
        feedBackRequest.feedback=feedBackStr;
        // The list object itself is handed over, not a copy. It holds only uploads that finished
        // before this tap.
        feedBackRequest.screenshotUrls =uploaList;
        // The call runs asynchronously, and each callback wraps its UI work in runOnUiThread.
        HttpRequester.getInstance().get().feedBack(feedBackRequest).enqueue(new Callback<ServerResponse>() {
            @Override
            public void onResponse(Call<ServerResponse> call, Response<ServerResponse> response) {

                // isSuccessful covers any HTTP 2xx status without reading the body. On success the
                // keyboard is hidden before onBackPressed leaves the screen.
                if (response.isSuccessful()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(FeedBackActivity.this,"谢谢你的反馈。我们会尽快联系你",Toast.LENGTH_SHORT).show();
                            Utils.hideKeyboard(FeedBackActivity.this, feed_back_edit);
                            onBackPressed();
                        }
                    });
                }else{
                    // A non-2xx status keeps the screen and the typed text, so the user can submit
                    // again.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(FeedBackActivity.this,"提交失败。请麻烦重试",Toast.LENGTH_SHORT).show();
                        }
                    });
                }

            }

            @Override
            public void onFailure(Call<ServerResponse> call, Throwable t) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(FeedBackActivity.this,"提交失败。请麻烦重试",Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }


    //根据位置显示加载的progressBar
    private void showImageProgressBar(boolean isShow, int slot){
         // Showing sets both the wrapper and the bar visible, while hiding sets only the wrapper
         // GONE. A slot outside 1 to 4 matches no case and changes nothing.
         switch (slot){
             case 1:
                  if(isShow){
                      image_progressbarLayout1.setVisibility(View.VISIBLE);
                      image_progressbar1.setVisibility(View.VISIBLE);
                  }else{
                      image_progressbarLayout1.setVisibility(View.GONE);
                  }
                  break;
             case 2:
                 if(isShow){
                     image_progressbarLayout2.setVisibility(View.VISIBLE);
                     image_progressbar2.setVisibility(View.VISIBLE);
                 }else{
                     image_progressbarLayout2.setVisibility(View.GONE);
                 }
                 break;
             case 3:
                 if(isShow){
                     image_progressbarLayout3.setVisibility(View.VISIBLE);
                     image_progressbar3.setVisibility(View.VISIBLE);
                 }else{
                     image_progressbarLayout3.setVisibility(View.GONE);
                 }
                 break;
             case 4:
                 if(isShow){
                     image_progressbarLayout4.setVisibility(View.VISIBLE);
                     image_progressbar4.setVisibility(View.VISIBLE);
                 }else{
                     image_progressbarLayout4.setVisibility(View.GONE);
                 }
                 break;
         }
    }

    /**
     * 将图片显示在界面上(通过UrL地址在本地生成图片)以及将图片上传到服务器
     * @param imageUri 图片URl地址
     */
    private void uploadImage (Uri imageUri) {
        // 生成图片用于上传服务器
        String valid_path = UriTofilePathUtils.getFilePathByUri(FeedBackActivity.this,imageUri);
        //将图片显示在界面上
        ContentResolver contentResolver = getContentResolver();
        // try-with-resources closes the stream. If opening throws, the slot keeps its old preview.
        // If decodeStream cannot read the data it returns null, which clears the slot's image.
        // Either way the upload below still runs with valid_path.
        try (InputStream in = contentResolver.openInputStream(imageUri)) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            // chooseNum still holds the slot picked just now, since this runs directly from
            // onActivityResult.
            switch (chooseNum){
                case 1:
                    add_img1.setImageBitmap(bitmap);
                    break;
                case 2:
                    add_img2.setImageBitmap(bitmap);
                    break;
                case 3:
                    add_img3.setImageBitmap(bitmap);
                    break;
                case 4:
                    add_img4.setImageBitmap(bitmap);
                    break;
            }

        } catch (IOException e) {
            Log.e("Exception", e.getMessage(), e);
        }
        long nowTime = System.currentTimeMillis();
        // Object name is "feedback" plus the current milliseconds. The key returned on success is
        // turned into the stored URL by getOSSUrl.
        String fileName = "feedback" + nowTime;
        final int slot = chooseNum;
        // OssService uploads the path resolved by UriTofilePathUtils rather than the Uri, and the
        // FEEDBACKIMAGE type goes with it.
        ossService.uploadFile(valid_path, fileName, OssService.FileType.FEEDBACKIMAGE,
                new OSSRequestCallback() {
                    @Override
                    public void onSuccess(String key) {
                        // On a null key the spinner stays visible and no URL is added; a failure
                        // hides it and tells the user.
                        if(key!=null){
                            Log.d("ossServiceUploadFile","key:"+key);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showImageProgressBar(false, slot);
                                }
                            });
                            // The URL is appended after the spinner task is posted. With several
                            // uploads running, the list therefore follows finishing order, not
                            // slot order.
                            uploaList.add(ossService.getOSSUrl(key));
                        }
                    }

                    @Override
                    public void onFailure(Exception exception) {
                        // The message is logged only for a non-null exception, but the spinner is
                        // hidden and the toast shown in every failure case.
                        if(exception!=null){
                            Log.d("ossServiceUploadFile","失败了:"+exception.getMessage());
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showImageProgressBar(false, slot);
                                Toast.makeText(FeedBackActivity.this,"图片上传失败",Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                });
    }

    //隐藏软键盘
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Hides the soft keyboard tied to the feedback box as the screen closes.
        Utils.hideKeyboard(this, feed_back_edit);
    }

    @Override
    protected void initData() {

    }
}
