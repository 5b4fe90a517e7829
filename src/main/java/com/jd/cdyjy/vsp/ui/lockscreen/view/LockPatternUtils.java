package com.jd.cdyjy.vsp.ui.lockscreen.view;

import android.content.Context;
import android.text.TextUtils;

import com.jd.cdyjy.vsp.AppConfig;
import com.jd.cdyjy.vsp.utils.SharePreferenceUtil;

import java.util.List;

/**
 * Saves and checks the gesture pattern. The pattern is kept as the cell numbers (row * 3 + column)
 * in the preference "unlock_password", which AppConfig.gesture_password mirrors in memory.
 */
public class LockPatternUtils {

    private static final String KEY_UNLOCK_PASSWORD = "unlock_password";

    public LockPatternUtils(Context context) {
    }

    public static String patternToString(List<LockPatternView.Cell> pattern) {
        if (pattern == null) {
            // A null pattern gives an empty string, which checkPattern never accepts.
            return "";
        }
        // One character per cell.
        StringBuilder sb = new StringBuilder(pattern.size());
        for (LockPatternView.Cell cell : pattern) {
            // Each cell is one digit from 0 to 8. The top row left to right, then the centre,
            // gives "0124".
            sb.append(cell.getRow() * 3 + cell.getColumn());
        }
        return sb.toString();
    }

    /**
     * 保存手势密码
     */
    public void saveLockPattern(List<LockPatternView.Cell> pattern) {
        String value = patternToString(pattern);
        SharePreferenceUtil.getInstance().commitString(KEY_UNLOCK_PASSWORD, value);
        // The in-memory copy is updated after the preference write.
        AppConfig.getInst().gesture_password = value;
    }

    /**
     * 校验手势密码: false when no pattern is saved.
     */
    public boolean checkPattern(List<LockPatternView.Cell> pattern) {
        String saved = SharePreferenceUtil.getInstance().getString(KEY_UNLOCK_PASSWORD);
        // The empty check means an empty or null pattern cannot match when nothing is saved.
        return !TextUtils.isEmpty(saved) && saved.equals(patternToString(pattern));
    }
}
