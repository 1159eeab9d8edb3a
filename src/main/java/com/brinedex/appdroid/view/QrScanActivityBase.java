/*
 * Shows a full-screen camera preview and runs every frame through ZXing until a code is read. The
 * camera opens only when a surface exists, the permission is granted and no camera is already
 * held. startPreview is tried from surfaceCreated, onResume and the permission answer, so
 * whichever of these comes last starts it. stopPreview is the one place that releases the camera:
 * on pause, on surface loss, after a failed start and once a code is found.
 */
package com.brinedex.appdroid.view;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import com.brinedex.appdroid.R;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

/**
 * Scans a QR code with the camera and hands its text back in the "result" extra (RESULT_OK).
 * Leaving without a code gives RESULT_CANCELED.
 */
public class QrScanActivityBase extends TranslucentActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {
    private SurfaceHolder holder;
    private Camera camera;
    /**
     * One reader for every frame, reset after each attempt.
     */
    private final MultiFormatReader reader = new MultiFormatReader();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SurfaceView preview = new SurfaceView(this);
        setContentView(preview);
        preview.getHolder().addCallback(this);
        if (!hasCameraPermission()) {
            // The answer arrives in onRequestPermissionsResult, which doesn't check request code
            // 0.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 0);
        }
    }

    private boolean hasCameraPermission() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Tried whatever the answer was; startPreview checks the permission itself.
        startPreview();
    }

    /**
     * Starts the camera once the surface is there and the permission granted.
     */
    private void startPreview() {
        // A camera that is already held is kept, so several triggers open it only once.
        if (holder == null || camera != null || !hasCameraPermission()) {
            return;
        }
        try {
            camera = Camera.open();
            // Rotates only the on-screen preview for portrait; the frame bytes passed to
            // onPreviewFrame keep the sensor's orientation.
            camera.setDisplayOrientation(90);
            camera.setPreviewDisplay(holder);
            camera.setPreviewCallback(this);
            camera.startPreview();
        } catch (Exception e) {
            // Releases a camera that opened but failed later in setup.
            stopPreview();
            Toast.makeText(this, R.string.qr_scan_no_camera, Toast.LENGTH_SHORT).show();
        }
    }

    private void stopPreview() {
        if (camera != null) {
            // The callback is cleared before release, so no frame arrives for a released camera.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            // Null lets startPreview open a camera again.
            camera = null;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        this.holder = holder;
        startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // With no surface, startPreview returns early until surfaceCreated supplies one again.
        this.holder = null;
        stopPreview();
    }

    @Override
    protected void onPause() {
        super.onPause();
        stopPreview();
    }

    @Override
    protected void onResume() {
        super.onResume();
        startPreview();
    }

    /**
     * Looks for a code in each preview frame; the first one found is the result.
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // The frame size comes from the current parameters; the luminance source reads the leading
        // Y plane of the buffer across the whole frame, unflipped.
        Camera.Size size = camera.getParameters().getPreviewSize();
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
                0, 0, size.width, size.height, false);
        try {
            Result result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
            // Stopped first, so no later frame is decoded after the result is set.
            stopPreview();
            setResult(RESULT_OK, new Intent().putExtra("result", result.getText()));
            finish();
        } catch (NotFoundException e) {
            // no code in this frame: the next one is tried
        } finally {
            // Clears the reader's state between frames, found or not.
            reader.reset();
        }
    }
}
