/*
 * Stand-in for the softphone engine SDK (not served): the view that shows a call's incoming video,
 * here a plain colour while the peer's video comes in.
 */
package cz.dorvezo.libsoftphone.video;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

import cz.dorvezo.libsoftphone.Instance;
import cz.dorvezo.libsoftphone.event.CallEvent;

public class IncomingVideoCallView extends View {
    private CallEvent mCall;

    public IncomingVideoCallView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCall(CallEvent call) {
        mCall = call;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mCall != null && Instance.Calls.isVideoAvailable(mCall).incoming) {
            canvas.drawColor(Color.rgb(0x30, 0x50, 0x70));
        }
    }
}
