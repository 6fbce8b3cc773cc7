/*
 * Collects photos of the front and back of an ID card, then uploads them and opens the next step
 * of the account-opening flow. Tapping either image view opens a ShowPopupWindow tagged with that
 * side's id. The result comes back through onActivityResult, which stores an encoded image string
 * in the shared userInfo and shows a preview. tvNextStep sends both images through
 * serverManager.upLoadIDCard202 while a progress dialog is shown. When the dialog is dismissed,
 * the outcome that the upload left in userInfo decides whether an error dialog appears or which
 * screen opens next.
 */
package com.calvonix.activity.open;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.calvonix.util.ActivityFactory;
import com.calvonix.util.IConents;
import com.calvonix.utils.BitmapUtils;
import com.calvonix.utils.NetWorkUtil;
import com.calvonix.view.DialogFactory;
import com.calvonix.view.DialogView;
import com.calvonix.view.ProgressView;

public class UploadIdCardFor202Activity extends BaseActivity {
    private Button tvNextStep;
    private ImageView layoutFrontImage;
    private ImageView layoutBehandImage;
    private ShowPopupWindow showWindow;
    /**
     * Tags passed to ShowPopupWindow so the popup knows which side of the card it is choosing a
     * picture for.
     */
    private String mIdFront = "zt_idCardFront", mIdBehand = "zt_idCardBehand";
    private String mFilePathFront, mFilePathBehand;
    private ProgressView progressView;

    @Override
    protected void doOnCreate(Bundle savedInstanceState) {
        setContentView(mResource.getLayoutIdByName("zt_open_activity_upload_idcard_layout"));
        initView();
    }

