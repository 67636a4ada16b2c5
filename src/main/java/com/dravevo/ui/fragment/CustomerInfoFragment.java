/*
 * Shows a contact's avatar, name and position, and lets the user replace the avatar. Tapping the
 * avatar opens a dialog that starts the camera or gallery; either result goes to a crop activity,
 * and the cropped file is decoded, shrunk, saved and uploaded. onActivityResult drives this chain
 * by request code, sharing the file fields and the fromGallery flag between steps. On a successful
 * upload, AvatarSubscriber updates the view, preferences, RongIM cache, local image store, event
 * bus listeners and database.
 */
package com.dravevo.ui.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.dravevo.EnterApplication;
import com.dravevo.adapter.SortAdapter;
import com.dravevo.base.BaseSubscriberAdapter;
import com.dravevo.common.manager.EnterConfig;
import com.dravevo.common.net.HttpMethods;
import com.dravevo.db.DatabaseUtil;
import com.dravevo.enterplorer.R;
import com.dravevo.manager.YspPreferences;
import com.dravevo.model.UserInfo;
import com.dravevo.model.YspEvent;
import com.dravevo.ui.dialog.DialogHelper;
import com.dravevo.ui.dialog.SetupPhotoDialog;
import com.dravevo.utils.CheckSdCard;
import com.dravevo.utils.FileUtils;
import com.dravevo.utils.StringUtil;
import com.dravevo.utils.ToastUtils;

import io.rong.app.utils.StringUtilSub;
import io.rong.eventbus.EventBus;
import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imkit.userInfoCache.RongUserInfoManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONObject;

public class CustomerInfoFragment extends Fragment implements View.OnClickListener {
    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult to tell the
     * camera, gallery and crop results apart.
     */
    private static final int PHOTO_REQUEST_CAMERA = 1;
    private static final int PHOTO_REQUEST_GELLERY = 2;
    // 裁剪
    private static final int PHOTO_REQUEST_CUT = 3;
    /**
     * Not constant: saveBitmap replaces it with a new name after each save, so the camera capture
     * and the saved upload file share one name until then.
     */
    private String PHOTO_FILE_NAME = StringUtilSub.getPhotoFileName();
    /**
     * Holds the camera output first, then the saved upload file; AvatarSubscriber reads it and
     * sets it back to null.
     */
    File tempFile = null;
    /**
     * Where the crop activity writes its 250x250 result; a fresh name is chosen on each crop.
     */
    private File tempShearFile = null;
    private String imgCachePath = "";
    @Bind(R.id.photo_frame)
    protected ImageView photoView;//use this as frame
    @Bind(R.id.nametitle)
    protected TextView nameTitle;
    @Bind(R.id.titlePor)
    protected ImageView titlePor;
    @Bind(R.id.nametv)
    protected TextView nameTv;
    @Bind(R.id.positiontv)
    protected TextView position;
    @Bind(R.id.fl_img_container)
    protected View vAvatar;
    private UserInfo yspUserInfo;
    private Bitmap bitmap;
    private SharedPreferences mySharedPreferences;

    /**
     * The fragment must be built here, since onCreate reads the UserInfo back from these arguments
     * and would fail on a null Bundle.
     */
    public static CustomerInfoFragment newInstances(UserInfo userInfo) {
        CustomerInfoFragment customerInfoFragment = new CustomerInfoFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("com.dravevo.enterplorer.user.info", userInfo);
        customerInfoFragment.setArguments(bundle);
        return customerInfoFragment;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mySharedPreferences = YspPreferences.getInstance().getSharedPreferences();
        imgCachePath = FileUtils.getEnterImgCachePath();
        yspUserInfo = (UserInfo) getArguments().getSerializable("com.dravevo.enterplorer.user.info");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_customer_detail, container, false);
        // Fills the @Bind fields through the generated ViewBinder; vAvatar is used right after, so
        // binding must come before setOnClickListener.
        ButterKnife.bind(this, view);
        vAvatar.setOnClickListener(this);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        String nameStr = yspUserInfo.getName();
        // An avatar URL wins and leaves nameTitle unset; without one, nameTitle shows a one-letter
        // placeholder, e.g. "alice" gives "A", while a Chinese name uses SortAdapter.getEndword
        // instead.
        if (!StringUtil.isEmpty(yspUserInfo.getAvatar())) {
            Glide.with(this).load(yspUserInfo.getAvatar()).into(titlePor);
        } else if (!TextUtils.isEmpty(nameStr) && StringUtilSub.isChinese(nameStr)) {
            nameTitle.setText(SortAdapter.getEndword(nameStr));
        } else if (!TextUtils.isEmpty(nameStr)) {
            nameTitle.setText(nameStr.substring(0, 1).toUpperCase());
        }

