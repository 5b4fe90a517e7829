/*
 * Feeds synthetic touch events into LockPatternView on the create and unlock screens and checks
 * what each screen stores, shows or starts. Cells are numbered row * 3 + column, so a drawn
 * sequence is saved as its digits, for example PATTERN as "0125". setUp and tearDown clear
 * gesture_password and mIsGestureShow in AppConfig so that no pattern or lock state crosses tests.
 * Tests that begin at the unlock screen store a pattern first through patternSaved, which bypasses
 * the create screen.
 */
package com.jd.cdyjy.vsp.ui.lockscreen.pattern;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import com.jd.cdyjy.vsp.AppConfig;
import com.jd.cdyjy.vsp.BaseApplication;
import com.jd.cdyjy.vsp.R;
import com.jd.cdyjy.vsp.TestSupport;
import com.jd.cdyjy.vsp.UserInfo;
import com.jd.cdyjy.vsp.ui.activity.LoginActivity;
import com.jd.cdyjy.vsp.ui.lockscreen.view.LockPatternView;
import com.jd.cdyjy.vsp.utils.SharePreferenceUtil;
import com.weltetia.jdpush.constant.Constants;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The gesture lock: a pattern drawn twice is saved and then unlocks; five wrong patterns sign the
 * user out; patterns shorter than four cells don't count.
 */
@RunWith(RobolectricTestRunner.class)
public class GesturePasswordTest {

    /**
     * The top row from left to right, then the right cell of the middle row: four cells, the least
     * that counts.
     */
    private static final int[] PATTERN = {0, 1, 2, 5};
    /**
     * The left column from top to bottom, then the middle cell of the bottom row: the same length
     * but different cells.
     */
    private static final int[] WRONG = {0, 3, 6, 7};

    @Before
    public void setUp() throws Exception {
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        AppConfig.getInst().gesture_password = "";
        AppConfig.getInst().mIsGestureShow = false;
        TestSupport.signIn("buyer01");
    }

    @After
    public void tearDown() throws Exception {
        AppConfig.getInst().gesture_password = "";
        AppConfig.getInst().mIsGestureShow = false;
        TestSupport.resetEventBus();
    }

