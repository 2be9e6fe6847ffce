package cz.dorvezo.softphone.call.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import cz.dorvezo.gui.softphone.R;

/**
 * The call buttons at the bottom of the call screen: answer, answer with video and reject while a
 * call comes in, hang up, mute and camera otherwise. The buttons are its children in the layout.
 */
public class FullScreenBottomControls extends LinearLayout {
    private Button mCamera;
    private Button mMute;
    private View[] mIncomingButtons;
    private View[] mCallButtons;

    public FullScreenBottomControls(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mCamera = findViewById(R.id.call_camera);
        mMute = findViewById(R.id.call_mute);
        mIncomingButtons = new View[] {findViewById(R.id.call_answer), findViewById(R.id.call_answer_video),
                findViewById(R.id.call_reject)};
        mCallButtons = new View[] {findViewById(R.id.call_hangup), mMute, mCamera};
    }

    public void setOnClickListener(OnClickListener listener) {
        findViewById(R.id.call_answer).setOnClickListener(v -> listener.onAnswerClicked());
        findViewById(R.id.call_answer_video).setOnClickListener(v -> listener.onAnswerVideoClicked());
        findViewById(R.id.call_reject).setOnClickListener(v -> listener.onRejectClicked());
        findViewById(R.id.call_hangup).setOnClickListener(v -> listener.onHangupClicked());
        mMute.setOnClickListener(v -> listener.onMuteClicked());
        mCamera.setOnClickListener(v -> listener.onCameraClicked());
    }

    /** Shows the buttons for a call that comes in, or those for a call in progress. */
    public void setIncoming(boolean incoming) {
        for (View button : mIncomingButtons) {
            button.setVisibility(incoming ? VISIBLE : GONE);
        }
        for (View button : mCallButtons) {
            button.setVisibility(incoming ? GONE : VISIBLE);
        }
    }

    public void setMuted(boolean muted) {
        mMute.setSelected(muted);
    }

    public void setCameraDrawable(Drawable drawable) {
        mCamera.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
    }

    public interface OnClickListener {
        void onAnswerClicked();
        void onAnswerVideoClicked();
        void onRejectClicked();
        void onHangupClicked();
        void onMuteClicked();
        void onCameraClicked();
    }
}
