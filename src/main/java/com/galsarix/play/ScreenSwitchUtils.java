/*
 * One shared instance whose orientation listener rotates the attached activity between portrait
 * and landscape as the device turns. toggleScreen forces the other orientation and stops following
 * the sensor until the device is turned to match. start attaches the activity and enables the
 * listener; stop only disables it.
 */
package com.galsarix.play;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.view.OrientationEventListener;

/**
 * 横竖屏切换：一个共享实例，跟随重力感应旋转当前界面，也可手动切换
 */
public class ScreenSwitchUtils {

    /**
     * Created by the first init call; later calls return it and ignore their context.
     */
    private static ScreenSwitchUtils mInstance;

    private Activity mActivity;
    // 当前界面是否竖屏
    private boolean isPortrait = true;
    // 手动切换后，等设备转到同一方向再跟随感应
    private boolean followSensor = true;
    private final OrientationEventListener listener;

    private ScreenSwitchUtils(Context context) {
        listener = new OrientationEventListener(context) {
            @Override
            public void onOrientationChanged(int orientation) {
                if (orientation == ORIENTATION_UNKNOWN || mActivity == null) {
                    return;
                }
                boolean devicePortrait;
                // Angle bands: above 315 or below 45 is portrait, and 45 to 135 or 225 to 315
                // (both exclusive) is landscape. Angles from 135 to 225, plus the exact boundary
                // angles, return early, so an upside-down device changes nothing.
                if (orientation > 315 || orientation < 45) {
                    devicePortrait = true;
                } else if (orientation > 225 && orientation < 315 || orientation > 45 && orientation < 135) {
                    devicePortrait = false;
                } else {
                    return;
                }
                if (!followSensor) {
                    // Example: toggling to landscape while the device is held upright makes
                    // devicePortrait true and isPortrait false, so following stays off. Once the
                    // device turns sideways the two match and following resumes, and later
                    // readings rotate normally.
                    followSensor = devicePortrait == isPortrait;
                    return;
                }
                if (devicePortrait != isPortrait) {
                    isPortrait = devicePortrait;
                    // A landscape angle below 135 lies in the 45 to 135 band and maps to reverse
                    // landscape; the 225 to 315 band maps to normal landscape.
                    mActivity.setRequestedOrientation(devicePortrait ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                            : orientation < 135 ? ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE
                            : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }
            }
        };
    }

    public static ScreenSwitchUtils init(Context context) {
        if (mInstance == null) {
            mInstance = new ScreenSwitchUtils(context);
        }
        return mInstance;
    }

    /**
     * 开始监听：activity 随设备方向旋转
     */
    public void start(Activity activity) {
        mActivity = activity;
        listener.enable();
    }

    public void stop() {
        listener.disable();
    }

    public boolean isPortrait() {
        return isPortrait;
    }

    /**
     * 手动切换横竖屏
     */
    public void toggleScreen() {
        followSensor = false;
        isPortrait = !isPortrait;
        if (mActivity != null) {
            mActivity.setRequestedOrientation(isPortrait ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                    : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }
}
