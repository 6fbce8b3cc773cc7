/*
 * Shows a popup that lets the user supply one side of an ID-card picture, either from the in-app
 * camera activity or from a picked JPEG. The constructor stores the side label and file name,
 * inflates the layout, attaches the two click listeners and then configures the window. Each click
 * calls startActivityForResult on the host Activity with a request code that encodes both the
 * source and the side, then dismisses the popup. The host's onActivityResult must therefore handle
 * all four codes.
 */
package com.calvonix.activity.open;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.calvonix.util.IConents;
import com.calvonix.util.LogUtils;
import com.calvonix.utils.MResource;

@SuppressLint("ViewConstructor")
public class ShowPopupWindow extends PopupWindow {
    /**
     * Kept as an Activity rather than a plain Context because results of the launched activities
     * must return to it.
     */
    private Activity context;
    private View view;
    private TextView tv_uploadIdcardInfo;
    private ImageView ivCaptureIDPicCamera;
    private ImageView ivNativeIDPic;
    /**
     * Sent only on the camera path, as the "fileTimeName" extra.
     */
    private String fileTimeName;
    private MResource mResource;
    /**
     * Compared with frontLabel and behandLabel to choose the title text and the request codes.
     */
    private int FrontOrBehandLebalInfo;

    public ShowPopupWindow(Activity context, int FrontOrBehandLebalInfo, String fileTimeName) {
        super(context);
        this.context = context;
        this.fileTimeName = fileTimeName;
        this.FrontOrBehandLebalInfo = FrontOrBehandLebalInfo;
        // Must run before initView, which looks up the layout and view ids by name through it.
        mResource = MResource.initMResource(context);
        // initView has to come before setOnListener, because the listeners attach to views
        // inflated there.
        initView();
        setOnListener();
        this.setContentView(view);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setFocusable(true);
        // The 0xb0 alpha is 176 of 255, about 69% opaque black.
        ColorDrawable bgcolor = new ColorDrawable(0xb0000000);
        this.setBackgroundDrawable(bgcolor);
        this.setOutsideTouchable(false);
    }

    private void setOnListener() {
        ivCaptureIDPicCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both sides open the same camera activity, and only the request code tells the
                // host which side was captured.
                if (FrontOrBehandLebalInfo == IConents.CONFIG.frontLabel) {
                    LogUtils.d("身份证正面拍照按钮被点击了---->", fileTimeName);
                    Intent intentToCaptureByCustomCamera = new Intent(context, ToCapturePhotoByCustomCameraActivity.class);
                    intentToCaptureByCustomCamera.putExtra("fileTimeName", fileTimeName);
                    context.startActivityForResult(intentToCaptureByCustomCamera, IConents.CONFIG.REQUEST_CAPTURE_PHOTO);
                } else if (FrontOrBehandLebalInfo == IConents.CONFIG.behandLabel) {
                    Intent intentToCaptureByCustomCamera = new Intent(context, ToCapturePhotoByCustomCameraActivity.class);
                    intentToCaptureByCustomCamera.putExtra("fileTimeName", fileTimeName);
                    context.startActivityForResult(intentToCaptureByCustomCamera, IConents.CONFIG.REQUEST_CAPTURE_PHOTO_BEHAND);
                }
                // Runs even when the label matches neither side, so such a click only closes the
                // popup.
                dismiss();
            }
        });
        ivNativeIDPic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (FrontOrBehandLebalInfo == IConents.CONFIG.frontLabel) {
                    Intent intentFromGallery = new Intent();
                    intentFromGallery.setType("image/jpg");
                    intentFromGallery.setAction(Intent.ACTION_GET_CONTENT);
                    context.startActivityForResult(intentFromGallery, IConents.CONFIG.REQUEST_NATIVE_FRONT_PHOTO);
                } else if (FrontOrBehandLebalInfo == IConents.CONFIG.behandLabel) {
                    // Unlike the front path, this adds CATEGORY_OPENABLE, which limits choices to
                    // content that can be opened as a stream.
                    Intent getImageBehand = new Intent(Intent.ACTION_GET_CONTENT);
                    getImageBehand.addCategory(Intent.CATEGORY_OPENABLE);
                    getImageBehand.setType("image/jpg");
                    context.startActivityForResult(getImageBehand, IConents.CONFIG.REQUEST_NATIVE_PHOTO_BEHAND);
                }
                dismiss();
            }
        });
    }

    private void initView() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, so the window size comes from the setWidth and setHeight calls
        // in the constructor.
        view = inflater.inflate(mResource.getLayoutIdByName("zt_open_layout_exit"), null);
        ivCaptureIDPicCamera = (ImageView) view.findViewById(mResource.getIdByName("iv_capture_idCardPicUpload_new"));
        ivNativeIDPic = (ImageView) view.findViewById(mResource.getIdByName("iv_native_PicUpload_new"));
        tv_uploadIdcardInfo = (TextView) view.findViewById(mResource.getIdByName("tv_uploadIdcardInfo"));
        // If the label matches neither side, the title keeps whatever text the layout gives it.
        if (FrontOrBehandLebalInfo == IConents.CONFIG.frontLabel) {
            tv_uploadIdcardInfo.setText("身份证正面照");
        } else if (FrontOrBehandLebalInfo == IConents.CONFIG.behandLabel) {
            tv_uploadIdcardInfo.setText("身份证背面照");
        }

    }
}