    private void initView() {
        tvNextStep = (Button) findViewById(mResource.getIdByName("tv_next_stepp"));
        layoutFrontImage = (ImageView) findViewById(mResource.getIdByName("ll_addIDCardFront"));
        layoutBehandImage = (ImageView) findViewById(mResource.getIdByName("ll_addIDCardBehand"));

        ViewGroup.LayoutParams params = layoutFrontImage.getLayoutParams();
        // The width is 73% of the display width, and the height is 63.2% of that width. On a
        // 1080-pixel-wide display this gives 788.4, cast to 788 wide, and 788.4 * 0.632 = 498.27,
        // cast to 498 high.
        params.width = (int) (getWindowManager().getDefaultDisplay().getWidth() * 0.73);
        params.height = (int) (getWindowManager().getDefaultDisplay().getWidth() * 0.73 * 0.632);
        // The same params object is applied to both views, so the front and back previews always
        // get the same size.
        layoutFrontImage.setLayoutParams(params);
        layoutBehandImage.setLayoutParams(params);

        tvNextStep.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                tvNextStep();
            }
        });

        layoutFrontImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A new popup is built on every tap and replaces the earlier reference in
                // showWindow.
                showWindow = new ShowPopupWindow(UploadIdCardFor202Activity.this, IConents.CONFIG.frontLabel, mIdFront);
                showWindow.showAtLocation((View) findViewById(mResource.getIdByName("ll_addIDCardFront")),
                        Gravity.BOTTOM, 0, 0);
            }
        });

        layoutBehandImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showWindow = new ShowPopupWindow(UploadIdCardFor202Activity.this, IConents.CONFIG.behandLabel, mIdBehand);
                showWindow.showAtLocation((View) findViewById(mResource.getIdByName("ll_addIDCardFront")),
                        Gravity.BOTTOM, 0, 0);
            }
        });

        // Resets the shared userInfo before any picture is chosen. Its image fields are what
        // onActivityResult and tvNextStep test later.
        userInfo.clearData();

        // step progress indicator
        progressView = (ProgressView) findViewById(R.id.progressView_upload);
        // The indicator starts at step 1 and moves to step 2 in onActivityResult once either side
        // holds an image string.
        progressView.setWhich_one(1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK, such as a cancelled picker, change nothing and leave the
        // step indicator as it is.
        if (resultCode == RESULT_OK) {
            Bitmap bm = null;
            switch (requestCode) {
                case IConents.CONFIG.REQUEST_NATIVE_FRONT_PHOTO:// gallery_FRONT
                    if (data != null) {
                        String path;
                        Uri uri = data.getData();
                        // A URI with an authority is resolved to a file path through the
                        // MediaStore DATA column. A URI without one has its own path used directly
                        // as the file path.
                        if (!TextUtils.isEmpty(uri.getAuthority())) {
                            Cursor cursor = getContentResolver().query(uri,
                                    new String[] {
                                        MediaStore.Images.Media.DATA
                                    }, null, null, null);
                            // A null or empty cursor, or one without the DATA column, returns early,
                            // so the progress step is not updated.
                            if (null == cursor || !cursor.moveToFirst() || cursor.getColumnIndex(MediaStore.Images.Media.DATA) < 0) {
                                if (null != cursor) {
                                    cursor.close();
                                }
                                toast("图片没找到", false);
                                return;
                            }
                            path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                            cursor.close();
                        } else {
                            path = uri.getPath();
                        }

                        // The stored string is the zoomImage output, while the preview shows the
                        // unzoomed bitmap. If either throws, as for a file that decodes to no
                        // bitmap, the user is told and the step check below still runs.
                        bm = BitmapUtils.getBitmapFromFileLimitSize(path, 300);
                        try {
                            userInfo.setImageIdFront(BitmapUtils.zoomImage(bm));
                            layoutFrontImage.setBackgroundDrawable(new BitmapDrawable(bm));
                        } catch (Exception e) {
                            e.printStackTrace();
                            toast("图片没找到", false);
                        }
                    } else {
                        toast("图片没找到", false);
                        return;
                    }
                    break;
                // Mirrors the front gallery branch, but stores into the back-side field and
                // preview.
                case IConents.CONFIG.REQUEST_NATIVE_PHOTO_BEHAND:// gallery_BEHAND
                    if (data != null) {
                        String path;
                        Uri uri = data.getData();
                        if (!TextUtils.isEmpty(uri.getAuthority())) {
                            Cursor cursor = getContentResolver().query(uri,
                                    new String[] {
                                        MediaStore.Images.Media.DATA
                                    }, null, null, null);
                            if (null == cursor || !cursor.moveToFirst() || cursor.getColumnIndex(MediaStore.Images.Media.DATA) < 0) {
                                if (null != cursor) {
                                    cursor.close();
                                }
                                toast("图片没找到", false);
                                return;
                            }
                            path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                            cursor.close();
                        } else {
                            path = uri.getPath();
                        }

                        bm = BitmapUtils.getBitmapFromFileLimitSize(path, 300);
                        try {
                            userInfo.setImageIdBehand(BitmapUtils.zoomImage(bm));
                            layoutBehandImage.setBackgroundDrawable(new BitmapDrawable(bm));
                        } catch (Exception e) {
                            e.printStackTrace();
                            toast("图片没找到", false);
                        }
                    } else {
                        toast("图片没找到", false);
                        return;
                    }
                    break;
                // For camera results, the helper stores the Base64 string from the result as it is
                // and decodes it only for the preview, unlike the gallery branches, which store
                // zoomImage output.
                case IConents.CONFIG.REQUEST_CAPTURE_PHOTO:// camara
                    bm = getImageByCameraFront(data);
                    layoutFrontImage.setBackgroundDrawable(new BitmapDrawable(bm));
                    break;
                case IConents.CONFIG.REQUEST_CAPTURE_PHOTO_BEHAND:// camara
                    bm = getImageByCameraBehand(data);
                    layoutBehandImage.setBackgroundDrawable(new BitmapDrawable(bm));
                    break;
                default:
                    break;
            }

            // One side is enough to advance the indicator. tvNextStep still requires both sides
            // before uploading.
            if (!TextUtils.isEmpty(userInfo.getImageIdFront()) || !TextUtils.isEmpty(userInfo.getImageIdBehand()))
                progressView.setWhich_one(2);
        }
    }

    /**
     * 下一步
     */
    private void tvNextStep() {
        // Checks run in order: network first, then both image strings. Each failure shows its own
        // message dialog instead of uploading.
        if (NetWorkUtil.isNetWorkAvailable(activity)) {
            if (!TextUtils.isEmpty(userInfo.getImageIdFront()) && !TextUtils.isEmpty(userInfo.getImageIdBehand())) {
                // These fields are preset to a failure state before the upload starts: both cert
                // fields are cleared, isSuccess is false and the error text is a network-error
                // message. If the upload does not overwrite them, onDismiss shows that preset
                // message.
                userInfo.setCerfront("");
                userInfo.setCertnegative("");
                userInfo.setIsSuccess(false);
                userInfo.setError_info("网络异常，请重新尝试");

                DialogFactory.createProgressDialog(activity, "正在上传，请稍候",
                        new DialogFactory.ProgressDialogCallback() {
                            double mpssim = 0.0;

                            @Override
                            public void onCancel(ProgressDialog dialog) {
                            }

                            @Override
                            public void onShow(ProgressDialog dialog) {
                                // The upload is started from onShow, so it begins only once the
                                // progress dialog is visible. onDismiss then reads the fields the
                                // upload left in userInfo.
                                serverManager.upLoadIDCard202(userInfo);
                            }

                            @Override
                            public void onException(ProgressDialog dialog, Exception e) {
                            }

                            @Override
                            public void onDismiss(ProgressDialog dialog) {
                                if (userInfo.isSuccess()) {
                                    toast("上传成功", false);
                                    // A non-empty cerfront after a successful upload opens the OCR
                                    // callback screen. Otherwise the manual ID check screen opens.
                                    if (!TextUtils.isEmpty(userInfo.getCerfront())) {
                                        ActivityFactory.startActivity(activity, IDImageCallbackFromOCR.class);
                                    } else {
                                        ActivityFactory.startActivity(activity, CheckIdCardInfoActivity.class);
                                    }
                                } else {
                                    DialogView dialogView = new DialogView(activity);
                                    dialogView.setMessage(userInfo.getError_info());
                                    dialogView.show();
                                }
                            }
                        }).show();
            } else {
                DialogView dialogView = new DialogView(activity);
                dialogView.setMessage("请上传身份证正反面照片");
                dialogView.show();
            }
        } else {
            DialogView dialogView = new DialogView(activity);
            dialogView.setMessage("网络不可用,请稍候再试");
            dialogView.show();
        }
    }

    /**
     * 从相机拍照中得到image
     */
    private Bitmap getImageByCameraFront(Intent data) {
        Bitmap bm = null;
        if (data != null) {
            // The "fileTimeName" extra holds the captured image as a Base64 string. It is saved
            // unchanged as the front image and decoded into a bitmap for the preview.
            String fileStr = data.getStringExtra("fileTimeName");
            userInfo.setImageIdFront(fileStr);
            byte[] buff = com.calvonix.utils.Base64.decode(fileStr);
            bm = BitmapFactory.decodeByteArray(buff, 0, buff.length);
        }
        return bm;
    }

    /**
     * Same as getImageByCameraFront, but writes the back-side image field.
     */
    private Bitmap getImageByCameraBehand(Intent data) {
        Bitmap bm = null;
        if (data != null) {
            String fileStr = data.getStringExtra("fileTimeName");
            userInfo.setImageIdBehand(fileStr);
            byte[] buff = com.calvonix.utils.Base64.decode(fileStr);
            bm = BitmapFactory.decodeByteArray(buff, 0, buff.length);
        }
        return bm;
    }

}
