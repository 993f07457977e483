// Stands in for the QR scanner module com.higgses.ktv.zxing (not served): CameraManager. There is
// no camera here: the frame the "camera" sees is an image file that a run or test names, by
// setFrameFile() or the system property kone.camera.frame. Each frame asked for while the driver is
// open is that file, read anew (null when none is named or it cannot be read).
package com.higgses.ktv.zxing.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.SurfaceHolder;

import java.io.File;
import java.io.IOException;

public final class CameraManager {
    public static final String FRAME_PROPERTY = "kone.camera.frame";

    private static CameraManager cameraManager;
    private static File frameFile;

    private final Context context;
    private boolean open;
    private boolean light;

    private CameraManager(Context context) {
        this.context = context;
    }

    public static void init(Context context) {
        if (cameraManager == null) {
            cameraManager = new CameraManager(context);
        }
    }

    public static CameraManager get() {
        return cameraManager;
    }

    /** the image file the camera sees from now on; null for none */
    public static void setFrameFile(File file) {
        frameFile = file;
    }

    public void openDriver(SurfaceHolder holder) throws IOException {
        if (holder == null) {
            throw new IOException("no preview surface");
        }
        open = true;
    }

    public void closeDriver() {
        open = false;
        light = false;
    }

    public void openLight() {
        light = open;
    }

    public void closeLight() {
        light = false;
    }

    /** the frame in view, or null */
    public Bitmap readFrame() {
        File file = frameFile;
        if (file == null && System.getProperty(FRAME_PROPERTY) != null) {
            file = new File(System.getProperty(FRAME_PROPERTY));
        }
        if (!open || file == null || !file.isFile()) {
            return null;
        }
        try {
            byte[] data = java.nio.file.Files.readAllBytes(file.toPath());
            return BitmapFactory.decodeByteArray(data, 0, data.length);
        } catch (IOException e) {
            return null;
        }
    }
}
