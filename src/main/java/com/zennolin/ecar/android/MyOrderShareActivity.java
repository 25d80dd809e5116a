/*
 * Lets the user write a text, optionally attach a square picture from the gallery or camera, and
 * share a webpage link with that text and a thumbnail through the WeChat SDK. Setup runs in a
 * Runnable posted 30 ms after onCreate, which builds the views, the share dialog, the result
 * receiver and the IWXAPI, and takes imageUri from ResUtil.getFilePath. Picking a picture chains
 * two activity results: the source comes back first, then a system crop, after which showSelPic
 * stores the cropped file path as imgPic's tag. shareContent later reads that tag for the
 * thumbnail, and a success report from the registered receiver ends the activity with RESULT_OK.
 */
package com.zennolin.ecar.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennolin.ecar.android.ui.view.MainTitle;
import com.zennolin.ecar.android.ui.view.ShareView;
import com.zennolin.ecar.android.utils.ResUtil;
import com.zennolin.ecar.android.utils.StringHelper;
import com.zennolin.ecar.android.utils.TakePicUtil;
import com.zennolin.ecar.android.utils.interactive.DPIUtil;
import com.zennolin.ecar.android.utils.service.WXShareReceiver;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.draberia.Alter.ui.CusAlertDialog;

import java.io.File;
import java.io.FileNotFoundException;

public class MyOrderShareActivity extends Activity {
    private Handler handler = new Handler();

