package tv.buka.sdk.jni.speed;

import java.util.ArrayList;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import tv.buka.sdk.jni.entity.Server;

/**
 * Stand-in for the native library behind SpeedJNI (speedclient), as a Robolectric shadow
 * (robolectric.properties: shadows, instrumentedPackages). No speed test is run: the media server
 * list is handed back as it came, in the same order, through SpeedJNI.onFinished.
 */
@Implements(SpeedJNI.class)
public class ShadowSpeedJNI {

    @Implementation
    protected int AveSetSpeedServerList(ArrayList<Server> serverList, int socketTimeOutIn4HLatency, int nCount4HLatency, int nlatencyPackageSize) {
        SpeedJNI.onFinished(new ArrayList<>(serverList));
        return 0;
    }
}
