/*
 * Checks signature capture on SignActivity. draw sends one synthetic stroke to the signature pad,
 * then the save button is clicked and the main looper idled so that work posted by the save runs.
 * The first test reads the path from the result intent and decodes the saved PNG. The second
 * blocks the signature folder with a plain file and expects the screen to stay open with the
 * save-error toast.
 */
package com.elralix.android.tracker.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.cnaitrack.cnai.tracker.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** A signature drawn and saved comes back as the path of its PNG. */
@RunWith(RobolectricTestRunner.class)
public class SignActivityTest {
    @Test
    public void drawnSignatureIsSavedAsPng() {
        SignActivity activity = Robolectric.buildActivity(SignActivity.class).setup().get();
        View save = activity.findViewById(R.id.saveButton);
        // Save stays disabled until something has been drawn.
        assertFalse(save.isEnabled());
        draw(activity);
        assertTrue(save.isEnabled());

        save.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        String path = shadowOf(activity).getResultIntent().getStringExtra("SIGN_PATH");
        assertTrue(path.endsWith(".png"));
        // The width comes from decoding the file itself; if the path pointed to no readable image,
        // decodeFile would return null and this line would throw.
        assertEquals(711, BitmapFactory.decodeFile(path).getWidth());
    }

    @Test
    public void signatureThatCannotBeWrittenKeepsTheScreenOpen() throws Exception {
        // A file stands where the signature folder would be created
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // mkdirs creates the public pictures folder so that createNewFile can place a plain file
        // named Signature inside it.
        pictures.mkdirs();
        assertTrue(new File(pictures, "Signature").createNewFile());
        SignActivity activity = Robolectric.buildActivity(SignActivity.class).setup().get();
        draw(activity);

        activity.findViewById(R.id.saveButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A failed write must leave the activity running and show the signSaveError text as a
        // toast.
        assertFalse(activity.isFinishing());
        assertEquals(activity.getString(R.string.signSaveError), ShadowToast.getTextOfLatestToast());
    }

    /**
     * All events share downTime t, and event times rise by 20 ms per move. The points walk from
     * (50,50) in steps of 10 and 5 pixels to (140,95) at i = 9, then the stroke lifts at
     * (150,100).
     */
    static void draw(Activity activity) {
        View pad = activity.findViewById(R.id.signaturePad);
        long t = SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 50, 0));
        for (int i = 1; i < 10; i++) {
            pad.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, 50 + i * 10, 50 + i * 5, 0));
        }
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, 150, 100, 0));
    }
}
