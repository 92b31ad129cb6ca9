package com.mathworks.widgets.text.fold;

import com.mathworks.widgets.text.mcode.MFoldManagerFactory;
import com.mathworks.widgets.text.mcode.MLanguage;
import com.mathworks.widgets.text.mcode.SecondaryMFoldManagerFactory;

import org.netbeans.modules.editor.fold.CustomProvider;
import org.netbeans.modules.editor.fold.FoldManagerFactoryProvider;
import org.netbeans.spi.editor.fold.FoldManagerFactory;

/**
 * Class to register fold manager factories.
 */
public class CustomFoldManagerFactoryProvider {
    private static boolean sFactoriesRegistered = false;
    
    private CustomFoldManagerFactoryProvider() {
    }

    /**
     * Removes all registered fold factories and registers the ones associated with MCode.
     */
    public static synchronized void registerCodeFoldManagerFactories() {
        // Registration happens at most once per class load. Because the method is synchronized,
        // concurrent first calls register only once, and later calls do nothing.
        if (!sFactoriesRegistered) {

            // Forcing the custom provider is what makes getDefault return a CustomProvider, and
            // the cast below relies on that.
            FoldManagerFactoryProvider.setForceCustomProvider(true);
            CustomProvider factoryProvider = (CustomProvider) FoldManagerFactoryProvider.getDefault();
            
            // Remove old factory(s)
            factoryProvider.removeAllFactories();

            // Register new factory(s)
            factoryProvider.registerFactories(MLanguage.INSTANCE.getMimeType(), new FoldManagerFactory[] { new MFoldManagerFactory(), new SecondaryMFoldManagerFactory() });

            // Mark currently registered
            sFactoriesRegistered = true;
        }
    }
}
