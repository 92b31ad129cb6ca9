/*
 * Builds the list of new-file templates by asking each NewFileTemplateProvider implementation from
 * the implementors cache for its template. Providers are looked up once, in the singleton's
 * constructor. generateTemplates calls every provider again each time it runs and maps the results
 * through ListTransformer.
 */
package com.mathworks.toolbox.slproject.project.extensions.customization.osgi;

import com.mathworks.matlab.api.explorer.NewFileTemplate;
import com.mathworks.toolbox.shared.computils.collections.ListTransformer;
import com.mathworks.toolbox.shared.computils.collections.SafeTransformer;
import com.mathworks.toolbox.slproject.project.extensions.customization.NewFileTemplateProvider;
import com.mathworks.util.ImplementorsCacheFactory;

import java.util.Collection;

public class OsgiNewFileTemplateProvider {
    private final Collection<NewFileTemplateProvider> fProviders;
    private static final OsgiNewFileTemplateProvider INSTANCE = new OsgiNewFileTemplateProvider();

    private OsgiNewFileTemplateProvider() {
        fProviders = ImplementorsCacheFactory.getInstance().getImplementors(NewFileTemplateProvider.class);
    }

    public Collection<NewFileTemplate> generateTemplates() {
        return ListTransformer.transform(
                new SafeTransformer<NewFileTemplateProvider, NewFileTemplate>() {
                    @Override
                    public NewFileTemplate transform(NewFileTemplateProvider item) {
                        // Each provider contributes a single template per call to
                        // generateTemplates.
                        return item.provide();
                    }
                }, fProviders);
    }

    public static OsgiNewFileTemplateProvider getInstance() {
        return INSTANCE;
    }
}
