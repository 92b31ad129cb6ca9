/*
 * Collects every share extension factory registered with the implementors cache, under both the
 * r16a and the r15a factory interfaces, and adapts each one to the common
 * InternalShareExtensionFactory type. The lookup runs once, when the class is initialised, and its
 * result is held in a static list. Callers get a fresh copy each time, so changing it does not
 * alter the shared list. Each adapter forwards create to the wrapped factory and derives an ID
 * from that factory's class.
 */
package com.mathworks.toolbox.slproject.project.sharing;

import com.mathworks.toolbox.shared.computils.collections.ListTransformer;
import com.mathworks.toolbox.shared.computils.collections.SafeTransformer;
import com.mathworks.toolbox.slproject.project.sharing.api.internal.InternalShareExtensionFactory;
import com.mathworks.toolbox.slproject.project.sharing.api.r15a.ShareExtension;
import com.mathworks.toolbox.slproject.project.sharing.api.r16a.ShareExtensionFactory;
import com.mathworks.util.ImplementorsCache;
import com.mathworks.util.ImplementorsCacheFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ShareExtensionFinder {

    /**
     * Filled during class initialisation, with r16a factories placed before r15a ones.
     */
    private static final Collection<InternalShareExtensionFactory> FACTORIES = createFactories();

    private ShareExtensionFinder() {}

    public static Collection<InternalShareExtensionFactory> getFactories() {
        // A new ArrayList is returned on each call, so callers may sort or edit the result freely.
        return new ArrayList<>(FACTORIES);
    }

    private static Collection<InternalShareExtensionFactory> createFactories() {
        List<InternalShareExtensionFactory> factories = new ArrayList<>();

        ImplementorsCache cache = ImplementorsCacheFactory.getInstance();

        factories.addAll(ListTransformer.transform(cache.getImplementors(ShareExtensionFactory.class),
                                   new SafeTransformer<ShareExtensionFactory, InternalShareExtensionFactory>() {
                                       @Override
                                       public InternalShareExtensionFactory transform(ShareExtensionFactory factory) {
                                           return new ShareExtensionFactory16aWrapper(factory);
                                       }
                                   }));
        factories.addAll(ListTransformer.transform(cache.getImplementors(com.mathworks.toolbox.slproject.project.sharing.api.r15a.ShareExtensionFactory.class),
                                   new SafeTransformer<com.mathworks.toolbox.slproject.project.sharing.api.r15a.ShareExtensionFactory, InternalShareExtensionFactory>() {
                                       @Override
                                       public InternalShareExtensionFactory transform(com.mathworks.toolbox.slproject.project.sharing.api.r15a.ShareExtensionFactory factory) {
                                           return new ShareExtensionFactory15aWrapper(factory);
                                       }
                                   }));
        return factories;
    }

    private static class ShareExtensionFactory16aWrapper implements InternalShareExtensionFactory {

        private final ShareExtensionFactory fExtensionFactory;

        private ShareExtensionFactory16aWrapper(ShareExtensionFactory extensionFactory) {
            fExtensionFactory = extensionFactory;
        }

        @Override
        public ShareExtension create() {
            return fExtensionFactory.create();
        }

        @Override
        public String getID() {
            // r16a factories are identified by their simple class name, so two of them with the
            // same simple name in different packages get the same ID.
            return fExtensionFactory.getClass().getSimpleName();
        }
    }

    private static class ShareExtensionFactory15aWrapper implements InternalShareExtensionFactory {

        private final com.mathworks.toolbox.slproject.project.sharing.api.r15a.ShareExtensionFactory fExtensionFactory;

        private ShareExtensionFactory15aWrapper(com.mathworks.toolbox.slproject.project.sharing.api.r15a.ShareExtensionFactory extensionFactory) {
            fExtensionFactory = extensionFactory;
        }

        @Override
        public ShareExtension create() {
            return fExtensionFactory.create();
        }

        @Override
        public String getID() {
            // r15a factories are identified by their fully qualified class name, unlike the r16a
            // wrapper. These IDs are what the hidden-extension preference stores and compares.
            return fExtensionFactory.getClass().getName();
        }
    }
}
