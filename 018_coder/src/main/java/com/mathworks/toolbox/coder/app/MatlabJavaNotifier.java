/*
 * Relays notifications from MATLAB to Java subscribers. A publish call names an event by its enum
 * constant or by a string, and each subscriber registered at that moment receives the app id, the
 * event and the optional argument on the event dispatch thread. String names are upper-cased
 * before lookup, so xil_terminated_from_hyperlink selects XIL_TERMINATED_FROM_HYPERLINK, and
 * publishGlobally sends app id -1.
 */
package com.mathworks.toolbox.coder.app;

import com.mathworks.mwswing.MJUtilities;

import java.util.Collection;
import java.util.LinkedList;
import java.util.Locale;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class MatlabJavaNotifier {

    public enum NotificationEvent {
        XIL_TERMINATED_FROM_HYPERLINK, CODEGEN_BUILD_PHASE_STARTING
    }

    /**
     * Guarded by its own monitor in register, remove and publish; LinkedList keeps registration
     * order, which is also the delivery order.
     */
    private static final Collection<MatlabJavaSubscriber> sSubscribers = new LinkedList<MatlabJavaSubscriber>();

    private MatlabJavaNotifier() {
        // Prevents instantiation
    }

    public static void publishGlobally(final @NotNull String eventName) {
        publishGlobally(eventName, null);
    }

    public static void publishGlobally(final @NotNull String eventName, final @Nullable Object arg) {
        publish(-1, eventName, arg);
    }

    public static void publish(final int appId, final @NotNull String eventName) {
        publish(appId, eventName, null);
    }

    public static void publish(final int appId, final @NotNull String eventName, final @Nullable Object arg) {
        // Locale.ENGLISH keeps the upper-casing independent of the default locale, so an i in a
        // name always maps to I.
        final NotificationEvent notificationEvent = NotificationEvent.valueOf(eventName.toUpperCase(Locale.ENGLISH));
        if (notificationEvent == null) {
            throw new IllegalArgumentException(String.format("Event name '%s' does not match any recognized " +
                    "NotificationEvent", eventName));
        }
        else {
            publish(appId, notificationEvent, arg);
        }
    }

    public static void publish(final int appId, final @NotNull NotificationEvent eventName) {
        publish(appId, eventName, null);
    }

    public static void publish(final int appId, final @NotNull NotificationEvent notificationEvent,
                               final @Nullable Object arg) {
        // Defensive copy to prevent ConcurrentModificationException
        final LinkedList<MatlabJavaSubscriber> subscribers;
        synchronized (sSubscribers) {
            // The snapshot is taken under the lock, so subscribers added or removed after this
            // point do not change this delivery, and one that registers or unregisters during
            // delivery does not disturb the loop.
            subscribers = new LinkedList<MatlabJavaSubscriber>(sSubscribers);
        }
        // Delivery is handed to the event dispatch thread, so publish can be called from any
        // thread.
        MJUtilities.runOnEventDispatchThread(new Runnable() {
            @Override
            public void run() {
                for (final MatlabJavaSubscriber subscriber : subscribers) {
                    subscriber.receiveMatlabNotification(appId, notificationEvent, arg);
                }
            }
        });
    }

    static void registerMatlabJavaSubscriber(MatlabJavaSubscriber subscriber) {
        synchronized (sSubscribers) {
            sSubscribers.add(subscriber);
        }
    }

    static void removeMatlabJavaSubscriber(MatlabJavaSubscriber subscriber) {
        synchronized (sSubscribers) {
            sSubscribers.remove(subscriber);
        }
    }

    public interface MatlabJavaSubscriber {
        public void receiveMatlabNotification(final int appId, final NotificationEvent eventName,
                                              final @Nullable Object arg);
    }

}
