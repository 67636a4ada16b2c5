/*
 * Shows a group's name and avatar and replaces the avatar with a cropped, compressed photo.
 * Tapping the avatar opens a camera-or-gallery dialog, and the captured or picked image comes back
 * through onActivityResult and goes to the system crop activity. The crop result is then decoded,
 * compressed, written to external storage and uploaded. UploadRequestSubscriber shows the new
 * avatar and stores its URL in mApiResult, DemoContext and the RongIM group cache. setmApiResult
 * must run after the view exists and before any upload, because the upload reads the group id from
 * it.
 */
package com.dravevo.ui.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.dravevo.base.BaseSubscriberAdapter;
import com.dravevo.common.net.HttpMethods;
import com.dravevo.enterplorer.R;
import com.dravevo.ui.dialog.DialogHelper;
import com.dravevo.ui.dialog.SetupPhotoDialog;
import com.dravevo.utils.FileUtils;
import com.dravevo.utils.StringUtil;
import com.dravevo.utils.ToastUtils;

import io.rong.app.DemoContext;
import io.rong.app.model.GroupCreateInfo;
import io.rong.app.utils.StringUtilSub;
import io.rong.imkit.RongIM;
import io.rong.imlib.model.Group;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONObject;

public class GroupAvatarFragment extends Fragment {

    private SharedPreferences mySharedPreferences;

