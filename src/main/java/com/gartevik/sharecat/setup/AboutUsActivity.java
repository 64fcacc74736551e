/*
 * Shows a static about page with a back button that finishes the activity, a version label built
 * from Utils.getVerName, fixed contact text, a phone line gated on the channel value, and an image
 * whose long press saves a bundled bitmap to shared storage. saveImageToGallery is static and
 * needs only a Context. It writes the bitmap as a JPEG into a fixed folder under the external
 * storage root, then broadcasts a media scan so the picture shows up in gallery apps.
 */
package com.gartevik.sharecat.setup;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gartevik.sharecat.R;
import com.gartevik.sharecat.base.BaseWhiteTitleActivity;
import com.gartevik.sharecat.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class AboutUsActivity extends BaseWhiteTitleActivity {

    private ImageView public_no_img;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aboutus);
        initView();
    }

    @Override
    protected void initView() {
        RelativeLayout back_btn = findViewById(R.id.back_btn);
        TextView about_us_text = findViewById(R.id.about_us_text);

        TextView phone_text = findViewById(R.id.phone_text);

        // Only a channel value of exactly 1 shows the phone line. Every other value hides it with
        // GONE, so it also takes no layout space.
        if (1 == Utils.getChannel(this)) {
            phone_text.setVisibility(View.VISIBLE);
        } else {
            phone_text.setVisibility(View.GONE);
        }
        TextView version_number_text = findViewById(R.id.version_number_text);
        public_no_img = findViewById(R.id.public_no_img);

        public_no_img.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Each long press decodes the resource again and saves a new copy under a new
                // timestamped name.
                Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.public_no_img);//获取资源图片
                boolean success = saveImageToGallery(AboutUsActivity.this, bitmap);
                if (success) {
                    Toast.makeText(AboutUsActivity.this, "二维码图片已经存入相册成功", Toast.LENGTH_SHORT).show();
                }
                // Returning false leaves the long press unconsumed. The toast above appears only
                // on success, so a failed save shows nothing.
                return false;
            }
        });

        version_number_text.setText("版本号：V" + Utils.getVerName(this));

        about_us_text.setText("你可以添加我们的公众号，" +
                "\n" +
                "联系我们任何有关产品和充值的问题，" +
                "\n" +
                "我们会第一时间联系你。");

        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void initData() {
    }


    public static boolean saveImageToGallery(Context context, Bitmap bmp) {
        // 首先保存图片 存储的目录
        String storePath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator
                + "dafu";
        File appDir = new File(storePath);
        // mkdir creates only the last folder level. If that folder cannot be made, opening the
        // stream below throws and the method returns false.
        if (!appDir.exists()) {
            appDir.mkdir();
        }
        String fileName = System.currentTimeMillis() + ".jpg";
        File file = new File(appDir, fileName);

        boolean success = false;
        try {
            FileOutputStream fos = new FileOutputStream(file);
            // The return value of compress becomes the method's result. The scan broadcast is
            // still sent whenever writing finishes without an exception, even if compress returned
            // false.
            success = bmp.compress(Bitmap.CompressFormat.JPEG, 60, fos);
            fos.flush();
            fos.close();
            // 最后通知图库更新
            Uri uri = Uri.fromFile(file);
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return success;
    }

}
