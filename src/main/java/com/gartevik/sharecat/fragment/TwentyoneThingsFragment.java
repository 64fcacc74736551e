/*
 * Shows one friend's list of small things as a three-column grid fetched from the server, and lets
 * the user pick another friend and attach an image and a note to each thing. Friends come from the
 * cached main-data JSON; the things come from getTwentyoneThings, whose successful response also
 * sets pNum and the header avatar. Tapping a cell opens a bottom popup where the image path runs
 * picker, crop, cached file, OSS upload and then imageUrl. Submit or delete then send pNum, the
 * thing id and imageUrl, and reload the grid. Loading waits until the fragment is both visible and
 * started, tracked by isVisible and isStarted.
 */
package com.gartevik.sharecat.fragment;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.gartevik.sharecat.R;
import com.gartevik.sharecat.base.BaseFragment;
import com.gartevik.sharecat.base.MainActivity;
import com.gartevik.sharecat.base.MyApplication;
import com.gartevik.sharecat.db.SharedPreferencesUtils;
import com.gartevik.sharecat.http.HttpRequester;
import com.gartevik.sharecat.http.oss.OSSRequestCallback;
import com.gartevik.sharecat.http.oss.OssService;
import com.gartevik.sharecat.http.request.TwentyoneThingsRepuest;
import com.gartevik.sharecat.http.response.AllUpdateResponse;
import com.gartevik.sharecat.http.response.SmsCodeResponse;
import com.gartevik.sharecat.http.response.TwentyoneThingsResponse;
import com.gartevik.sharecat.utils.DialogUtils;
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
 * The fragment is its own click listener, but initView registers it only on header_img, so onClick
 * handles just that view.
 */
