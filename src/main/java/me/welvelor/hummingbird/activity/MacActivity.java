/*
 * Shows the string passed as the "mac" intent extra as a square QR code whose side is 60% of the
 * screen width. initParams stores the extra, initView binds the views and computes the size, and
 * initData hands the string to createQRImage. createQRImage reads both the size and the image
 * view, so it needs initView to have run first. An absent or empty string leaves the image unset,
 * and the back button in the title bar closes the screen.
 */
package me.welvelor.hummingbird.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import me.welvelor.hummingbird.R;
import me.welvelor.hummingbird.application.BaseActivity;
import me.welvelor.hummingbird.util.SkinHelper;
import me.welvelor.hummingbird.util.WindowUtil;
import me.welvelor.hummingbird.widget.TitleBar;

public class MacActivity extends BaseActivity {


    public String mac;
    private ImageView qr_code;
    public TitleBar titleBar;
    private TextView time_tip;
    private TextView textView;
    /**
     * Side lengths in pixels for the bitmap. They are static, so every instance shares them, and
     * initView overwrites them each time from the current screen width.
     */
    private static int QR_WIDTH;
    private static int QR_HEIGHT;
    private static final String TAG = MacActivity.class.getSimpleName();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initParams(Intent intent, Bundle savedInstanceState) {

        if (intent != null) {
            mac = intent.getStringExtra("mac");
        }
    }

    @Override
    public void initView() {
        qr_code = findViewById(R.id.qr_code_img);
        titleBar = findViewById(R.id.title);
        textView = findViewById(R.id.scan_tip);
        time_tip = findViewById(R.id.scan_time_tip);
        ConstraintLayout qr_code_ry = findViewById(R.id.qr_code_ry);
        qr_code_ry.setBackgroundResource(SkinHelper.getLayoutPressBg(this));
        textView.setTextColor(SkinHelper.getDark3Color(this));

        // Both sides use the width, so the code is square: on a 1080-pixel-wide screen, 1080 * 0.6
        // = 648, giving a 648 by 648 bitmap.
        QR_WIDTH = (int) (WindowUtil.getScreenWidth(this) * 0.6);
        QR_HEIGHT = (int) (WindowUtil.getScreenWidth(this) * 0.6);



    }

    @Override
    public void setListeners() {
        titleBar.setBack(new TitleBar.BackListener() {
            @Override
            public void click() {
                MacActivity.this.finish();
            }
        });
    }


    @Override
    public void initData() {

        createQRImage(mac);
    }


    /**
     * 传入的毫秒值
     *
     * @param ms
     */
    public static String ms2Date(long ms) {
        // Formats milliseconds since the epoch with the default locale and time zone; for example,
        // 0 gives 1970-01-01 00:00:00 when the zone is UTC.
        Date date = new Date(ms);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        return format.format(date);
    }

    /**
     * 以 utf-8 编码生成二维码并显示
     *
     * @param qrCode
     */
    public void createQRImage(String qrCode) {

        try {
            // Null or empty input returns early, so no bitmap is built and the view keeps whatever
            // it showed before.
            if (qrCode == null || "".equals(qrCode) || qrCode.length() < 1) {
                return;
            }

            // 生成二维码
            Map<EncodeHintType, String> hints = new HashMap<>();
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
            QRCodeWriter writer = new QRCodeWriter();

            BitMatrix matrix = writer.encode(qrCode, BarcodeFormat.QR_CODE, QR_WIDTH, QR_HEIGHT, hints);
            // The array starts as all zeros, which is transparent in ARGB, and only set modules
            // become black. Indexing is row-major, so pixel (3, 2) in a 648-wide image lands at 2
            // * 648 + 3 = 1299.
            int[] pixels = new int[QR_WIDTH * QR_HEIGHT];
            for (int y = 0; y < QR_HEIGHT; y++) {
                for (int x = 0; x < QR_WIDTH; x++) {
                    if (matrix.get(x, y)) {
                        pixels[y * QR_WIDTH + x] = Color.BLACK;
                    }
                }
            }

            Bitmap bitmap = Bitmap.createBitmap(QR_WIDTH, QR_HEIGHT, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, QR_WIDTH, 0, 0, QR_WIDTH, QR_HEIGHT);
            if (QR_WIDTH == 0 || QR_HEIGHT == 0) {
                return;
            }

            // The white background shows through the transparent pixels, so unset modules read as
            // white around the black ones.
            qr_code.setBackgroundResource(R.color.white);
            qr_code.setImageBitmap(bitmap);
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
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public int bindLayout() {
        return R.layout.activity_mac;
    }
}
