/*
 * Shows one contact's avatar full-screen in a zoomable image view and lets the user save it to the
 * device gallery. onCreate reads the UserInfo extra, starts an asynchronous Glide load of its
 * avatar URL and attaches the long-press handler. That handler reads whatever bitmap the load has
 * placed in the view, so saving only works after the load succeeded. The URL kept in imgUrl is
 * shared by the loader and the save step, which derives the saved image's name from it.
 */
package com.dravevo.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.dravevo.base.BaseActivity;
import com.dravevo.enterplorer.R;
import com.dravevo.model.UserInfo;
import com.dravevo.ui.view.CollectionLongPressDialog;
import com.dravevo.ui.view.TouchImageView;
import com.dravevo.utils.ToastUtils;

import java.io.File;

public class ContactsAvatarActivity extends BaseActivity {

    TouchImageView avatar;
    UserInfo userInfo;
    String imgUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contacts_avatar);
        getWindow().setBackgroundDrawable(null);
        avatar = (TouchImageView) findViewById(R.id.avatar);
        // The launching intent must carry a UserInfo under "userinfo"; without it userInfo is null
        // and the next line throws.
        userInfo = (UserInfo) getIntent().getSerializableExtra("userinfo");
        imgUrl = userInfo.getAvatar();
        // Glide.with(this) binds the request to this activity's lifecycle, and ALL caches both the
        // downloaded source and the decoded result on disk, so reopening the same avatar can skip
        // the network.
        Glide.with(this)
                .load(imgUrl)
                .asBitmap()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        BitmapDrawable bitmapDrawable = (BitmapDrawable) avatar.getDrawable();
                        if (bitmapDrawable != null && bitmapDrawable.getBitmap().isRecycled()) {
                            bitmapDrawable.getBitmap().recycle();
                        }
                        avatar.setImageBitmap(resource);
                    }

                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        super.onLoadFailed(e, errorDrawable);
                        avatar.setVisibility(View.GONE);
                        Toast.makeText(ContactsAvatarActivity.this, "图片加载失败", Toast.LENGTH_SHORT).show();
                    }
                });
        initViewListener();
    }


    @Override
    protected void onDestroy() {
        if (this.avatar.getDrawable() != null && ((BitmapDrawable) avatar.getDrawable()).getBitmap().isRecycled()) {
            ((BitmapDrawable) avatar.getDrawable()).getBitmap().recycle();
        }
        super.onDestroy();
    }

    private void initViewListener() {
        avatar.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Declared final so the click listener created below can capture the bitmap.
                final Bitmap bitmap;
                Drawable drawable = avatar.getDrawable();
                // A null drawable means no image has been set yet; the long press is then consumed
                // without any feedback.
                if (drawable != null) {
                    BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
                    bitmap = bitmapDrawable.getBitmap();
                    if (bitmap == null) {
                        ToastUtils.showToast("下载头像失败");
                    } else {
                        // Reuses the collection long-press dialog layout: its delete button is
                        // relabelled and recoloured as the save action, and its title is hidden.
                        final CollectionLongPressDialog dialog = new CollectionLongPressDialog(ContactsAvatarActivity.this, R.style.MyDialogStyle);
                        dialog.setCanceledOnTouchOutside(true);
                        View view = dialog.getCustomView();
                        TextView btn = (TextView) view.findViewById(R.id.del_collection);
                        btn.setText("保存头像到本地");
                        btn.setBackgroundColor(getResources().getColor(R.color.white));
                        btn.setTextColor(getResources().getColor(io.rong.sight.R.color.black));
                        TextView title = (TextView) view.findViewById(R.id.collection_title);
                        title.setVisibility(View.GONE);

                        btn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                File externalStorageDirectory;
                                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                                    externalStorageDirectory = new File("/sdcard/DCIM/camera");
                                } else {
                                    externalStorageDirectory = new File("/system/DCIM/camera");
                                }
                                // The name is the URL's last path segment including its leading
                                // slash, e.g. "x/y/photo.jpg" gives "/photo.jpg"; a URL without
                                // any '/' makes substring(-1) throw.
                                File header = new File(externalStorageDirectory, imgUrl.substring(imgUrl.lastIndexOf("/")));
                                // The bitmap itself goes into the media store under that title;
                                // the file built above is only used to form the path sent in the
                                // media-scan broadcast.
                                MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, imgUrl.substring(imgUrl.lastIndexOf("/")), null);
                                sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", Uri.fromFile(new File(header.getAbsolutePath()))));
                                // The success toast is shown without checking what insertImage
                                // returned.
                                ToastUtils.showToast("保存头像成功");
                            }

                        });
                        dialog.show();
                    }
                }

                // Returning true consumes the long press in every branch, so no ordinary click is
                // performed after it.
                return true;
            }
        });

    }

}
