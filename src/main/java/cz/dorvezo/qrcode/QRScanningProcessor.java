/*
 * Runs each camera frame through ZXing's QR reader and reports to a listener on the main thread.
 * analyze copies the frame's first plane, which holds luminance in YUV frames, and closes the
 * frame so the camera can deliver the next one. It then decodes the copy. Every frame yields
 * onDetection, then one of two calls: onQrCodeSuccess with the decoded text, or onQrCodeFailure
 * with an empty list when a code was found but could not be read.
 */
package cz.dorvezo.qrcode;

import androidx.camera.core.ImageProxy;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.ChecksumException;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import cz.dorvezo.ali.AndroidUtil;
import cz.dorvezo.camera.CameraXController;

import java.nio.ByteBuffer;
import java.util.ArrayList;

/**
 * Decodes the QR code in each camera frame's luminance and reports on the main thread: whether a
 * code was detected, then its text, or the failure when it was seen but could not be read.
 */
public class QRScanningProcessor implements CameraXController.ImageAnalyzeCallback {

    public interface OnQrCodeResultListener {
        void onQrCodeSuccess(ArrayList<String> firstPayload);

        /**
         * Receives an empty list: the code was located, but its checksum or format failed.
         */
        void onQrCodeFailure(ArrayList<String> firstPayload);

        void onDetection(boolean isDetected);
    }

    private final OnQrCodeResultListener mListener;
    /**
     * One reader is reused for every frame.
     */
    private final QRCodeReader mReader = new QRCodeReader();

    public QRScanningProcessor(OnQrCodeResultListener listener) {
        mListener = listener;
    }

    @Override
    public void analyze(ImageProxy image) {
        ImageProxy.PlaneProxy plane = image.getPlanes()[0];
        ByteBuffer buffer = plane.getBuffer();
        // Copied before close(), since the buffer belongs to the frame.
        byte[] luminance = new byte[buffer.remaining()];
        buffer.get(luminance);
        // The row stride serves as the data width, so padding bytes at row ends are skipped. The
        // crop keeps only the image's own width.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(luminance, plane.getRowStride(),
                image.getHeight(), 0, 0, image.getWidth(), image.getHeight(), false);
        image.close();

        ArrayList<String> payload = new ArrayList<>();
        // Starts true, and only NotFoundException clears it. A checksum or format error therefore
        // counts as detected but unread.
        boolean detected = true;
        try {
            payload.add(mReader.decode(new BinaryBitmap(new HybridBinarizer(source))).getText());
        } catch (NotFoundException e) {
            detected = false;
        } catch (ChecksumException | FormatException e) {
            // seen, but not readable
        }

        final boolean isDetected = detected;
        // Posting keeps every listener call on the main thread, whatever thread analyze runs on.
        AndroidUtil.handler.post(() -> {
            mListener.onDetection(isDetected);
            if (!payload.isEmpty()) {
                mListener.onQrCodeSuccess(payload);
            } else if (isDetected) {
                mListener.onQrCodeFailure(payload);
            }
        });
    }
}