    /** Draws the cells (row * 3 + column) with one finger, from centre to centre. */
    public static void draw(LockPatternView view, int... cells) {
        // Runs pending main-thread work first, so the view's size and the screen's reaction to the
        // previous drawing are settled before new touches.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // Each cell takes a third of the view; in a 300×300 view, cell 5 is column 2, row 1,
        // touched at x = 2.5 × 100 = 250 and y = 1.5 × 100 = 150.
        float w = view.getWidth() / 3f;
        float h = view.getHeight() / 3f;
        // Every event shares this down time as the gesture start, and the event times step 50 ms
        // apart.
        long down = SystemClock.uptimeMillis();
        for (int i = 0; i < cells.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            float x = (cells[i] % 3 + 0.5f) * w;
            float y = (cells[i] / 3 + 0.5f) * h;
            view.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 50, action, x, y, 0));
            // The finger lifts on the last cell 10 ms after its move, which ends the drawing.
            if (i == cells.length - 1) {
                view.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 50 + 10, MotionEvent.ACTION_UP, x, y, 0));
            }
        }
    }

    private static CreateGesturePasswordActivity openCreate() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CreateGesturePasswordActivity.class);
        // The same from extra that the settings screen sends.
        intent.putExtra("from", "setting");
        return Robolectric.buildActivity(CreateGesturePasswordActivity.class, intent).setup().get();
    }

    private static UnlockGesturePasswordActivity openUnlock() {
        return Robolectric.buildActivity(UnlockGesturePasswordActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), UnlockGesturePasswordActivity.class)).setup().get();
    }

    private static LockPatternView lockView(UnlockGesturePasswordActivity unlock) {
        return (LockPatternView) unlock.findViewById(R.id.gesturepwd_unlock_lockview);
    }

    private static String head(UnlockGesturePasswordActivity unlock) {
        return ((TextView) unlock.findViewById(R.id.gesturepwd_unlock_text)).getText().toString();
    }

    @Test
    public void aCreatedPatternUnlocks() {
        CreateGesturePasswordActivity create = openCreate();
        LockPatternView createView = (LockPatternView) create.findViewById(R.id.gesturepwd_create_lockview);
        draw(createView, PATTERN);
        // The first drawing only asks for confirmation; the identical second one finishes the
        // screen and saves.
        assertFalse(create.isFinishing());
        draw(createView, PATTERN);
        assertTrue(create.isFinishing());
        assertEquals("0125", AppConfig.getInst().gesture_password);

        UnlockGesturePasswordActivity unlock = openUnlock();
        // The wrong pattern leaves the screen open; the right one finishes it and leaves
        // mIsGestureShow false.
        draw(lockView(unlock), WRONG);
        assertFalse(unlock.isFinishing());
        draw(lockView(unlock), PATTERN);
        assertTrue(unlock.isFinishing());
        assertFalse(AppConfig.getInst().mIsGestureShow);
    }

    @Test
    public void creatingRestartsWhenTheSecondDrawingDiffers() {
        CreateGesturePasswordActivity create = openCreate();
        LockPatternView createView = (LockPatternView) create.findViewById(R.id.gesturepwd_create_lockview);
        TextView text = (TextView) create.findViewById(R.id.gesturepwd_create_text);
        // Three cells are too short and only change the prompt.
        draw(createView, 0, 1, 2);
        assertEquals(create.getString(R.string.gesture_create_too_short), text.getText().toString());
        draw(createView, PATTERN);
        // A second drawing that differs from the first shows the mismatch message and starts over,
        // so the next WRONG counts as a new first drawing.
        draw(createView, WRONG);
        assertEquals(create.getString(R.string.gesture_create_mismatch), text.getText().toString());
        draw(createView, WRONG);
        assertFalse(create.isFinishing());
        draw(createView, WRONG);
        assertTrue(create.isFinishing());
        // Cells 0, 3, 6 and 7 are saved as "0367" in preferences under unlock_password.
        assertEquals("0367", SharePreferenceUtil.getInstance().getString("unlock_password"));
    }

    @Test
    public void fiveWrongPatternsSignOut() throws Exception {
        patternSaved();
        UnlockGesturePasswordActivity unlock = openUnlock();
        for (int i = 1; i <= 4; i++) {
            draw(lockView(unlock), WRONG);
            // The remaining tries count down as 5 − i: 4, 3, 2, 1.
            assertEquals("密码错误，还可以再输入" + (5 - i) + "次", head(unlock));
        }
        draw(lockView(unlock), WRONG);
        // The fifth miss signs the user out asynchronously, so the test waits for a2 to be
        // cleared.
        TestSupport.waitFor(() -> "".equals(UserInfo.getInstance().getUser().a2));
        Intent next = Shadows.shadowOf(unlock).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("", SharePreferenceUtil.getInstance().getString("unlock_password"));
        assertEquals("", AppConfig.getInst().gesture_password);
        // the push is unbound from the user
        boolean unbound = false;
        // Scans every sent broadcast for a message-center action of type 2 carrying buyer01; the
        // OR keeps the flag true once a match is found.
        for (Intent sent : Shadows.shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            unbound |= Constants.BroadcastAction.ACTION_MSG_CENTER.equals(sent.getAction())
                    && sent.getIntExtra(Constants.BCExtraKey.BC_CENTER_ACTION_TYPE, 0) == 2
                    && "buyer01".equals(sent.getStringExtra(Constants.BCExtraKey.BC_CENTER_ACTION_MSG));
        }
        assertTrue(unbound);
    }

    @Test
    public void patternsShorterThanFourCellsAreNotCounted() {
        patternSaved();
        UnlockGesturePasswordActivity unlock = openUnlock();
        // A short drawing gives a toast, resets the prompt and costs no try, so the next WRONG
        // still leaves 4.
        draw(lockView(unlock), 0, 1, 2);
        assertEquals("输入长度不够，请重试", ShadowToast.getTextOfLatestToast());
        assertEquals(unlock.getString(R.string.gesture_unlock_draw), head(unlock));
        draw(lockView(unlock), WRONG);
        assertEquals("密码错误，还可以再输入4次", head(unlock));
    }

    private static void patternSaved() {
        // Saves the pattern directly through the application's LockPatternUtils.
        BaseApplication.getInstance().getLockPatternUtils().saveLockPattern(Arrays.asList(LockPatternView.Cell.of(0, 0),
                LockPatternView.Cell.of(0, 1), LockPatternView.Cell.of(0, 2), LockPatternView.Cell.of(1, 2)));
    }
}
