/*
 * Checks the Notify dispatcher: an item published from any thread reaches only the listeners of
 * its type, on the main thread, in publish order and then in registration order. A removed or
 * cleared listener gets nothing. Each test records deliveries as name:data@thread strings in got.
 */
package com.melnovel.melnovel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.melnovel.melnovel.core.enums.BleState;
import com.melnovel.melnovel.core.enums.NotifyType;
import com.melnovel.melnovel.core.interfaces.NotifyInterface;
import com.melnovel.melnovel.core.models.NotifyResp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NotifyTest {
    final List<String> got = new ArrayList<>();

    NotifyInterface listener(NotifyType type, String name) {
        return new NotifyInterface() {
            @Override
            public NotifyType getType() {
                return type;
            }

            @Override
            public void message(NotifyResp resp) {
                // Each delivery is tagged with its listener's name and whether it ran on the main
                // looper, e.g. a:on@main. One list of strings then checks routing, order and
                // thread together.
                got.add(name + ":" + resp.data + (Looper.myLooper() == Looper.getMainLooper() ? "@main" : "@other"));
            }
        };
    }

    @Before
    public void clear() {
        Notify.getSingle().clear();
    }

    @Test
    public void deliversEachItemOnTheMainThreadToTheListenersOfItsTypeOnly() throws Exception {
        Notify.getSingle().listen(listener(NotifyType.bleState, "a"));
        Notify.getSingle().listen(listener(NotifyType.bleState, "b"));
        Notify.getSingle().listen(listener(NotifyType.deviceData, "c"));

        // Publishing from a separate thread shows that delivery is handed to the main looper, not
        // run on the caller.
        Thread sender = new Thread(() -> {
            Notify.getSingle().onNext(new NotifyResp<>(NotifyType.bleState, BleState.on));
            Notify.getSingle().onNext(new NotifyResp<>(NotifyType.bleState, BleState.off));
        });
        sender.start();
        sender.join();
        // Nothing has arrived yet because delivery waits on the paused main looper; idling it runs
        // the queued items.
        assertTrue(got.isEmpty());
        shadowOf(Looper.getMainLooper()).idle();

        // c never appears because it listens for deviceData. Each item reaches a and then b before
        // the next item starts.
        assertEquals(List.of("a:on@main", "b:on@main", "a:off@main", "b:off@main"), got);
    }

    @Test
    public void removeAndClearStopDelivery() {
        NotifyInterface a = listener(NotifyType.bleState, "a");
        Notify.getSingle().listen(a);
        Notify.getSingle().listen(listener(NotifyType.bleState, "b"));
        Notify.getSingle().remove(a);
        Notify.getSingle().onNext(new NotifyResp<>(NotifyType.bleState, BleState.on));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("b:on@main"), got);

        Notify.getSingle().clear();
        // Once cleared, Notify has no listeners, so the list keeps only its earlier entry.
        Notify.getSingle().onNext(new NotifyResp<>(NotifyType.bleState, BleState.off));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("b:on@main"), got);
    }
}
