package com.mathworks.widgets.login;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.SwingUtilities;

import org.apache.commons.lang.Validate;

/**
 * This class provides static methods for managing {@link AuthenticationListener}.
 */
public class AuthenticationRegistrar
{
    /**
     * Internal {@link Set} of {@link AuthenticationListener}s.
     * Has to be thread-safe as notifications may be requested
     * from a thread other than the EDT.
     */
    private static Set<AuthenticationListener> sAuthenticationListeners =
        Collections.synchronizedSet(new HashSet<AuthenticationListener>());

    /**
     * Only static methods are used; the class is never instantiated.
     */
    private AuthenticationRegistrar() { }

    /**
     * Add AuthenticationListener to the list of listeners to be notified when
     * the status of the current user changes.
     */
    public static void addAuthenticationListener(AuthenticationListener listener)
    {
        // A null listener is rejected with IllegalArgumentException. Adding the same listener
        // twice keeps one entry, so it is notified once.
        Validate.notNull( listener, "Cannot add null Authentication Listener." );
        sAuthenticationListeners.add(listener);
    }

    /**
     * Remove given AuthenticationListener from the list of listeners to be
     * notified when the status of the current user changes.
     */
    public static void removeAuthenticationListener(AuthenticationListener listener)
    {
        Validate.notNull( listener, "Cannot remove null Authentication Listener." );
        // Removing a listener that was never added does nothing.
        sAuthenticationListeners.remove(listener);
    }

    /**
     * Notify all AuthenticationListeners of updated {@link AuthenticationResponse},
     * including the entity that triggered the update.
     */
    public static void notifyAllAuthenticationListeners(final AuthenticationResponse authenticationResponse)
    {
        // A null source means no listener is skipped.
        notifyAuthenticationListeners( authenticationResponse, null );
    }

    /**
     * Notify all AuthenticationListeners of updated {@link AuthenticationResponse}, other than
     * {@code source} that triggered the update.
     */
    public static void notifyOtherAuthenticationListeners( final AuthenticationResponse authenticationResponse,
                                                           final AuthenticationListener source )
    {
        notifyAuthenticationListeners( authenticationResponse, source );
    }

    /**
     * Notify necessary AuthenticationListeners of updated {@link AuthenticationResponse},
     * ensuring that the notification is dispatched on the EDT.
     */
    private static void notifyAuthenticationListeners(final AuthenticationResponse authenticationResponse,
                                                      final AuthenticationListener source)
    {
        Runnable runnable = new Runnable()
        {
            public void run()
            {
                // Iterate over a snapshot so the set is not locked while listeners are notified.
                final List<AuthenticationListener> snapshot;
                // Copying lets a listener add or remove listeners during notification without a
                // ConcurrentModificationException.
                snapshot = new ArrayList<AuthenticationListener>( sAuthenticationListeners );

                for (final AuthenticationListener listener : snapshot)
                {
                    // source is only checked if it isn't null. If it is null, every Listener gets notified.
                    if (listener != null && (source == null || !listener.equals(source)))
                    {
                        // A null response, null token or empty token counts as not authenticated;
                        // such listeners get notAuthenticated() and never see the response.
                        if (isAuthenticated(authenticationResponse)) {
                            listener.authenticated(authenticationResponse);
                        } else {
                            listener.notAuthenticated();
                        }
                    }
                }
            }
        };

        // On the EDT listeners run before this method returns. From other threads they run later,
        // and the listener set is read then, not at the time of the call.
        if (SwingUtilities.isEventDispatchThread())
        {
            runnable.run();
        }
        else
        {
            SwingUtilities.invokeLater(runnable);
        }
    }

    private static boolean isAuthenticated(LoginResponse authenticationResponse)
    {
        return authenticationResponse != null &&
               authenticationResponse.getToken() != null &&
               !authenticationResponse.getToken().isEmpty();
    }
}
