// Stands in for the QR scanner module com.higgses.ktv.zxing (not served): CaptureActivityHandler,
// which reads camera frames, decodes them with the zxing core and hands a found code to
// BindActivity.handleDecode. A frame with no code is followed by another a second later, as a
// camera keeps looking; R.id.restart_preview starts looking again after a result.
package com.higgses.ktv.zxing.decoding;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.drametro.android.kone.R;
import com.drametro.android.kone.activity.main.BindActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.higgses.ktv.zxing.camera.CameraManager;

import java.util.EnumMap;
import java.util.Map;
import java.util.Vector;

public final class CaptureActivityHandler extends Handler {
    private static final long NEXT_FRAME_DELAY_MS = 1000L;

    private final BindActivity activity;
    private final MultiFormatReader reader = new MultiFormatReader();
    private boolean previewing;
    private Bitmap lastFrame;

    public CaptureActivityHandler(BindActivity activity, Vector<BarcodeFormat> decodeFormats, String characterSet) {
        super(Looper.getMainLooper());
        this.activity = activity;
        Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
        if (decodeFormats != null && !decodeFormats.isEmpty()) {
            hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
        }
        if (characterSet != null) {
            hints.put(DecodeHintType.CHARACTER_SET, characterSet);
        }
        reader.setHints(hints);
        restartPreviewAndDecode();
    }

    @Override
    public void handleMessage(Message message) {
        if (message.what == R.id.restart_preview) {
            restartPreviewAndDecode();
        } else if (message.what == R.id.decode_failed) {
            if (previewing) {
                decodeFrame();
            }
        } else if (message.what == R.id.decode_succeeded) {
            previewing = false;
            activity.handleDecode((Result) message.obj, lastFrame);
        }
    }

    /**
     * Only stops looking and drops pending messages; unlike zxing's handler, it neither stops a
     * camera preview nor waits for a decode thread to finish.
     */
    public void quitSynchronously() {
        previewing = false;
        removeMessages(R.id.decode_succeeded);
        removeMessages(R.id.decode_failed);
        removeMessages(R.id.restart_preview);
    }

    private void restartPreviewAndDecode() {
        if (!previewing) {
            previewing = true;
            activity.drawViewfinder();
            decodeFrame();
        }
    }

    /**
     * Decoding runs here on the main looper and rereads the frame file each time, whereas zxing's
     * Android capture handler passes each camera preview frame to a separate decode thread.
     */
    private void decodeFrame() {
        Result result = null;
        Bitmap frame = CameraManager.get().readFrame();
        lastFrame = frame;
        if (frame != null) {
            int width = frame.getWidth();
            int height = frame.getHeight();
            int[] pixels = new int[width * height];
            frame.getPixels(pixels, 0, width, 0, 0, width, height);
            try {
                result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(
                        new RGBLuminanceSource(width, height, pixels))));
            } catch (NotFoundException e) {
                result = null;
            } finally {
                reader.reset();
            }
        }
        if (result != null) {
            obtainMessage(R.id.decode_succeeded, result).sendToTarget();
        } else {
            sendEmptyMessageDelayed(R.id.decode_failed, NEXT_FRAME_DELAY_MS);
        }
    }
}
