/*
 * Shows the camera preview on a SurfaceView and tries to decode a QR code from every preview
 * frame. The camera opens only when the surface exists and the CAMERA permission is granted.
 * surfaceCreated and onRequestPermissionsResult both call startCamera, which checks both
 * conditions, so it does not matter which happens first. onPause stops and releases the camera. A
 * decoded text with a uId query parameter opens UserActivity on the register fragment and closes
 * this screen. Any other decoded text is shown in resultText.
 */
package com.pellelix.mall.library.zxing.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.pellelix.mall.R;
import com.pellelix.mall.activity.UserActivity;
import com.pellelix.mall.base.BaseActivity;
import com.pellelix.mall.fragments.UserRegisterFragment;

import java.io.IOException;

/**
 * 二维码扫描: shows the camera preview and decodes its frames with zxing. A spread code (a share URL
 * carrying the inviter's uId) opens registration with that inviter; any other text is shown and scanning goes on.
 */
public class CaptureActivity extends BaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    private Camera camera;
    private SurfaceHolder holder;
    private TextView resultText;
    private final QRCodeReader reader = new QRCodeReader();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture);
        setTitleWithBack(R.string.scan_qrcode);
        resultText = (TextView) findViewById(R.id.tv_capture_result);
        ((SurfaceView) findViewById(R.id.sv_capture)).getHolder().addCallback(this);
        // The answer arrives in onRequestPermissionsResult, which retries startCamera.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 1);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // This is called whether or not the permission was granted. startCamera checks the grant
        // again, so a denial leaves the camera closed.
        startCamera();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (camera != null) {
            // The callback is removed first so that no frame reaches onPreviewFrame for a camera
            // that is being released. The field is nulled so that startCamera can later open a new
            // camera.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        holder = surfaceHolder;
        startCamera();
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        // With no holder, startCamera returns at once until a new surface is created.
        holder = null;
    }

    private void startCamera() {
        // Each condition alone is enough to return: the camera is already open, there is no
        // surface yet, or there is no permission.
        if (camera != null || holder == null
                || ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
            return;
        try {
            camera = Camera.open();
            camera.setPreviewDisplay(holder);
            camera.setPreviewCallback(this);
            camera.startPreview();
        } catch (IOException | RuntimeException e) {
            // Camera.open throws a RuntimeException when no camera can be had, and
            // setPreviewDisplay can throw IOException. Either way only the error text is shown.
            resultText.setText(R.string.camera_error);
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // The size is read from the camera's current parameters on every frame.
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The whole frame is used, with no crop and no mirroring. Only the luminance bytes at the
        // start of the frame are read.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0, size.width, size.height, false);
        try {
            String text = reader.decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
            handleResult(text);
        } catch (ReaderException e) {
            // no code in this frame: wait for the next one
        } finally {
            // The reader is reset in finally, so every frame starts from a clean reader whether
            // decoding succeeded or threw.
            reader.reset();
        }
    }

    private void handleResult(String text) {
        // Only text containing "uId=" is parsed as a URI. For example, text ending in "?uId=42"
        // gives "42". If the parsed URI has no parameter named exactly uId, the result is null and
        // the text is shown.
        String uId = text.contains("uId=") ? Uri.parse(text).getQueryParameter("uId") : null;
        if (uId == null) {
            resultText.setText(text);
            return;
        }
        // Frames stop here so that a second decode before finish cannot start another registration
        // screen.
        camera.setPreviewCallback(null);
        Bundle bundle = new Bundle();
        bundle.putString("uId", uId);
        Intent intent = new Intent(this, UserActivity.class);
        // The fragment is passed by class name, and the inviter's uId goes in a nested bundle
        // under the "bundle" key.
        intent.putExtra("fragmentName", UserRegisterFragment.class.getName());
        intent.putExtra("bundle", bundle);
        startActivity(intent);
        // The scanner is closed so that Back from registration does not return to it.
        finish();
    }
}
