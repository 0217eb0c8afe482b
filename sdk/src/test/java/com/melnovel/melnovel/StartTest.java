/*
 * Checks that Melnovel.setContext brings every part up at once under Robolectric: the BLE
 * controller's adapter-state receiver, a delayed bleState report delivered on the main thread, and
 * the setup done by PlatformHlw, YCBTSupport and PlatformWl. The shadow adapter is enabled and the
 * bleState listener registered before setContext, so that exactly one report, reading on, is
 * expected.
 */
package com.melnovel.melnovel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;

import com.lanrovio.ycbtsdk.YCBTSupport;
import com.melnovel.melnovel.core.enums.BleState;
import com.melnovel.melnovel.core.enums.NotifyType;
import com.melnovel.melnovel.core.interfaces.NotifyInterface;
import com.melnovel.melnovel.core.models.NotifyResp;
import com.melnovel.melnovel.core.receivers.BleStateReceiver;
import com.melnovel.melnovel.platforms.hlw.PlatformHlw;
import com.melnovel.melnovel.platforms.welland.PlatformWl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import com.melnovel.melnovel.core.configs.AppState;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void setContextStartsEveryPart() {
        Application app = RuntimeEnvironment.getApplication();
        // Enabling the adapter here decides what is reported later: the assertion below expects
        // BleState.on.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        List<NotifyResp> states = new ArrayList<>();
        Notify.getSingle().listen(new NotifyInterface() {
            @Override
            public NotifyType getType() {
                return NotifyType.bleState;
            }

            @Override
            public void message(NotifyResp resp) {
                states.add(resp);
            }
        });

        Melnovel.getSingle().setContext(app);

        // The BLE controller registered its adapter-state receiver on the SDK's context.
        assertEquals(1, shadowOf(app).getReceiversForIntent(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)).size());
        assertTrue(shadowOf(app).getReceiversForIntent(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)).get(0) instanceof BleStateReceiver);
        // 3 s later the adapter state is reported, on the main thread.
        shadowOf(AppState.handlerHolder.workerThread.getLooper()).idleFor(Duration.ofSeconds(3));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, states.size());
        assertEquals(BleState.on, states.get(0).data);
        // The platforms set up their SDKs.
        assertNotNull(PlatformHlw.INSTANCE.decoder.staticBiz);
        assertNotNull(YCBTSupport.getInstance());
        assertNotNull(PlatformWl.INSTANCE.getBridge().getBleDelegate());
        assertNotNull(PlatformWl.INSTANCE.userInfo);
    }
}
