package org.netbeans.modules.editor.fold;

import java.util.Collections;
import java.util.List;

import org.netbeans.api.editor.fold.FoldHierarchy;
import org.netbeans.spi.editor.fold.FoldManagerFactory;

/**
 * Stands in for the NetBeans fold module's FoldManagerFactoryProvider: which fold manager factories
 * a hierarchy uses. Unless the custom provider is forced, no factory is registered anywhere.
 */
public abstract class FoldManagerFactoryProvider {
    private static boolean sForceCustom;
    private static FoldManagerFactoryProvider sDefault;

    public static synchronized FoldManagerFactoryProvider getDefault() {
        if (sDefault == null) {
            sDefault = sForceCustom ? new CustomProvider() : new FoldManagerFactoryProvider() {
                @Override
                public List<FoldManagerFactory> getFactoryList(FoldHierarchy hierarchy) {
                    return Collections.emptyList();
                }
            };
        }
        return sDefault;
    }

    /** Makes the next getDefault answer a CustomProvider. */
    public static synchronized void setForceCustomProvider(boolean forceCustomProvider) {
        if (sForceCustom != forceCustomProvider) {
            sForceCustom = forceCustomProvider;
            sDefault = null;
        }
    }

    public abstract List<FoldManagerFactory> getFactoryList(FoldHierarchy hierarchy);
}