public class TwentyoneThingsFragment extends BaseFragment implements View.OnClickListener {
    private View view;
    private ImageView header_img;
    /**
     * Holds the item popup most recently shown; the submit and delete callbacks dismiss it through
     * this field, so a request must only be sent while that popup exists.
     */
    private PopupWindow AddPopupWindow;
    private  PopupWindow FriendPopupWindow;
    private RecyclerView mRecyclerview;
    private ThingsRecycleViewAdapter thingsAdapter;
    private ChooseFriendRecycleViewAdapter chooseFriendRecycleViewAdapter;
    private TextView heart_text;
    private ImageView add_img;
    /**
     * Filled by getData from the cached JSON and may become null there; more than one entry
     * enables the friend picker, and at least one entry lets a grid cell open the item popup.
     */
    private List<AllUpdateResponse.FriendsBean> friendsList = new ArrayList<>();
    /**
     * Mirrors the last value passed to setUserVisibleHint; together with isStarted it decides when
     * initData runs.
     */
    private boolean isVisible;
    /**
     * True between onStart and onStop, so a visibility change while stopped does not start a load.
     */
    private boolean isStarted;
    /**
     * URL of the image uploaded during the current popup session, or empty when none was uploaded;
     * it is cleared on popup dismiss and after a successful submit.
     */
    private String imageUrl="";
    /**
     * Request codes that tell the picker result (1) from the crop result (2) in onActivityResult.
     */
    private static final int SELECT_IMG_CODE = 1;
    private static final int TAILORING_IMG_CODE = 2;
    /**
     * Both are set by startPhotoZoom before the crop activity starts and read back when its result
     * arrives, so the crop branch depends on startPhotoZoom having run first.
     */
    private String mHeadCachePath;
    private File mHeadCacheFile;
    /**
     * Storage permissions checked before opening the picker on API 23 and above.
     */
    private String[] permissions = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
    };
    /**
     * Rebuilt on each initPermission call to hold only the permissions not yet granted.
     */
    private List<String> mPermissionList = new ArrayList<>();
    /**
     * Request code passed to ActivityCompat.requestPermissions.
     */
    private final int mRequestCode = 10002;
    private RelativeLayout image_progressbarLayout;
    private OssService ossService;
    /**
     * Starts empty, so the first load sends an empty string; it is then overwritten by the friend
     * returned in a successful load or by a tap in the friend picker, and every submit and delete
     * sends it.
     */
    private String pNum="";
    /**
     * Replaced by each successful load, possibly with null; each new grid adapter keeps the same
     * list reference.
     */
    private List<TwentyoneThingsResponse.ThingsData> thingsList=new ArrayList<>();

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them.
     */
    public TwentyoneThingsFragment() {
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * 页面可见且已启动时加载数据
     * @param isVisibleToUser
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Records visibility, then loads only when the fragment is also started; a hint that
        // arrives before onStart is picked up there instead.
        super.setUserVisibleHint(isVisibleToUser);
        isVisible = isVisibleToUser;
        if (isVisible && isStarted) {
            initData();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Set before the check so that a hint that arrived earlier triggers the load now.
        isStarted = true;
        if (isVisible) {
            initData();
        }
    }



    @Override
    public void onStop() {
        super.onStop();
        // Clearing the flag keeps a later visibility hint from loading while the fragment is
        // stopped.
        isStarted = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated with a null parent, so layout params declared on the XML root are not applied;
        // the view is kept in a field and its children are bound at once by initView.
        view = inflater.inflate(R.layout.layout_fragment_twentyone_things, null);
        initView(view);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The OSS service must be initialised here before any upload, since uploadImage calls it
        // directly.
        ossService = OssService.getInstance();
        ossService.init(getActivity());
    }

    protected void initView(View  view) {
        header_img = view.findViewById(R.id.header_img);
        mRecyclerview = view.findViewById(R.id.things_recyclerview);
        heart_text = view.findViewById(R.id.heart_text);
        header_img.setOnClickListener(this);

    }

    /**
     * Public hook that reloads both the things and the cached friends, the same work as a visible
     * start.
     */
    public void updateData(){
        initData();
    }

    /**
     * 初始化数据方法
     */
    protected void initData() {
        // The server request is asynchronous while getData reads the cache synchronously, so
        // friendsList is ready before the grid arrives.
        getTwentyoneThings(pNum);
        getData();
    }


    @Override
    public void onClick(View view) {
        // Only the header image is dispatched here; other ids fall through and nothing happens.
        switch (view.getId()) {
            case R.id.header_img:
                // With zero or one friend there is nothing to switch to, so tapping the avatar
                // does nothing.
                if(friendsList!= null && friendsList.size()>1) {
                    showChooseFriendPopupwindow();
                }
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Loads again only when one flag is false; when both are true, onStart has already loaded,
        // because onStart runs before onResume.
        if (!isVisible || !isStarted){
            initData();
        }
    }

    public void showItemPopupwindow(TwentyoneThingsResponse.ThingsData thingsData) {
        // A new view and popup are built on every call, and the field is reassigned, so the
        // request callbacks dismiss the newest popup.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.popwindow_twentyone_things, null);

        AddPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // A background drawable is set so that touches outside the popup can dismiss it.
        AddPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        AddPopupWindow.setFocusable(true);
        AddPopupWindow.setOutsideTouchable(true);
        // Dims the host window to half alpha while the popup is open; the dismiss listener
        // restores full alpha.
        backgroundAlpha(0.5f);
        AddPopupWindow.setAnimationStyle(R.style.take_photo_anim);
        AddPopupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
        AddPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha(1f);
                // Dismissing drops an uploaded URL that was never submitted; the submit request
                // already holds its own copy of imageUrl, so clearing it here in the submit
                // callback does not change that request.
                imageUrl = "";
            }
        });
        setOnPopupViewClick(view, thingsData);
    }

    /**
     * Binds one thing's data into the popup and wires delete, close, submit and image-pick.
     * add_img and image_progressbarLayout are stored in fields because the upload callback updates
     * them later.
     */
    private void setOnPopupViewClick(View view, TwentyoneThingsResponse.ThingsData content) {
        RelativeLayout delete_btn = view.findViewById(R.id.delete_btn);
        // Delete is offered only when the server says the user already uploaded an image for this
        // thing.
        if(content.isHasUserUploadedImage()){
            delete_btn.setVisibility(View.VISIBLE);
        }else{
            delete_btn.setVisibility(View.GONE);
        }
        ImageView close_btn = view.findViewById(R.id.close_btn);
        add_img = view.findViewById(R.id.add_img);
        image_progressbarLayout = view.findViewById(R.id.image_progressbar_layout);
        TextView contetn_text = view.findViewById(R.id.contetn_text);
        TextView time_text = view.findViewById(R.id.time_text);
        EditText edit_content = view.findViewById(R.id.edit_content);
        TextView complete_btn = view.findViewById(R.id.complete_btn);
        contetn_text.setText(content.getThingDescription());
        // Shows the thing's creation timestamp formatted by Utils.YearsMonthDay after a fixed
        // label.
        time_text.setText("时间："+ Utils.YearsMonthDay(content.getCreatedTimestamp()));
        edit_content.setText(content.getUserDescription());
        // Shows the stored image only when one exists; otherwise add_img keeps its layout
        // placeholder.
        if(content.isHasUserUploadedImage()){
            GlideUtils.showImageView(MyApplication.getContext(), content.getDisplayUrl(), add_img);
        }
        delete_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Deletion runs only after the user confirms in the two-button dialog; cancel and
                // dismiss do nothing.
                DialogUtils.getInstance().showDialogForTwoBtn(getActivity(), "删除这件事后，已上传的照片也会被删除。", "取消", "确定",
                        new DialogUtils.DialogForTwoBtnCallBack() {
                            @Override
                            public void successful() {
                                TwentyoneThingsRepuest twentyoneThingsRepuest = new TwentyoneThingsRepuest();
                                // The delete request names the friend by the current pNum and the
                                // thing by its id.
                                twentyoneThingsRepuest.setFriendPhoneNumber(pNum);
                                twentyoneThingsRepuest.setThingId(content.getId());
                                deleteTwentyoneThings(twentyoneThingsRepuest);
                            }

                            @Override
                            public void dismiss() {
                            }

                            @Override
                            public void failure() {
                            }
                        });
            }
        });
        close_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing runs the dismiss listener, which restores alpha and clears imageUrl.
                AddPopupWindow.dismiss();
            }
        });
        complete_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Submitting needs either an image uploaded in this session (imageUrl not empty) or
                // an image already stored on the server.
                if(("").equals(imageUrl) && !content.isHasUserUploadedImage()){
                    Toast.makeText(getActivity(), "请选择一张图片", Toast.LENGTH_SHORT).show();
                }else{
                    TwentyoneThingsRepuest twentyoneThingsRepuest = new TwentyoneThingsRepuest();
                    twentyoneThingsRepuest.setFriendPhoneNumber(pNum);
                    twentyoneThingsRepuest.setThingId(content.getId());
                    // imageUrl is sent as it is, so it is empty when the existing image is kept.
                    twentyoneThingsRepuest.setImageUrl(imageUrl);
                    // A blank or whitespace-only note keeps the stored description; for example, "
                    // " trims to "" and the request carries content.getUserDescription().
                    if(("").equals(edit_content.getText().toString().trim())){
                        twentyoneThingsRepuest.setUserDescription(content.getUserDescription());
                    }else{
                        twentyoneThingsRepuest.setUserDescription(edit_content.getText().toString().trim());
                    }
                    setTwentyoneThings(twentyoneThingsRepuest);
                }
            }
        });
        // Tapping the image area starts pick, crop and upload; on API 23 and above it first goes
        // through the permission check.
        add_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 获取读取图片的权限，开启相册
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                    initPermission();
                else
                    selectPhoto();
            }
        });
    }


    /**
     * Checks each permission in the array; when any is missing it requests the whole array under
     * mRequestCode and does not open the picker, and when all are granted it opens the picker at
     * once.
     */
    private void initPermission() {
        mPermissionList.clear();//清空没有通过的权限
        //逐个判断你要的权限是否已经通过
        for (int i = 0; i < permissions.length; i++) {
            if (ContextCompat.checkSelfPermission(getActivity(), permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                mPermissionList.add(permissions[i]);//添加还未授予的权限
            }
        }
        //申请权限
        if (mPermissionList.size() > 0) {//有权限没有通过，需要申请
            ActivityCompat.requestPermissions(getActivity(), permissions, mRequestCode);
        } else {
            //说明权限都已经通过，可以做你想做的事情去
            selectPhoto();
        }
    }

    /**
     * Builds a picker intent for any image type and starts it under SELECT_IMG_CODE.
     */
    private void selectPhoto(){
        Intent intent = new Intent();

        // CATEGORY_OPENABLE limits results to URIs that can be opened as streams, which
        // uploadImage needs.
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        // 打开相册
        // 当 android 版本低于 kitkat 的时候启动下面的代码
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            intent.setAction(Intent.ACTION_GET_CONTENT);
        } else {
            // 当 android 版本不低于 kitkat 的时候启动下面的代码
            intent.setAction (Intent.ACTION_OPEN_DOCUMENT);
        }
        // The chosen URI comes back through onActivityResult and goes to startPhotoZoom.
        startActivityForResult (intent, SELECT_IMG_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each branch acts only when data is non-null; other request codes go straight to super.
        switch (requestCode) {
            case SELECT_IMG_CODE:
                if (data != null) {
                    // The picked image URI goes straight to the crop step.
                    startPhotoZoom(data.getData());
                }
                break;
            case TAILORING_IMG_CODE:
                if (data != null) {
                    // Reads the file the crop activity wrote into mHeadCacheFile; decodeFile
                    // returns null when the file is empty or cannot be decoded.
                    Bitmap croppedBitmap = BitmapFactory.decodeFile(mHeadCacheFile.getPath());
                    if(croppedBitmap ==null){
                        // On an unreadable result it posts an EventMessage with code 1004 on the
                        // default EventBus and shows a toast about image permission.
                        EventMessage msg = new EventMessage(1004, "");
                        EventBus.getDefault().post(msg);
                        Toast.makeText(getActivity(), "图片操作权限被拒绝，请前往设置开启",Toast.LENGTH_SHORT).show();
                    }else{
                        // The spinner is shown before the upload starts, and the upload callbacks
                        // hide it again.
                        showImageProgressBar(true);
                        // The bitmap is saved through Utils.saveBitmap under the name "temp", and
                        // the returned URI is what uploadImage resolves to a file path.
                        uploadImage(Utils.saveBitmap(croppedBitmap, "temp"));
                    }
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Shows the upload spinner while true and hides it while false. It is hidden from the upload
     * callback, on success or failure.
     */
    private void showImageProgressBar(boolean isBegain) {
        if(isBegain){
            image_progressbarLayout.setVisibility(View.VISIBLE);
        }else{
            image_progressbarLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 裁剪图片
     *
     * @param uri
     */
    public void startPhotoZoom(Uri uri) {
        // Asks a crop activity for a square 1:1 crop scaled to 800 by 800 pixels, with read and
        // write grants on the source URI.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        //裁剪后图片的宽高
        intent.putExtra("outputX", 800);
        intent.putExtra("outputY", 800);
        intent.putExtra("scaleUpIfNeeded", true);
        // The cache directory lives under external storage and is created on first use.
        mHeadCachePath = Environment.getExternalStorageDirectory().getPath() + File.separator + "qiqueqiao" + File.separator + "headCache";
        File file = new File(mHeadCachePath);
        if (!file.exists()) {
            file.mkdirs();
        }
        // The same head.png file is reused for every crop, so each crop overwrites the last; it is
        // created here if absent.
        mHeadCacheFile = new File(file, "head.png");
        if (!mHeadCacheFile.exists()) {
            try {
                mHeadCacheFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // From here mHeadCachePath holds the full file path rather than the directory.
        mHeadCachePath = mHeadCacheFile.getAbsolutePath();
        intent.putExtra("output", Uri.parse("file://" + mHeadCacheFile.getAbsolutePath()));
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        startActivityForResult(intent, TAILORING_IMG_CODE);
    }

    /**
     * Uploads the image at uri to OSS and stores the resulting URL in imageUrl for the next submit.
     */
    private void uploadImage(final Uri uri) {
        // The OSS upload reads this file path, not the stream.
        String pathImage = UriTofilePathUtils.getFilePathByUri(getActivity(), uri);
        new Thread(new Runnable() {
            @Override
            public void run() {
                ContentResolver contentResolver = getActivity().getContentResolver();
                Bitmap bitmap=null;
                // The stream is opened through the activity's ContentResolver and closed by
                // try-with-resources; a read failure leaves bitmap null.
                try (InputStream in = contentResolver.openInputStream(uri)) {
                    bitmap= BitmapFactory.decodeStream(in);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // An image that cannot be read leaves no bitmap to compress.
                if (bitmap != null) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
                }
                byte[] bytes = baos.toByteArray();
            }
        }).start();
        // Each upload gets a distinct object name from the current millisecond time; for example,
        // a time of 123456 gives "header123456".
        long timeStamp = System.currentTimeMillis();
        String fileName = "header"+timeStamp;
        ossService.uploadFile(pathImage, fileName, OssService.FileType.FEEDBACKIMAGE,
                new OSSRequestCallback() {
                    @Override
                    public void onSuccess(String key) {

                        // Only a non-null key produces a URL and updates the popup image.
                        if (key != null) {
                            Log.d("ossServiceUploadFile", "key:" + key);
                            // imageUrl is set before the UI update, so a submit that runs right
                            // after the callback already sees the new URL.
                            imageUrl = ossService.getOSSUrl(key);
                            // The upload callback is moved to the UI thread before touching views.
                            getActivity().runOnUiThread(new Runnable() {
                                public void run() {
                                    showImageProgressBar(false);
                                    GlideUtils.showImageView(MyApplication.getContext(), imageUrl, add_img);
                                }
                            });
                        }
                    }

                    @Override
                    public void onFailure(Exception e) {
                        // A failed upload hides the spinner and tells the user. imageUrl keeps its
                        // previous value.
                        if (e != null) {
                            Log.d("ossServiceUploadFile", "失败了:" + e.getMessage());
                        }
                        // Posting through the spinner layout runs the UI update on the main
                        // thread.
                        image_progressbarLayout.post(new Runnable() {
                            public void run() {
                                showImageProgressBar(false);
                                showToast("图片上传失败");
                            }
                        });
                    }
                });
    }


    /**
     * Builds a new bottom popup that lists friendsList and dims the window the same way as the
     * item popup.
     */
    public void showChooseFriendPopupwindow() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.popwindow_choose_friend, null);

        FriendPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        FriendPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        FriendPopupWindow.setFocusable(true);
        FriendPopupWindow.setOutsideTouchable(true);
        backgroundAlpha(0.5f);
        FriendPopupWindow.setAnimationStyle(R.style.take_photo_anim);
        FriendPopupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
        FriendPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha(1f);
            }
        });
        setOnPopupViewClickForFriend(view, friendsList);
    }

    /**
     * The list and adapter are set up only for a non-empty list; with none, only the close button
     * works.
     */
    private void setOnPopupViewClickForFriend(View view, List<AllUpdateResponse.FriendsBean> friendsData) {
        RecyclerView choose_friend_recyclerview = view.findViewById(R.id.choose_friend_recyclerview);
        if(friendsData!=null && friendsData.size()>0) {
            chooseFriendRecycleViewAdapter = new ChooseFriendRecycleViewAdapter(friendsData);
            choose_friend_recyclerview.setAdapter(chooseFriendRecycleViewAdapter);
            choose_friend_recyclerview.setItemAnimator(null);
            // Friends scroll horizontally in a single row.
            choose_friend_recyclerview.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false));
        }
        ImageView close_btn = view.findViewById(R.id.close_btn);
        close_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FriendPopupWindow.dismiss();
            }
        });
    }

    /**
     * 获取数据
     */
    protected void getData() {
        // Parses the main-data JSON cached in SharedPreferences; Gson returns null for null or
        // empty input, so nothing changes then.
        AllUpdateResponse bean = new Gson().fromJson(SharedPreferencesUtils.getMainData(), AllUpdateResponse.class);
        if (bean != null) {
            // Replaces the list outright, so a bean without friends leaves friendsList null;
            // callers check for null before use.
            friendsList = bean.getFriends();

        }
    }

    /**
     * Sets the alpha of the host activity's window from 0.0 to 1.0; the popups pass 0.5 when shown
     * and 1 when dismissed.
     */
    public void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        lp.alpha = bgAlpha; //0.0-1.0
        getActivity().getWindow().setAttributes(lp);
    }

    /** Loads the '21 件改变生活的小事' of the given friend. */
    private void getTwentyoneThings(String friendPhone) {
        // Retrofit delivers these callbacks on the main thread, so they update views directly.
        HttpRequester
                .getInstance()
                .get()
                .getTwentyoneThings(friendPhone)
                .enqueue(
                        new Callback<TwentyoneThingsResponse>() {
                            @Override
                            public void onResponse(
                                    Call<TwentyoneThingsResponse> call, Response<TwentyoneThingsResponse> response) {
                                // A missing body or error code ends the call without any UI
                                // change.
                                if (response == null || response.body() == null ||
                                        response.body().getErrorCode()==null) {
                                    return;
                                }
                                // Error code 403 sends a logout event with the server message and
                                // skips all other handling.
                                if (response.body().getErrorCode() == 403) {
                                    Utils.sendLogoutEvent(response.body().getMessage());
                                    return;
                                }
                                // Only error code 0 updates the UI; any other code is ignored
                                // without a message.
                                if (response.body().getErrorCode() == 0) {
                                    // 设置数据
                                    heart_text.setText(response.body().getCompletedItemString());
                                    // thingsList is replaced even when null or empty; the grid
                                    // adapter below is replaced unless it is null, so an empty
                                    // list shows an empty grid.
                                    thingsList = response.body().getThings();
                                    TwentyoneThingsResponse.Friend friend = response.body().getFriend();
                                    if (friend != null) {
                                        // The response names the friend being shown, so a load
                                        // with an empty pNum learns which friend later submits and
                                        // deletes should use.
                                        pNum = friend.getPhoneNumber();
                                        GlideUtils.showImageViewToCircleWhite(MyApplication.getContext(),
                                                friend.getAvatarUrl(), header_img);
                                    }
                                    // A null list leaves the previous adapter and grid in place.
                                    if(thingsList != null) {
                                        thingsAdapter = new ThingsRecycleViewAdapter(thingsList);
                                        mRecyclerview.setAdapter(thingsAdapter);
                                        mRecyclerview.setItemAnimator(null);
                                        // Things are shown in three columns; onBindViewHolder
                                        // sizes each cell to match.
                                        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 3, RecyclerView.VERTICAL, false);
                                        mRecyclerview.setLayoutManager(layoutManager);
                                    }
                                }
                            }


                            @Override
                            public void onFailure(Call<TwentyoneThingsResponse> call, Throwable t) {
                                if (t != null) {
                                    // Network failures show a toast only, and the grid keeps its
                                    // last content.
                                    showToast("数据加载失败");
                                }
                            }
                        });
    }

    /** pNum 的'21 件改变生活的小事'  */
    private void setTwentyoneThings(final TwentyoneThingsRepuest twentyoneThingsRepuest) {
        HttpRequester
                .getInstance()
                .get()
                .setTwentyoneThings(twentyoneThingsRepuest)
                .enqueue(
                        new Callback<SmsCodeResponse>() {
                            @Override
                            public void onResponse(
                                    Call<SmsCodeResponse> call, Response<SmsCodeResponse> response) {
                                // The popup is closed whatever the outcome, which also clears
                                // imageUrl; the request already carries the URL.
                                AddPopupWindow.dismiss();
                                if (response == null || response.body() == null) {
                                    // On a missing body the grid reloads with an empty string, the
                                    // same as the first load, and pNum then follows the friend in
                                    // that response.
                                    getTwentyoneThings("");
                                    showToast("数据提交失败");
                                    return;
                                }

                                if (response.body().getErrorCode() == 0) {
                                    // 设置数据
                                    imageUrl = "";
                                    // On success the grid reloads for the same friend the request
                                    // named.
                                    getTwentyoneThings(twentyoneThingsRepuest.getFriendPhoneNumber());
                                } else {
                                    getTwentyoneThings("");
                                    showToast("数据提交失败");
                                }
                            }

                            @Override
                            public void onFailure(Call<SmsCodeResponse> call, Throwable t) {
                                // A transport failure also closes the popup, then shows a toast
                                // and reloads with an empty string.
                                AddPopupWindow.dismiss();
                                if (t != null) {
                                    showToast("数据提交失败");
                                    getTwentyoneThings("");
                                }
                            }
                        });
    }

    /** pNum 的'21 件改变生活的小事'  */
    private void deleteTwentyoneThings(TwentyoneThingsRepuest twentyoneThingsRepuest) {
        // Same dismiss-first pattern as setTwentyoneThings, but only success reloads the grid; a
        // failure shows a toast and leaves the grid unchanged.
        HttpRequester
                .getInstance()
                .get()
                .deleteTwentyoneThings(twentyoneThingsRepuest)
                .enqueue(
                        new Callback<SmsCodeResponse>() {
                            @Override
                            public void onResponse(
                                    Call<SmsCodeResponse> call, Response<SmsCodeResponse> response) {
                                AddPopupWindow.dismiss();
                                if (response == null || response.body() == null) {
                                    showToast("数据提交失败");
                                    return;
                                }

                                if (response.body().getErrorCode() == 0) {
                                    // 设置数据
                                    getTwentyoneThings(twentyoneThingsRepuest.getFriendPhoneNumber());
                                } else {
                                    showToast("数据提交失败");
                                }
                            }

                            @Override
                            public void onFailure(Call<SmsCodeResponse> call, Throwable t) {
                                AddPopupWindow.dismiss();
                                if (t != null) {
                                    showToast("数据提交失败");
                                }
                            }
                        });
    }


    private void showToast(String str){
        // Skips the toast when the fragment is detached, for example when a network callback
        // arrives after the user left.
        if (getActivity() == null || str == null) return;
        Toast.makeText(getActivity(),str,Toast.LENGTH_SHORT).show();
    }



    /** The adapter to pour {@link #friendsList} into a RecycleView that features the friends. */
    public class ChooseFriendRecycleViewAdapter
            extends RecyclerView.Adapter<ChooseFriendRecycleViewAdapter.MyHolder> {

        /**
         * Holds the same list reference it was given, with no copy.
         */
        private List<AllUpdateResponse.FriendsBean> mList;

        ChooseFriendRecycleViewAdapter(List<AllUpdateResponse.FriendsBean> list) {
            mList = list;
        }

        // Create new views (invoked by the layout manager)
        @NonNull
        @Override
        public MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // create a new view
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            // Inflated with the RecyclerView as parent but not attached, so the item's XML layout
            // params apply.
            View view = inflater.inflate(R.layout.item_choose_friend, parent, false);
            MyHolder holder = new MyHolder(view);
            return holder;
        }

        // Replace the contents of a view (invoked by the layout manager)
        @Override
        public void onBindViewHolder(MyHolder holder, final int position) {
            // set Value of UI
            holder.name_text.setText(mList.get(position).getDisplayName());
            // Avatars are drawn cropped to a circle.
            GlideUtils.showImageViewToCircle(MyApplication.getContext(), mList.get(position).getAvatarUrl(), holder.head_img);
            holder.item_layout.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // A tap is ignored whenever Utils.isFastClick() returns false.
                            if (!Utils.isFastClick()) {
                                return;
                            }
                            // Sets pNum at once, so a submit made before the load returns already
                            // targets the new friend, then reloads and updates the header avatar.
                            pNum = mList.get(position).getPhoneNumber();
                            getTwentyoneThings(mList.get(position).getPhoneNumber());
                            GlideUtils.showImageViewToCircleWhite(MyApplication.getContext(),
                                    mList.get(position).getAvatarUrl(), header_img);
                            // Dismissing the picker restores the window alpha through its dismiss
                            // listener.
                            FriendPopupWindow.dismiss();

                        }
                    });
        }

        // Return the size of your dataset (invoked by the layout manager)
        @Override
        public int getItemCount() {
            // mList is never null here, because the adapter is built only for a non-empty list.
            return mList.size();
        }

        // Provide a reference to the views for each data item
        // Complex data items may need more than one view per item, and
        // you provide access to all the views for a data item in a view holder
        class MyHolder extends RecyclerView.ViewHolder {

            // Define UI
            TextView name_text;
            /**
             * Views bound once per holder and reused across positions.
             */
            ImageView head_img;
            LinearLayout item_layout;

            // Define Constructor
            public MyHolder(View view) {
                super(view);
                this.name_text = view.findViewById(R.id.name_text);
                this.head_img = view.findViewById(R.id.head_img);
                this.item_layout = view.findViewById(R.id.item_layout);
            }
        }
    }


    /** The adapter to pour {@link #thingsList} into a RecycleView that features the things. */
    public class ThingsRecycleViewAdapter
            extends RecyclerView.Adapter<ThingsRecycleViewAdapter.MyHolder> {

        /**
         * The same list reference that thingsList held when the adapter was built.
         */
        private List<TwentyoneThingsResponse.ThingsData> mList;

        ThingsRecycleViewAdapter(List<TwentyoneThingsResponse.ThingsData> list) {
            mList = list;
        }

        // Create new views (invoked by the layout manager)
        @NonNull
        @Override
        public MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // create a new view
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            // Inflated with the RecyclerView as parent but not attached.
            View view = inflater.inflate(R.layout.item_twentyone_things, parent, false);
            MyHolder holder = new MyHolder(view);
            return holder;
        }

        // Replace the contents of a view (invoked by the layout manager)
        @Override
        public void onBindViewHolder(MyHolder holder, final int position) {
            // Cell width is the real screen width divided by three, minus 40 pixels; for example,
            // 1080 pixels gives 360 - 40 = 320. It is computed on every bind.
            DisplayMetrics metrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
            int screenWidth = metrics.widthPixels;
            int itemWidth = (screenWidth/3) - 40;
            // The cast requires item_layout's parent in the item layout to be a RelativeLayout.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.item_layout.getLayoutParams();
            layoutParams.width = itemWidth;
            holder.item_layout.setLayoutParams(layoutParams);
            holder.item_layout.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Ignores the tap whenever Utils.isFastClick() returns false.
                            if (!Utils.isFastClick()) {
                                return;
                            }

                            // Editing a thing needs at least one cached friend; otherwise a dialog
                            // offers to go invite one.
                            if(friendsList != null && friendsList.size()>0) {
                                showItemPopupwindow(mList.get(position));
                            }else{
                                DialogUtils.getInstance().showDialog(getActivity(), "", "", "前往邀请",
                                        new DialogUtils.DialogForTwoBtnCallBack() {
                                            @Override
                                            public void successful() {

                                                ((MainActivity)getActivity()).switchItem();
                                            }

                                            @Override
                                            public void dismiss() {
                                            }

                                            @Override
                                            public void failure() {
                                            }
                                        });
                            }

                        }
                    });
            // Shows the description and the display image with rounded corners; the URL goes to
            // Glide as given.
            holder.content_text.setText(mList.get(position).getThingDescription());
            GlideUtils.showImageViewToRoundedCorners(MyApplication.getContext(),mList.get(position).getDisplayUrl(),holder.content_img,null);
        }

        // Return the size of your dataset (invoked by the layout manager)
        @Override
        public int getItemCount() {
            // Never null here, because the adapter is built only when thingsList is non-null.
            return mList.size();
        }

        // Provide a reference to the views for each data item
        // Complex data items may need more than one view per item, and
        // you provide access to all the views for a data item in a view holder
        class MyHolder extends RecyclerView.ViewHolder {

            // Define UI
            TextView content_text;
            ImageView content_img;
            LinearLayout item_layout;

            // Define Constructor
            public MyHolder(View view) {
                // Looks up the cell's text, image and sizing layout once per holder.
                super(view);
                this.content_text = view.findViewById(R.id.content_text);
                this.content_img = view.findViewById(R.id.content_img);
                this.item_layout = view.findViewById(R.id.item_layout);
            }
        }
    }


}
