/*
 * Stand-in for Firebase ML Vision's entry point (not served): getInstance() only. The app decodes
 * QR codes itself (ZXing), so the vision service is always there.
 */
package com.google.firebase.ml.vision;

public class FirebaseVision {
    private static FirebaseVision sInstance;

    private FirebaseVision() {
    }

    public static synchronized FirebaseVision getInstance() {
        if (sInstance == null) {
            sInstance = new FirebaseVision();
        }
        return sInstance;
    }
}
