/*
 * Lets tests act in place of the engine by reaching private fields of PlayerView and RouteCenter
 * through reflection. finishLoads completes the package loads a view waits on. sent reads messages
 * queued for the engine without removing them, and deliver hands an incoming message to the client
 * registered under a name.
 */
package cn.garretix;

import cn.garretix.PlayerView.OnLoadPackageFinish;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The engine's part, which the refused licence keeps the engine stand-in from doing, handed in by
 * tests: the loads a view waits on are finished, the messages the app's clients queued for the
 * engine are read, and the engine's messages reach the client the app registered under a name.
 */
public final class EngineSide {
    private EngineSide() {
    }

    /**
     * A missing field or an access error becomes an AssertionError, so a renamed field fails the
     * test and shows its cause.
     */
    private static Object field(Class<?> type, Object owner, String name) {
        try {
            Field f = type.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Finishes each load the view waits on, as the engine does once a package is loaded. */
    @SuppressWarnings("unchecked")
    public static void finishLoads(PlayerView view) {
        Map<String, OnLoadPackageFinish> loads = (Map<String, OnLoadPackageFinish>) field(PlayerView.class, view, "loads");
        List<OnLoadPackageFinish> waiting = new ArrayList<>(loads.values());
        if (waiting.isEmpty()) throw new AssertionError("no package load waits on the view");
        // The map is cleared before the callbacks run, so a load that a callback registers again
        // stays waiting for a later call.
        loads.clear();
        for (OnLoadPackageFinish load : waiting) load.onFinish();
    }

    /** The last message of the given id the view's clients sent (waiting for the engine), or null. */
    @SuppressWarnings("unchecked")
    public static Message sent(PlayerView view, int id) {
        Message found = null;
        RouteCenter center = view.getRouteCenter();
        List<RouteCenter.MessageNative> queued = (List<RouteCenter.MessageNative>) field(RouteCenter.class, center, "_msgs");
        // Walks a copy of the queue and keeps the last match, leaving the queue itself unchanged.
        for (RouteCenter.MessageNative m : new ArrayList<>(queued)) {
            if (m.Id == id) found = new Message(m.Id, m.body);
        }
        return found;
    }

    /** Hands the message from sender to the client registered under dest, as the RouteCenter does. */
    @SuppressWarnings("unchecked")
    public static void deliver(PlayerView view, String sender, String dest, Message message) {
        RouteCenter center = view.getRouteCenter();
        // The name is turned into a uid first. The first client with that uid gets the message,
        // and the loop stops there.
        int uid = center.queryUidFromName(dest);
        for (MessageClient client : new ArrayList<>((List<MessageClient>) field(RouteCenter.class, center, "_clients"))) {
            if (client.getUid() == uid) {
                client.onReceived(sender, message);
                return;
            }
        }
        throw new AssertionError("no client registered as " + dest);
    }
}
