package com.cybezo.faceverify;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import java.util.UUID;

/**
 * Stand-in for the outside identity service's face capture (its camera screen and liveness
 * check), which this host lacks: a plain screen on which the face in front of the camera is found
 * live or not, and back cancels. A live face gets a new face ID from the service. The answer goes
 * to the ResultReceiver that start() hands over.
 */
public class FaceCaptureActivity extends Activity {
    public static final int RESULT_LIVE = 1;
    public static final int RESULT_NOT_LIVE = 2;
    public static final int RESULT_CANCELLED = 3;
    public static final String FACE_ID = "face_id";
    public static final String MESSAGE = "message";
    private static final String RECEIVER = "receiver";

    public static void start(Context context, ResultReceiver receiver) {
        context.startActivity(new Intent(context, FaceCaptureActivity.class).putExtra(RECEIVER, receiver));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout screen = new LinearLayout(this);
        screen.setOrientation(LinearLayout.VERTICAL);
        screen.addView(button("live", "Live face", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle data = new Bundle();
                data.putString(FACE_ID, UUID.randomUUID().toString());
                answer(RESULT_LIVE, data);
            }
        }));
        screen.addView(button("not_live", "No live face", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle data = new Bundle();
                data.putString(MESSAGE, "No live face found");
                answer(RESULT_NOT_LIVE, data);
            }
        }));
        setContentView(screen);
    }

    private Button button(String tag, String text, View.OnClickListener listener) {
        Button button = new Button(this);
        button.setTag(tag);
        button.setText(text);
        button.setOnClickListener(listener);
        return button;
    }

    @Override
    public void onBackPressed() {
        answer(RESULT_CANCELLED, null);
    }

    private void answer(int code, Bundle data) {
        ((ResultReceiver) getIntent().getParcelableExtra(RECEIVER)).send(code, data);
        finish();
    }
}
