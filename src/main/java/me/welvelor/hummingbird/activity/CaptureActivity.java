/*
 * Opens the default camera once the camera permission is granted, sends the preview to the
 * layout's surface and asks for one preview frame at a time. Each frame's luminance goes to a
 * zxing QR reader; a frame with no code re-arms the one-shot callback, and the first decoded text
 * finishes the screen with RESULT_OK. The camera is released in onDestroy.
 */
package me.welvelor.hummingbird.activity;

import android.Manifest;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;
import me.welvelor.hekrsdk.util.Log;
import me.welvelor.hummingbird.R;
import me.welvelor.hummingbird.application.BaseActivity;
import me.welvelor.hummingbird.widget.TitleBar;
import me.welvelor.sdk.web.HekrWebClient;

/**
 * Scans a QR code with the camera. Each preview frame is decoded with zxing until one holds a
 * code; its text goes back as RESULT_OK with the extra "result" (HekrWebClient.SCAN_RESULT).
 * Back, or a refused camera, gives RESULT_CANCELED.
 */
public class CaptureActivity extends BaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    private static final String TAG = CaptureActivity.class.getSimpleName();
    private SurfaceView surfaceView;
    private Camera camera;
    private Camera.Size previewSize;
    /**
     * One reader serves every frame, and only one frame is decoded at a time, because each
     * callback is one-shot and re-armed only after the decode.
     */
    private final QRCodeReader reader = new QRCodeReader();

    @Override
    public int bindLayout() {
        return R.layout.activity_capture;
    }

    @Override
    public void initParams(Intent intent, Bundle savedInstanceState) {
        // Set before anything else, so back, a refused permission or a camera failure all leave
        // with RESULT_CANCELED; only a decoded frame replaces it.
        setResult(RESULT_CANCELED);
    }

    @Override
    public void initView() {
        surfaceView = findViewById(R.id.capture_preview);
    }

    @Override
    public void setListeners() {
        ((TitleBar) findViewById(R.id.title)).setBack(new TitleBar.BackListener() {
            @Override
            public void click() {
                finish();
            }
        });
        surfaceView.getHolder().addCallback(this);
    }

    @Override
    public void initData() {
        new RxPermissions(this).request(Manifest.permission.CAMERA).subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean granted) {
                if (granted) {
                    openCamera();
                } else {
                    showToast(R.string.capture_no_camera);
                    finish();
                }
            }
        });
    }

    private void openCamera() {
        try {
            camera = Camera.open();
            Camera.Parameters parameters = camera.getParameters();
            // Takes the first size the camera lists. onPreviewFrame reads width and height from
            // this field to cut out the luminance, so it must match the frames the camera
            // delivers.
            previewSize = parameters.getSupportedPreviewSizes().get(0);
            parameters.setPreviewSize(previewSize.width, previewSize.height);
            camera.setParameters(parameters);
            camera.setPreviewDisplay(surfaceView.getHolder());
            // One-shot: the camera delivers a single frame, and onPreviewFrame asks for the next
            // only when decoding fails, so decodes never overlap.
            camera.setOneShotPreviewCallback(this);
            camera.startPreview();
        } catch (Exception e) {
            Log.e(TAG, "No camera: " + e);
            showToast(R.string.capture_no_camera);
            finish();
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // The frame's first plane is its luminance, which is all a QR code needs.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, previewSize.width, previewSize.height,
                0, 0, previewSize.width, previewSize.height, false);
        try {
            String text = reader.decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
            setResult(RESULT_OK, new Intent().putExtra(HekrWebClient.SCAN_RESULT, text));
            finish();
        } catch (ReaderException e) {
            // ReaderException covers frames with no code or one that cannot be read; arming the
            // callback again lets scanning go on with the next frame.
            camera.setOneShotPreviewCallback(this);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // If the camera opened before the surface was ready, the preview is attached to the holder
        // now that it exists.
        if (camera != null) {
            try {
                camera.setPreviewDisplay(holder);
            } catch (Exception e) {
                Log.e(TAG, "Preview: " + e);
            }
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (camera != null) {
            // The callback is cleared before the preview stops and the camera is released, so no
            // further frame reaches this activity.
            camera.setOneShotPreviewCallback(null);
            camera.stopPreview();
            camera.release();
        }
    }
}