    private ImageView avatorView;
    private TextView nameView;
    private GroupCreateInfo mApiResult;
    /**
     * Holds the camera output first and later the saved file that is uploaded.
     */
    File tempFile = null;
    /**
     * Target of the crop activity; crop gives it a fresh name each time, so one crop does not
     * reuse an earlier file.
     */
    File tempShearFile = null;
    private String imgCachePath = "";
    private Bitmap bitmap;
    private static final int PHOTO_REQUEST_CAMERA = 3;// 拍照
    private static final int PHOTO_REQUEST_GELLERY = 4;// 从相册中选择
    private static final int PHOTO_REQUEST_CUT = 5;// 结果
    /**
     * This name is static, so every instance shares it. camera() and the camera branch of
     * onActivityResult both build the path from it, so it must not change between those two calls.
     * saveBitmap replaces it after each save.
     */
    protected static String PHOTO_FILE_NAME = StringUtilSub.getPhotoFileName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mySharedPreferences = getActivity().getSharedPreferences("ysp_rongCloud", Activity.MODE_PRIVATE);
        imgCachePath = FileUtils.getEnterImgCachePath();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.group_avatar_layout, null);
        avatorView = (ImageView) view.findViewById(R.id.group_avatar);
        nameView = (TextView) view.findViewById(R.id.group_main_name);
        avatorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                funcShowClassMenu(view);
            }
        });
        return view;
    }

    /**
     * 设置群组名称
     */
    public void setGroupName(String groupName) {
        // Uses the same SubStringAddCH(0, name, 8) call as setmApiResult, so both paths display
        // the name the same way.
        nameView.setText(StringUtilSub.getInstance().SubStringAddCH(0, groupName, 8));
    }


    private void funcShowClassMenu(View v) {
        SetupPhotoDialog dialog = DialogHelper.getSetupPhotoDialog(getActivity());
        dialog.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The dialog closes before any action runs, and a click on any other id only
                // closes it.
                dialog.dismiss();
                switch (view.getId()) {
                    case R.id.open_camera:
                        camera();
                        break;
                    case R.id.open_photo:
                        gallery();
                        break;
                    default:
                        break;
                }
            }
        });
        dialog.show();
    }


    /**
     * 拍照
     */
    public void camera() {
        // The camera app writes its photo to this file through EXTRA_OUTPUT. onActivityResult
        // rebuilds the same path rather than reading data from the returned Intent.
        tempFile = new File(imgCachePath, PHOTO_FILE_NAME);
        // 从文件中创建uri
        Uri uri = Uri.fromFile(tempFile);
        Intent intent2 = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // 传递路径
        intent2.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        startActivityForResult(intent2, PHOTO_REQUEST_CAMERA);// 用户点击了从照相机获取

    }

    /**
     * 从相册中获取图片
     */
    public void gallery() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(intent, PHOTO_REQUEST_GELLERY);
    }

    public void setmApiResult(GroupCreateInfo info) {
        mApiResult = info;
        // nameView is assigned in onCreateView, so this must not run before the view is created.
        nameView.setText(StringUtilSub.getInstance().SubStringAddCH(0, info.getName().toString(), 8));
        if (!StringUtil.isEmpty(info.getPortraitUri())) {
            Glide.with(getActivity()).load(info.getPortraitUri()).into(avatorView);
            avatorView.setTag(info.getPortraitUri());
        }

    }

    private void crop(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", true);
        // A 1:1 aspect ratio with a 250 by 250 output gives a square avatar.
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 250);
        intent.putExtra("outputY", 250);
        intent.putExtra("outputFormat", "JPEG");
        intent.putExtra("noFaceDatection", true);
        String Photo_name = StringUtilSub.getPhotoFileName();
        tempShearFile = new File(imgCachePath, Photo_name);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempShearFile));
        startActivityForResult(intent, PHOTO_REQUEST_CUT);
    }

    private Bitmap compressImage(Bitmap image) throws FileNotFoundException {

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // The first pass uses quality 80. If that output is over the limit, the loop recompresses
        // at quality 100, then 90, 80 and so on, dropping 10 on each pass.
        image.compress(Bitmap.CompressFormat.JPEG, 80, baos);// 质量压缩方法，把压缩后的数据存放到baos中
        int options = 100;
        // Integer division makes the limit coarse: 102,500 bytes gives 100 and ends the loop,
        // while 103,500 bytes gives 101 and continues it.
        while (baos.toByteArray().length / 1024 > 100) { // 循环判断如果压缩后图片是否大于100kb,大于继续压缩
            baos.reset();// 重置baos既清空baos
            image.compress(Bitmap.CompressFormat.JPEG, options, baos);// 这里压缩options%，把压缩后的数据存放到baos中
            options -= 10;// 每次都减少10
        }

        // A full-quality JPEG of the input is written here under PHOTO_FILE_NAME. saveBitmap then
        // writes to the same path before the name changes, replacing this file.
        File f = new File(Environment.getExternalStorageDirectory(), PHOTO_FILE_NAME);
        FileOutputStream fOut = new FileOutputStream(f);
        image.compress(Bitmap.CompressFormat.JPEG, 100, fOut);

        // The returned bitmap is decoded from the compressed bytes, so it carries the reduced
        // quality rather than the original quality.
        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());// 把压缩后的数据baos存放到ByteArrayInputStream中
        Bitmap bitmap = BitmapFactory.decodeStream(isBm, null, null);// 把ByteArrayInputStream数据生成图片
        return bitmap;
    }

    public File saveBitmap(Bitmap bm) {
        File f = new File(Environment.getExternalStorageDirectory(), PHOTO_FILE_NAME);
        try {
            FileOutputStream out = new FileOutputStream(f);
            bm.compress(Bitmap.CompressFormat.PNG, 90, out);
            out.flush();out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // A new name after each save keeps the next capture from writing over this file.
        PHOTO_FILE_NAME = StringUtilSub.getPhotoFileName();
        // f is returned even when the write failed, so the caller receives a path, not a success
        // flag.
        return f;
    }

    public void upload(File file) {
        // The group id comes from mApiResult, which must already be set. UploadRequestSubscriber
        // handles the server's reply.
        HttpMethods.getInstance().modifyIMGroupAvatar(mApiResult.getId(), file, new UploadRequestSubscriber());
    }

    private void refreshGroupInfo(Group newGroupInfo) {
        if (newGroupInfo == null) {
            // A null group is rejected before RongIM is touched. If RongIM has no instance, the
            // cache refresh is skipped.
            throw new IllegalArgumentException();
        }

        if (RongIM.getInstance() != null) {
            RongIM.getInstance().refreshGroupInfoCache(newGroupInfo);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is not checked here. Each branch instead tests for returned data or an
        // existing file.
        if (requestCode == PHOTO_REQUEST_GELLERY) {// 从相册中获取图片
            if (data != null) {
                Uri uri = data.getData();
                crop(uri);
            }
        } else if (requestCode == PHOTO_REQUEST_CAMERA) {// 拍照
            tempFile = new File(imgCachePath, PHOTO_FILE_NAME);
            tempFile.setReadable(true);
            tempFile.setWritable(true);
            // The crop starts only when FileUtils.haveFile accepts the captured file, so a capture
            // that left no file stops here.
            if (FileUtils.haveFile(tempFile))
                crop(Uri.fromFile(tempFile));

        } else if (requestCode == PHOTO_REQUEST_CUT) {// 剪切
            try {
                // Needs both returned data and the crop output file. The image is then decoded,
                // compressed, saved and uploaded in that order.
                if ((data != null) && FileUtils.haveFile(tempShearFile)) {
                    bitmap = BitmapFactory
                            .decodeStream(getActivity().getContentResolver()
                                    .openInputStream(
                                            Uri.fromFile(tempShearFile)));
                    bitmap = compressImage(bitmap);
                    tempFile = saveBitmap(bitmap);
                    if (tempFile != null) {
                        upload(tempFile);
                    }
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    private class UploadRequestSubscriber extends BaseSubscriberAdapter<JSONObject> {
        @Override
        public void onNext(JSONObject jsonObject) {
            // The server's message is shown as a toast whatever the status. Status 0 then adds a
            // failure toast, and any other status looks for data.avatar.
            int status = jsonObject.optInt("status");
            String message = jsonObject.optString("message");
            if (!TextUtils.isEmpty(message)) {
                ToastUtils.showToast(message);
            }
            if (status == 0) {
                Toast.makeText(getActivity(), "头像上传失败", Toast.LENGTH_SHORT).show();
            } else {
                JSONObject dataObj = jsonObject.optJSONObject("data");
                if (dataObj != null) {
                    String avatarUrl = dataObj.optString("avatar");
                    Glide.with(getActivity()).load(avatarUrl).dontAnimate().into(avatorView);
                    // The new URL is copied into mApiResult, the DemoContext group record and
                    // RongIM's group cache, so other screens that read those show the same avatar.
                    String id = mApiResult.getId();
                    mApiResult.setPortraitUri(avatarUrl);
                    DemoContext.getInstance(GroupAvatarFragment.this.getActivity()).updateGroupInfoById(id, avatarUrl, 1);
                    refreshGroupInfo(new Group(mApiResult.getId(), mApiResult.getName(), Uri.parse(avatarUrl)));
                    tempFile = null;
                }
            }
        }

        @Override
        public void onError(String errorMessage) {
            Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_SHORT).show();
        }
    }
}
