/*
 * Drives the QR scanner activity through Robolectric's fake camera and feeds it two NV21 preview
 * frames. The surface callbacks are fired by hand so the activity starts its camera preview. A
 * blank white frame must leave the activity running. A frame whose luminance plane holds an
 * encoded QR code must finish it with RESULT_OK, put the code's text in the "WebUrl" extra and
 * release the camera.
 */
package com.example.iland.function.sweep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.example.iland.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

/** J31: camera preview frames are decoded; the QR text comes back as "WebUrl". */
@RunWith(RobolectricTestRunner.class)
public class QRCodeActivityTest {

    @Test
    public void frameHoldingQrCodeReturnsItsTextAsWebUrl() throws Exception {
        QRCodeActivity activity = Robolectric.buildActivity(QRCodeActivity.class).setup().get();
        SurfaceView surface = (SurfaceView) activity.findViewById(R.id.surface_qrcode);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(surface).getFakeSurfaceHolder();
        // Robolectric never creates the surface by itself, so each registered callback is called
        // here. The assertion below expects the preview to be running once this is done.
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        // The camera is read from the activity field mCamera by reflection, so renaming that field
        // breaks this test.
        Camera camera = ReflectionHelpers.getField(activity, "mCamera");
        assertTrue(shadowOf(camera).isPreviewing());
        Camera.Size size = camera.getParameters().getPreviewSize();
        int w = size.width, h = size.height;

        // NV21: a luminance plane, then the chroma plane (neutral grey here).
        byte[] frame = new byte[w * h * 3 / 2];
        // Every byte starts at 128, which leaves the chroma bytes after the first w*h neutral
        // grey; the next line then makes every luminance byte white. For a 640x480 preview the
        // frame is 460800 bytes, and the first 307200 of them are luminance.
        Arrays.fill(frame, (byte) 128);
        Arrays.fill(frame, 0, w * h, (byte) 255);
        shadowOf(camera).invokePreviewCallback(frame);
        // An all-white frame holds no code, so the activity must keep running.
        assertFalse(activity.isFinishing());

        String text = "http://127.0.0.1:8080/index.php?g=Wap&m=Index&a=index&token=qr";
        // The code is rendered at exactly the preview size, so module (x, y) maps one to one onto
        // luminance byte y*w+x. Dark modules become 0, light ones 255, and the chroma plane stays
        // grey.
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, w, h);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                frame[y * w + x] = code.get(x, y) ? 0 : (byte) 255;
            }
        }
        shadowOf(camera).invokePreviewCallback(frame);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(text, shadowOf(activity).getResultIntent().getStringExtra("WebUrl"));
        assertTrue(activity.isFinishing());
        // Once it has a result, the activity is expected to have released the camera as well as
        // finished.
        assertTrue(shadowOf(camera).isReleased());
    }
}
