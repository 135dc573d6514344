/*
 * Shows a QR code for sharing one device. The DeviceBean arrives as the "EXTRA_DEVICE" intent
 * extra, initData requests an access code for it, and createQRImage draws that code into the image
 * view at the size initView computed. If a request fails, the refresh image replaces the code and
 * retryEnabled is set, and onClick then sends the same request again when the image is tapped.
 * Push tag and alias binding, a PushDialog and EventBus registration are set up in initData, and
 * onDestroy undoes the registration.
 */
package me.welvelor.hummingbird.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.litesuits.common.assist.Network;
import com.litesuits.common.utils.BitmapUtil;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

import me.welvelor.hekrsdk.action.HekrUser;
import me.welvelor.hekrsdk.action.HekrUserAction;
import me.welvelor.hekrsdk.bean.DeviceBean;
import me.welvelor.hekrsdk.bean.OAuthBean;
import me.welvelor.hummingbird.R;
import me.welvelor.hummingbird.application.BaseActivity;
import me.welvelor.hummingbird.event.PushEvent;
import me.welvelor.hummingbird.util.PushAgent;
import me.welvelor.hummingbird.util.SkinHelper;
import me.welvelor.hummingbird.util.WindowUtil;
import me.welvelor.hummingbird.widget.PushDialog;
import me.welvelor.hummingbird.widget.TitleBar;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ShareActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "ShareActivity";

    public TitleBar titleBar;

    public DeviceBean deviceBean;

    private ImageView qr_code;

    /**
     * Set true only by the createFail callbacks and back to false by initView and a successful
     * retry. onClick reads it to decide whether a tap on the image starts a new request.
     */
    private AtomicBoolean retryEnabled = new AtomicBoolean(false);

    private TextView textView;

    private TextView time_tip;

    // QR图片 宽
    private static int QR_WIDTH;
    // QR图片 高
    private static int QR_HEIGHT;


    /**
     * Obtained in initParams and then used by initData, onEvent and onClick, so initParams has to
     * run before any of them.
     */
    private HekrUserAction hekrUserAction;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initParams(Intent intent, Bundle state) {
        hekrUserAction = HekrUserAction.getInstance(this);
        if (intent != null) {
            // The extra is read through getIntent() rather than the intent parameter. If it is
            // missing or not a DeviceBean, deviceBean stays null and initData sends no code
            // request.
            Serializable serializable = getIntent().getSerializableExtra("EXTRA_DEVICE");
            if (serializable != null && serializable instanceof DeviceBean) {
                deviceBean = (DeviceBean) serializable;
            }
        }
    }

    @Override
    public int bindLayout() {
        return R.layout.activity_share;
    }

    @Override
    public void initView() {
        qr_code = findViewById(R.id.qr_code_img);
        titleBar = findViewById(R.id.title);
        textView = findViewById(R.id.scan_tip);
        time_tip = findViewById(R.id.scan_time_tip);
        ConstraintLayout rl = findViewById(R.id.qr_code_ry);
        // Starts with no retry, so tapping the image does nothing until a request has failed.
        retryEnabled.set(false);
        rl.setBackgroundResource(SkinHelper.getLayoutPressBg(ShareActivity.this));
        textView.setTextColor(SkinHelper.getDark3Color(this));
        // The code is a square 60% of the screen width; a 1080-pixel-wide screen gives 648 by 648.
        // The fields are static, so every ShareActivity instance shares the size computed last.
        QR_WIDTH = (int) (WindowUtil.getScreenWidth(this) * 0.6);
        QR_HEIGHT = (int) (WindowUtil.getScreenWidth(this) * 0.6);
    }

    @Override
    public void setListeners() {
        titleBar.setBack(new TitleBar.BackListener() {
            @Override
            public void click() {
                finish();
            }
        });
        qr_code.setOnClickListener(this);
    }

    @Override
    public void initData() {

        // 绑定tag
        if (!PushAgent.isPushTag()) {
            // Tag binding and alias binding each run only while the push agent reports they are
            // not yet done, so reopening the screen does not repeat them.
            PushAgent.pushTagToServer(this, TAG);
        }
        // 绑定别名
        if (!PushAgent.getBindPushAliasResult()) {
            PushAgent.bindXiaoMiAndGeiTuiAlias(this, TAG);
        }
        // Called here with -1; onEvent calls the same handler with the id carried by each push
        // event.
        PushDialog pushDialog = new PushDialog(this);
        pushDialog.messageHandler(hekrUserAction, -1);


        if (deviceBean != null) {
            Log.i(TAG, "deviceBean:" + deviceBean.toString());
            // The indicator stays up until createQRImage finishes drawing or createFail dismisses
            // it.
            showProgress(false, false);
            // Integer.MAX_VALUE and "ALL" go into the OAuthBean with the device's tid, control key
            // and description. The retry in onClick builds the bean without the two trailing true
            // flags.
            hekrUserAction.oAuthCreateCode(this, TAG, new OAuthBean(hekrUserAction.getUserId(),
                    deviceBean.getDevTid(), deviceBean.getCtrlKey(), Integer.MAX_VALUE, "ALL", deviceBean.getDesc(), true , true), new HekrUser.CreateOAuthQRCodeListener() {
                        @Override
                        public void createSuccess(String accessKey) {
                            if (!TextUtils.isEmpty(accessKey)) {
                                createQRImage(accessKey);
                                // The expiry shown is one hour after the code arrives: 60 × 60 ×
                                // 1000 = 3,600,000 ms added to the current time, formatted by
                                // ms2Date and appended to the share_expired text.
                                time_tip.setText(TextUtils.concat(getString(R.string.share_expired), ms2Date(System.currentTimeMillis() + 60 * 60 * 1000)));
                            }
                        }

                        @Override
                        public void createFail(int errorCode) {
                            // On failure the refresh image replaces the code, and retryEnabled
                            // enables tap-to-retry.
                            dismissProgress();
                            qr_code.setImageBitmap(BitmapUtil.drawableToBitmap(ContextCompat.getDrawable(ShareActivity.this, R.mipmap.scan_refresh)));
                            textView.setText(R.string.activity_share_page_load_error_tip);
                            retryEnabled.set(true);
                        }
                    }
            );
        }
        // Registration comes after the request is sent and is undone in onDestroy, so onEvent only
        // receives PushEvents between these two points.
        EventBus.getDefault().register(this);
    }

    /**
     * A new SimpleDateFormat is built on every call, so no formatter state is shared between
     * callers. It uses the device's default locale and time zone.
     */
    public static String ms2Date(long ms) {
        Date date = new Date(ms);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        return format.format(date);
    }



    /**
     * Runs on the main thread, where the dialog it creates is shown. A push event opens a
     * PushDialog for that event's id; a null or non-push event is only logged.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(PushEvent event) {
        if (event != null) {
            if (event.isPush()) {
                PushDialog pushDialog = new PushDialog(this);
                pushDialog.messageHandler(hekrUserAction, event.getId());
            } else {
                Log.e(TAG, "ShareActivity PushEvent push is false");
            }
        } else {
            Log.e(TAG, "ShareActivity PushEvent is null");
        }
    }

    public void createQRImage(String content) {
        try {
            // Null or empty content returns before any work and leaves the progress indicator as
            // it was.
            if (content == null || "".equals(content) || content.length() < 1) {
                return;
            }
            HashMap<EncodeHintType, String> hints = new HashMap<>();
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
            // 生成二维矩阵,编码时指定大小,不要生成了图片以后再进行缩放,这样会模糊导致识别失败
            BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, QR_WIDTH, QR_HEIGHT, hints);

            // A new int array is all zeros, which in ARGB is fully transparent. Only dark modules
            // are set to BLACK below, so the white background set on the view shows through as the
            // light modules. Rows are stored one after another: with a width of 648, pixel (2, 1)
            // lands at index 1 × 648 + 2 = 650.
            int[] pixels = new int[QR_WIDTH * QR_HEIGHT];
            // 按照二维码的算法,逐个生成二维码的图片,两个for循环是图片横列扫描的结果
            for (int y = 0; y < QR_HEIGHT; y++) {
                for (int x = 0; x < QR_WIDTH; x++) {
                    if (matrix.get(x, y)) {
                        pixels[y * QR_WIDTH + x] = Color.BLACK;
                    }

                }
            }
            // ARGB_8888 keeps the alpha channel that the transparent light modules rely on.
            Bitmap bitmap = Bitmap.createBitmap(QR_WIDTH, QR_HEIGHT, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, QR_WIDTH, 0, 0, QR_WIDTH, QR_HEIGHT);
            if (QR_WIDTH == 0 || QR_HEIGHT == 0) {
                return;
            }

            // This white background behind the transparent pixels is what the light modules of the
            // code show.
            qr_code.setBackgroundResource(R.color.white);
            qr_code.setImageBitmap(bitmap);
            // A finished drawing ends the progress indicator that was started in initData or
            // onClick.
            dismissProgress();
        } catch (WriterException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Hides the progress indicator when the screen leaves view, so a request still pending
        // does not leave it showing.
        dismissProgress();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call at the end of initData.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.qr_code_img) {
            // deviceBean is used below without a null check. retryEnabled becomes true only in a
            // failure callback of a request that needed a non-null deviceBean.
            if (retryEnabled.get()) {
                // Offline, only a toast is shown, and retryEnabled stays true so the user can tap
                // again.
                if (Network.isConnected(this)) {
                    showProgress(false, false);
                    hekrUserAction.oAuthCreateCode(this, TAG, new OAuthBean(hekrUserAction.getUserId(),
                            deviceBean.getDevTid(), deviceBean.getCtrlKey(), Integer.MAX_VALUE, "ALL", deviceBean.getDesc()), new HekrUser.CreateOAuthQRCodeListener() {
                                @Override
                                public void createSuccess(String accessKey) {
                                    if (!TextUtils.isEmpty(accessKey)) {
                                        createQRImage(accessKey);
                                        // A successful retry clears the flag and restores the
                                        // normal scan tip. The expiry text from the first request
                                        // is left unchanged.
                                        retryEnabled.set(false);
                                        textView.setText(getString(R.string.activity_share_qr_code_tip));
                                    }
                                }

                                @Override
                                public void createFail(int errorCode) {
                                    dismissProgress();
                                    qr_code.setImageBitmap(BitmapUtil.drawableToBitmap(ContextCompat.getDrawable(ShareActivity.this, R.mipmap.scan_refresh)));
                                    textView.setText(R.string.activity_share_page_load_error_tip);
                                    retryEnabled.set(true);
                                }
                            }
                    );
                } else {
                    showToast(getString(R.string.activity_share_tip));
                }
            }
        }
    }
}