        String userName = yspUserInfo.getName();
        if (TextUtils.isEmpty(userName)) {
            nameTv.setVisibility(View.GONE);
        } else {
            nameTv.setText(userName);
        }

        String userPosition = yspUserInfo.getPosition();
        if (TextUtils.isEmpty(userPosition)) {
            position.setVisibility(View.GONE);
        } else {
            position.setText(userPosition);
        }

        // The layout background must be a GradientDrawable, otherwise this cast throws; it is
        // recolored with the app-wide color.
        GradientDrawable drawable = (GradientDrawable) photoView.getBackground();
        drawable.setColor(EnterConfig.getInstance().getGlobalColor());

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fl_img_container:
                final SetupPhotoDialog photoDialog = DialogHelper.getSetupPhotoDialog(getActivity());
                photoDialog.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The dialog is dismissed first, whichever button was tapped, before
                        // launching the camera or gallery.
                        photoDialog.dismiss();
                        switch (v.getId()) {
                            case R.id.open_camera:
                                camera();
                                break;
                            case R.id.open_photo:
                                gallery();
                                break;
                        }
                    }
                });
                photoDialog.show();
                break;
        }
    }

    /**
     * 调用摄像机
     */
    public void camera() {
        // The camera writes the full image to this file given as EXTRA_OUTPUT, and
        // onActivityResult rebuilds the same path from the unchanged name.
        tempFile = new File(imgCachePath, PHOTO_FILE_NAME);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
        startActivityForResult(intent, PHOTO_REQUEST_CAMERA);
    }

    /**
     * 调用相册
     */
    public void gallery() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(intent, PHOTO_REQUEST_GELLERY);
    }

    private boolean flag = false;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each branch feeds the next step: gallery and camera results go to crop, and the crop
        // result is uploaded.
        if (requestCode == PHOTO_REQUEST_GELLERY) {
            // A null intent means no image was picked, so nothing happens.
            if (data != null) {
                Uri uri = data.getData();
                crop(uri, true);
            }

        } else if (requestCode == PHOTO_REQUEST_CAMERA) {
            // The image is found by the path handed to the camera rather than through data, and is
            // cropped only if FileUtils.haveFile reports it present.
            tempFile = new File(imgCachePath, PHOTO_FILE_NAME);
            tempFile.setReadable(true);
            tempFile.setWritable(true);
            if (FileUtils.haveFile(tempFile)) {
                crop(Uri.fromFile(tempFile), false);
            }
        } else if (requestCode == PHOTO_REQUEST_CUT) {
            // flag is true when the crop started from a gallery pick, so a crop with no result
            // intent reopens the gallery; a camera crop falls through and relies on the file
            // check.
            if (data == null && flag) {
                gallery();
            } else {
                try {
                    if (FileUtils.haveFile(tempShearFile)) {
                        // Decodes the cropped file through the ContentResolver, shrinks it, writes
                        // it to external storage and uploads that file with the user's uuid.
                        bitmap = BitmapFactory.decodeStream(getActivity().getContentResolver().openInputStream(Uri.fromFile(tempShearFile)));
                        //压缩图片
                        bitmap = compressImage(bitmap);
                        tempFile = saveBitmap(bitmap);
                        if (tempFile != null) {
                            HttpMethods.getInstance().modifyPersonalAvatar(tempFile, yspUserInfo.getUuid(), new AvatarSubscriber());
                        }
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 压缩图片（质量压缩）
     *
     * @param image
     */
    private Bitmap compressImage(Bitmap image) throws FileNotFoundException {
        // Quality compression starts at 80, and while the JPEG exceeds 100 KB it re-encodes from
        // quality 100 downward in steps of 10. Sizes use integer KB, so 102,400 bytes (100) stops
        // the loop while 103,424 bytes (101) continues; e.g. 150 KB at 80 retries at 100, then 90,
        // and so on.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, 80, baos);
        int options = 100;
        //循环判断如果压缩后图片是否大于100kb,大于继续压缩

        while (baos.toByteArray().length / 1024 > 100) {
            //重置一下
            baos.reset();
            image.compress(Bitmap.CompressFormat.JPEG, options, baos);
            options -= 10;
        }
        // A full-quality JPEG is also written here; saveBitmap later writes to this same path and
        // name.
        File file = new File(Environment.getExternalStorageDirectory(), PHOTO_FILE_NAME);
        FileOutputStream outputStream = new FileOutputStream(file);
        image.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
        // The returned bitmap is decoded from the last compressed bytes, so it carries that JPEG
        // quality loss.
        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());
        return BitmapFactory.decodeStream(isBm, null, null);
    }


    /**
     * Only null-checks its arguments; the image stored under fileName is the bitmap field set in
     * onActivityResult, not the file's contents.
     */
    public void addImageToSDCard(File file, String fileName) {
        if (file != null && fileName != null) {
            CheckSdCard.getInstance().addBitmapToLocal(bitmap, fileName);
        }
    }

    /**
     * Pushes the new avatar into RongIM: throws on null, updates the user-info manager and
     * re-initialises RongContext when it exists, then refreshes the cache and the current user.
     */
    private void refreshUserInfo(io.rong.imlib.model.UserInfo userInfo) {
        if (userInfo == null)
            throw new IllegalArgumentException();
        if (RongContext.getInstance() != null) {
            RongUserInfoManager.getInstance().setUserInfo(userInfo);
            RongContext.init(EnterApplication.getApp());
        }
        RongIM.getInstance().refreshUserInfoCache(userInfo);
        RongIM.getInstance().setCurrentUserInfo(userInfo);
        Log.e("arrive", "*********** here *************");
    }

    /**
     * 裁减
     */
    private void crop(Uri uri, boolean fromGallery) {
        // Remembered for the crop result, where it decides whether to reopen the gallery.
        flag = fromGallery;
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", true);
        // Asks for a square 1:1 crop scaled to 250 by 250 pixels, written as JPEG to
        // tempShearFile.
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 250);
        intent.putExtra("outputY", 250);
        intent.putExtra("outputFormat", "JPEG");
        intent.putExtra("noFaceDatection", true);
        String fileName = StringUtilSub.getPhotoFileName();
        tempShearFile = new File(imgCachePath, fileName);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempShearFile));
        startActivityForResult(intent, PHOTO_REQUEST_CUT);
    }


    /**
     * Writes the bitmap as PNG to external storage under the current name, then picks a new name
     * so the next capture does not reuse it; on an IO error the file reference is still returned.
     */
    public File saveBitmap(Bitmap image) {
        File file = new File(Environment.getExternalStorageDirectory(), PHOTO_FILE_NAME);
        try {
            FileOutputStream out = new FileOutputStream(file);
            image.compress(Bitmap.CompressFormat.PNG, 90, out);
            out.flush();
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        PHOTO_FILE_NAME = StringUtilSub.getPhotoFileName();
        return file;
    }

    /**
     * Callback contract pairing an event type with the new avatar URL.
     */
    public interface AvatarUpdateInterface {
        void avatarUpdateEvent(String eventType, String newAvatarUrl);
    }

    /**
     * Handles the upload reply: status 1 with a non-empty data URL counts as success; any other
     * reply, or an error, shows a failure toast.
     */
    private class AvatarSubscriber extends BaseSubscriberAdapter<JSONObject> {
        @Override
        @SuppressLint("CommitPrefEdits")
        public void onNext(JSONObject jsonObject) {
            if (jsonObject.optInt("status", 0) == 1) {
                String imageUrl = jsonObject.optString("data");
                if (!TextUtils.isEmpty(imageUrl)) {
                    ToastUtils.showToast("修改成功");
                    Glide.with(getActivity())
                            .load(imageUrl)
                            .dontAnimate().into(titlePor);
                    // Stores the local file URI, not the server URL, under the avatar key; this
                    // line and addImageToSDCard both read tempFile, so it is cleared only after
                    // them.
                    mySharedPreferences.edit().putString("avatar", Uri.fromFile(tempFile).toString()).commit();
                    nameTitle.setVisibility(View.INVISIBLE);

                    io.rong.imlib.model.UserInfo newUserInfo = new io.rong.imlib.model.UserInfo(yspUserInfo.getUuid(), yspUserInfo.getName(), Uri.parse(imageUrl));
                    refreshUserInfo(newUserInfo);

                    addImageToSDCard(tempFile, yspUserInfo.getUuid());
                    // Other listeners learn of the change via the event bus; the model and
                    // database are then updated with the server URL.
                    EventBus.getDefault().post(new YspEvent.UserAvatarChangedEvent(yspUserInfo.getUuid(), imageUrl));
                    yspUserInfo.setAvatar(imageUrl);
                    DatabaseUtil dataToastUtils = new DatabaseUtil();//更新数据库中的用户头像
                    // The database row is chosen by the uuid saved in preferences, not by
                    // yspUserInfo's uuid.
                    dataToastUtils.updateUserInfoById(mySharedPreferences.getString("uuid", ""), imageUrl);
                    tempFile = null;
                } else {
                    ToastUtils.showToast("上传失败");
                }
            } else {
                ToastUtils.showToast("上传失败");
            }
        }

        @Override
        public void onError(String message) {
            ToastUtils.showToast("上传失败");
        }
    }

}
