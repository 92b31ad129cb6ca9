/*
 * Wraps a concrete ComparisonAlgorithm.Factory in one of two factories that also carry a
 * ClientEventListener. The local factory runs the concrete comparison in process behind a
 * ClientComparisonAdapter. The remote factory returns an XMLCompClient built from the concrete
 * factory, an executor and the listener, then connected with the comparison arguments and a
 * temporary directory. Both keep their inputs in final fields and build a fresh algorithm on each
 * createComparison call.
 */
package com.mathworks.toolbox.rptgenxmlcomp.comparison.remote;

import com.mathworks.toolbox.rptgenxmlcomp.comparison.arguments.ComparisonArguments;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.client.ClientComparisonAdapter;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.client.ClientEventListener;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.client.ComparisonAlgorithm;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.client.XMLCompClient;
import com.mathworks.toolbox.rptgenxmlcomp.exception.XMLComparisonException;

import java.io.File;
import java.util.concurrent.ExecutorService;

public class ComparisonAlgorithmUtils {
    
    /**
     * Only static factory methods are offered, so the private constructor blocks instances.
     */
    private ComparisonAlgorithmUtils() { }

    public static ComparisonAlgorithm.Factory localComparison(ComparisonAlgorithm.Factory concreteComparisonFactory, ClientEventListener eventListener) {
        return new LocalComparisonFactory(concreteComparisonFactory, eventListener);
    }

    /**
     * The first argument becomes the delegate handed to each XMLCompClient, and the
     * ExecutorService is passed on as that client's background executor.
     */
    public static ComparisonAlgorithm.Factory remoteComparison(ComparisonAlgorithm.Factory localComparison, ComparisonArguments arguments, ExecutorService threadFactory, File tempDir, ClientEventListener clientEventListener) {
        return new RemoteComparisonFactory(localComparison, arguments, threadFactory, tempDir, clientEventListener);
    }

    private static class RemoteComparisonFactory implements ComparisonAlgorithm.Factory {
        private final ComparisonAlgorithm.Factory fDelegate;
        private final ComparisonArguments fComparisonArguments;
        private final ExecutorService fBackgroundExecutor;
        private final File fTemporaryDirectory;
        private final ClientEventListener fClientEventListener;

        public RemoteComparisonFactory(ComparisonAlgorithm.Factory delegate, ComparisonArguments comparisonArguments, ExecutorService backgroundExecutor, File temporaryDirectory, ClientEventListener clientEventListener) {
            fDelegate = delegate;
            fComparisonArguments = comparisonArguments;
            fBackgroundExecutor = backgroundExecutor;
            fTemporaryDirectory = temporaryDirectory;
            fClientEventListener = clientEventListener;
        }

        @Override
        public ComparisonAlgorithm createComparison() throws XMLComparisonException {
            final XMLCompClient client = new XMLCompClient(fDelegate, fBackgroundExecutor, fClientEventListener);
            // connectClient runs before the client is returned, so if it throws
            // XMLComparisonException the caller gets the exception and never receives an
            // unconnected client.
            client.connectClient(fComparisonArguments, fTemporaryDirectory);
            return client;
        }
    }

    private static class LocalComparisonFactory implements ComparisonAlgorithm.Factory {

        private final ComparisonAlgorithm.Factory fConcreteAlgorithm;
        private final ClientEventListener fClientEventListener;

        public LocalComparisonFactory(ComparisonAlgorithm.Factory concreteAlgorithm, ClientEventListener eventNotifier) {
            fConcreteAlgorithm = concreteAlgorithm;
            this.fClientEventListener = eventNotifier;
        }

        @Override
        public ComparisonAlgorithm createComparison() throws XMLComparisonException {
            // A new concrete comparison is created on every call and wrapped with the listener, so
            // no algorithm instance is shared between comparisons.
            return new ClientComparisonAdapter(fConcreteAlgorithm.createComparison(), fClientEventListener);
        }
    }
}
