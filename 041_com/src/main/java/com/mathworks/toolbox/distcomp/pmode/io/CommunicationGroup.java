/*
 * Defines a group that both outputs to and returns from instances, adding ways to attach a
 * dispatcher, connections and observers, and to remove instances. A nested builder takes the
 * concrete group class from the join info and creates it by reflection through that class's
 * build(ErrorHandler, ObservableMessageRegistry, Instance) method. A missing or inaccessible build
 * method becomes an IllegalArgumentException. A PeerMessagingRuntimeException thrown inside build
 * reaches the caller unwrapped, and any other failure there is wrapped in a new
 * PeerMessagingRuntimeException.
 */
package com.mathworks.toolbox.distcomp.pmode.io;

import com.mathworks.toolbox.distcomp.pmode.SessionProfilingListener;
import com.mathworks.toolbox.distcomp.pmode.peermessaging.PeerMessagingRuntimeException;
import com.mathworks.toolbox.distcomp.pmode.shared.CommunicationObserver;
import com.mathworks.toolbox.distcomp.pmode.shared.Connection;
import com.mathworks.toolbox.distcomp.pmode.shared.Dispatcher;
import com.mathworks.toolbox.distcomp.pmode.shared.ErrorHandler;
import com.mathworks.toolbox.distcomp.pmode.shared.Instance;
import com.mathworks.toolbox.distcomp.pmode.shared.JoinInfo;
import com.mathworks.toolbox.distcomp.pmode.shared.Message;
import com.mathworks.toolbox.distcomp.pmode.shared.ObservableMessageRegistry;
import com.mathworks.toolbox.distcomp.pmode.shared.OutputGroup;
import com.mathworks.toolbox.distcomp.pmode.shared.ReturnGroup;
import com.mathworks.toolbox.distcomp.util.Pair;
import com.mathworks.toolbox.parallel.util.concurrent.Awaitable;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

public interface CommunicationGroup extends OutputGroup, ReturnGroup {
    Awaitable setDispatcher(Dispatcher<Message> dispatcher);
    void addConnection(Connection connection);
    void addConnection(Connection connection, SessionProfilingListener protocolListener);
    void removeInstance(Instance instance);
    void addCommunicationObserver(CommunicationObserver observer);
    void removeCommunicationObserver(CommunicationObserver observer);

    Map<Instance, Pair<Long, Long>> getBytesTransferredToInstances();

    /**
     * Static class used to build different implementations of CommunicationGroup.
     * The implementation class is defined in the join info.
     * This class calls its build() method to create an instance of the implementation.
     */

    final static class CommunicationGroupBuilder {

        /**
         * Not instantiable.
         */
        private CommunicationGroupBuilder() {
        }

        /**
         * Gets the build method for the given implementation class
         */
         private static Method getBuildMethod(final Class<? extends CommunicationGroup> implementation) {
            try {
                // getMethod finds only public methods, inherited ones included, whose parameter
                // types are exactly these three classes; a build method that takes subtypes or
                // supertypes of them is not found.
                return implementation.getMethod("build",
                                                ErrorHandler.class,
                                                ObservableMessageRegistry.class,
                                                Instance.class);
            }
            catch (NoSuchMethodException nsme) {
                // The checked lookup failure becomes an unchecked one that carries the lookup's
                // message text.
                throw new IllegalArgumentException(implementation.getSimpleName()
                                                   + "'s build() method not available: "
                                                   + nsme.getMessage());
            }
        }

        /**
         * Builds a communicationGroup for a specific implementation class
         */
        public static CommunicationGroup buildCommunicationGroup(final JoinInfo info,
                final ErrorHandler errorHandler,
                final ObservableMessageRegistry core,
                final Instance remoteEndpoint) {

            // Each group implementation is chosen per join, so the same caller can build different
            // group classes.
            final Class<? extends CommunicationGroup> implementation = info.getGroupImplementation();
            final Method method = getBuildMethod(implementation);
            try {
                // The Class object is passed as the target, which Method.invoke ignores only for
                // static methods, so build must be static; for an instance method invoke throws
                // IllegalArgumentException, which is not caught here. A null result from build is
                // returned as null.
                return (CommunicationGroup) method.invoke(implementation, errorHandler, core, remoteEndpoint);
            }
            catch (IllegalAccessException iae) {
                throw new IllegalArgumentException(implementation.getSimpleName()
                                                   + "'s build() method is not accessible.", iae);
            }
            catch (InvocationTargetException ite) {

                /*
                 * Rethrow a PeerMessagingRuntimeException without the
                 * InvocationTargetException wrapper exception.
                 */
                Throwable target = ite.getCause();
                // The cause is whatever build itself threw, so a PeerMessagingRuntimeException
                // keeps its own type and message for the caller.
                if (target instanceof PeerMessagingRuntimeException) {
                    throw (PeerMessagingRuntimeException) target;
                }

                // Any other cause, checked or unchecked, Errors included, is wrapped with the
                // InvocationTargetException kept as the cause.
                throw new PeerMessagingRuntimeException("An error occurred building an instance of "
                                                        + implementation.getSimpleName(), ite);
            }
        }
    }
}