    // 微信
    private IWXAPI api;
    /**
     * Registered in initCtrls and unregistered in onDestroy; its onSucc finishes the activity with
     * RESULT_OK, while onFail leaves the screen open.
     */
    private WXShareReceiver wxShareReceiver;
    private EditText txtShareContent;
    private TextView txtShare;
    private ImageView imgPic;
    private ImageView imgAddPic;
    private MainTitle mainTitle;
    /**
     * Share-target dialog built once in initCtrls, shown by showShareDialog and dismissed once a
     * target has been chosen and the request sent.
     */
    private AlertDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_order_share);
        // The views, listeners, receiver, imageUri and api are set only when this Runnable runs,
        // so none of them exists during onCreate itself.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                initCtrls();
                // This one Uri is the camera's output file and afterwards both the input and the
                // output of the camera crop, so it must be set before any picture request starts.
                imageUri = ResUtil.getFilePath(MyOrderShareActivity.this);
                api = WXAPIFactory.createWXAPI(MyOrderShareActivity.this,
                        "YOUR_WX_APP_ID");
                api.registerApp("YOUR_WX_APP_ID");
            }
        }, 30L);

    }

    private void initCtrls() {
        imgPic = (ImageView) findViewById(R.id.imgPic);
        imgAddPic = (ImageView) findViewById(R.id.imgAddPic);
        txtShare = (TextView) findViewById(R.id.txtShare);
        txtShareContent = (EditText) findViewById(R.id.txtShareContent);
        mainTitle = (MainTitle) findViewById(R.id.mainTitle);
        mainTitle.setTitleText("分享");
        mainTitle.HideThers();

        // The chosen type goes to shareContent 30 ms later, and the dialog is dismissed only after
        // the request has been sent; type 2 selects the timeline scene.
        ShareView sv = new ShareView(this, new ShareView.IShareListener() {
            @Override
            public void onSelect(final int type) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        shareContent(type);
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                    }
                }, 30L);

            }
        });
        dialog = new CusAlertDialog.Builder(this).setTitle("分享到").setView(sv)
                .create();

        txtShare.setOnClickListener(onClickListener);
        imgAddPic.setOnClickListener(onClickListener);
        // 微信分享
        wxShareReceiver = new WXShareReceiver(this, new WXShareReceiver.IResultListener() {

            @Override
            public void onSucc(String transaction, String data) {
                setResult(Activity.RESULT_OK);
                finish();
            }

            @Override
            public void onFail(String transaction, String data) {

            }
        });
        // Broadcasts carrying this action reach wxShareReceiver until onDestroy unregisters it.
        registerReceiver(wxShareReceiver, new IntentFilter(
                "com.zennolin.ecar.android.share.wx"));

    }

    /**
     * Shared by txtShare and imgAddPic and dispatched by view id, so any other view given this
     * listener does nothing.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.txtShare:
                    // 分享
                    showShareDialog();
                    break;
                case R.id.imgAddPic:
                    reflashImg();
                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the registerReceiver call made in initCtrls.
        ResUtil.unregisterReceiverSafe(wxShareReceiver, this);
    }

    /**
     * 获取调用系统相机拍的原始图片的临时路径
     */
    private Uri imageUri;
    /**
     * Path of the picture showSelPic will load: the 'x'-suffixed crop written by cropPhoto, or
     * imageUri's path after a camera crop.
     */
    private String tmpUrl;

    /**
     * Request codes for onActivityResult; the gallery crop result uses the literal 100 rather than
     * one of these.
     */
    public static final int CODE_OF_PHOTO = 0;// 相册
    public static final int CODE_OF_CAMERA = 1;// 相机
    public static final int CODE_OF_PREVIEW = 3;// 编辑界面返回
    public static final int CROP_BIG_PICTURE = 4;// 调用系统裁剪

    /**
     * Results other than RESULT_OK, such as a cancelled pick or crop, are ignored and the current
     * picture stays. Gallery runs CODE_OF_PHOTO, then cropPhoto, then request 100 and showSelPic;
     * camera runs CODE_OF_CAMERA, then cropImageUri, then CROP_BIG_PICTURE, which decodes the
     * result and continues into case 100.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case CODE_OF_PHOTO:// 拿相册
                    if (resultCode == RESULT_OK) {
                        String fileUrl = TakePicUtil.getFileUrl(this, data.getData());
                        if (fileUrl != null) cropPhoto(fileUrl);// a pick with no file behind it is not cropped
                    }
                    break;

                case CODE_OF_CAMERA:// 拿相机
                    // The camera has already written the photo to imageUri; it is cropped in place
                    // to 300 x 300 and returns as CROP_BIG_PICTURE.
                    cropImageUri(imageUri, 300, 300, CROP_BIG_PICTURE);
                    break;

                // There is no break here, so this case falls through into case 100, and
                // showSelPic(tmpUrl) also runs, recording the path as imgPic's tag for sharing.
                case CROP_BIG_PICTURE:// 取出相机返回的图片
                    if (imageUri != null) {
                        tmpUrl = imageUri.getPath();

                        Bitmap bitmap = decodeUriAsBitmap(imageUri);
                        imgPic.setImageBitmap(bitmap);
                    }
                case 100:// 相册选好后
                    // The Runnable reads the tmpUrl field when it runs 30 ms later, not when it is
                    // posted.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showSelPic(tmpUrl);
                        }
                    }, 30L);
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Builds a webpage message whose description is the user's text, or a default text when the
     * box is empty. The thumbnail comes from the path in imgPic's tag, or from the launcher icon
     * when no path is set.
     */
    private void shareContent(int type) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = "http://www.carapp.example/download";
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = "安途，汽车服务新选择";
        // 未填写内容时使用默认文案
        msg.description = StringHelper.isNullOrEmpty(txtShareContent.getText()
                .toString()) ? "我刚在安途做了一次汽车保养服务。价格透明服务好，先行赔付有保靠！快来下载安途APP去体验吧~" : txtShareContent
                .getText().toString();
        Bitmap thumb = null;
        // Only showSelPic sets this tag, so until a picture has been chosen the launcher icon is
        // used.
        if (StringHelper.isNullOrEmpty((String) imgPic.getTag())) {
            thumb = BitmapFactory.decodeResource(getResources(),
                    R.drawable.ic_launcher);
        } else {
            thumb = getThumbBmp((String) imgPic.getTag());
        }
        msg.thumbData = ResUtil.bmpToByteArray(thumb, true);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = this.buildTransaction("webpage");
        req.message = msg;
        // 类型 2 分享到朋友圈，否则分享给好友
        req.scene = type == 2 ? SendMessageToWX.Req.WXSceneTimeline
                : SendMessageToWX.Req.WXSceneSession;
        api.sendReq(req);
    }

    /**
     * Scales to a fixed 150 x 150 whatever the aspect ratio, e.g. a 300 x 300 crop halves on each
     * side. The full-size decode is recycled, so only the thumbnail stays in memory.
     */
    private Bitmap getThumbBmp(String path) {
        Bitmap bmp = BitmapFactory.decodeFile(path);
        if (bmp == null) {// the file is missing or unreadable: the launcher icon stands in, as with no picture
            return BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
        }
        Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 150, 150, true);
        bmp.recycle();
        return thumbBmp;
    }

    /**
     * Prefixes the current time in milliseconds with the type, e.g. type "webpage" at time 12345
     * gives "webpage12345", and a null type gives just "12345".
     */
    private String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis())
                : type + System.currentTimeMillis();
    }

    /**
     * Reads through the content resolver, so any Uri the crop wrote to can be decoded; returns
     * null when the stream cannot be opened, and imgPic then shows no image.
     */
    private Bitmap decodeUriAsBitmap(Uri uri) {
        Bitmap bitmap = null;
        try {
            bitmap = BitmapFactory
                    .decodeStream(getContentResolver().openInputStream(uri));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        }
        return bitmap;
    }

    /**
     * Sizes the window after show() to 85% of DPIUtil's width and 30% of its height, e.g. a 1080 x
     * 1920 screen gives 918 x 576.
     */
    private void showShareDialog() {
        dialog.show();
        dialog.getWindow().setLayout(
                (int) (DPIUtil.getWidth() * 0.85),
                (int) (DPIUtil.getHeight() * 0.3));

    }

    int orientations;

    /**
     * Offers the gallery (item 0) or the camera (any other item); both come back through
     * onActivityResult as CODE_OF_PHOTO or CODE_OF_CAMERA.
     */
    private void reflashImg() {
        String[] d = {"相册", "相机"};
        AlertDialog.Builder bd = new CusAlertDialog.Builder(this);
        // This local dialog shadows the share dialog field, which stays unchanged.
        AlertDialog dialog = bd.setTitle(getString(R.string.change_img_source))
                .setItems(d, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int pos) {
                        if (pos == 0) {
                            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                            intent.addCategory(Intent.CATEGORY_OPENABLE);
                            intent.setType("image/*");
                            startActivityForResult(Intent.createChooser(intent,
                                    getString(R.string.select_img)), CODE_OF_PHOTO);
                        } else {
                            // 打开系统相机
                            Intent intent = new Intent(
                                MediaStore.ACTION_IMAGE_CAPTURE);
                            // The camera writes the full photo to imageUri, which onActivityResult
                            // then crops in place.
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                            startActivityForResult(intent, CODE_OF_CAMERA);
                        }
                    }

                }).create();
        dialog.show();
    }

    /**
     * Asks the system crop activity for a 1:1 crop scaled to outputX x outputY and writes it back
     * to the Uri it reads, so the photo file is replaced by the crop. With return-data false the
     * result is read from that Uri, not from the returned intent.
     */
    private void cropImageUri(android.net.Uri uri, int outputX, int outputY,
                              int requestCode) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", outputX);
        intent.putExtra("outputY", outputY);
        intent.putExtra("scale", true);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true); // no face detection
        startActivityForResult(intent, requestCode);
    }

    /**
     * Leaves the gallery file as it is and writes the crop beside it with an 'x' before the
     * extension, e.g. /pics/car.jpg becomes /pics/carx.jpg. The path must contain a '.' for the
     * substring calls, and the result arrives as request 100.
     */
    private void cropPhoto(String fileUrl) {
        File file = new File(fileUrl);
        tmpUrl = file.getAbsolutePath();
        tmpUrl = tmpUrl.substring(0, tmpUrl.lastIndexOf(".")) + "x"
                + tmpUrl.substring(tmpUrl.lastIndexOf("."));
        Uri urix = Uri.fromFile(new File(tmpUrl));
        // 启动gallery去剪辑这个照片
        final Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(Uri.fromFile(file), "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 300);
        intent.putExtra("outputY", 300);
        intent.putExtra("scale", true);
        intent.putExtra("return-data", false);// 不返回剪裁后的BitMap
        // 裁剪后的图片保存到 urix
        intent.putExtra(MediaStore.EXTRA_OUTPUT, urix);
        intent.putExtra("outputFormat", "JPEG");
        intent.putExtra("noFaceDetection", false);
        startActivityForResult(intent, 100);

    }

    /**
     * 显示选中的图片
     */
    private void showSelPic(String tmpUrl) {
        // A null or empty path, e.g. before any crop has run, leaves imgPic as it was.
        if (!StringHelper.isNullOrEmpty(tmpUrl)) {
            Bitmap bm = BitmapFactory.decodeFile(tmpUrl);
            imgPic.setImageBitmap(bm);
            // shareContent reads this tag to build the thumbnail.
            imgPic.setTag(tmpUrl);
        }
    }

}
