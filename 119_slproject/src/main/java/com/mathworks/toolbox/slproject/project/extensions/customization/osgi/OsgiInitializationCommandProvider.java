/*
 * Produces the configuration commands contributed by InitializationCommandProvider implementations
 * from the implementors cache, keeping only those that report themselves as required. The static
 * generateCommands method asks each provider of the shared instance for a command every time it
 * runs and passes the results through ListTransformer.
 */
package com.mathworks.toolbox.slproject.project.extensions.customization.osgi;

import com.mathworks.toolbox.shared.computils.collections.ListTransformer;
import com.mathworks.toolbox.shared.computils.collections.SafeTransformer;
import com.mathworks.toolbox.slproject.project.extensions.customization.InitializationCommandProvider;
import com.mathworks.toolbox.slproject.project.matlab.environment.ConfigurationCommand;
import com.mathworks.util.ImplementorsCacheFactory;

import java.util.Collection;

public class OsgiInitializationCommandProvider {
    private final Collection<InitializationCommandProvider> fProviders =
            ImplementorsCacheFactory.getInstance().getImplementors(InitializationCommandProvider.class);

    private static final OsgiInitializationCommandProvider INSTANCE = new OsgiInitializationCommandProvider();

    private OsgiInitializationCommandProvider() {}

    private Collection<InitializationCommandProvider> getProviderList() { return fProviders; }

    public static Collection<ConfigurationCommand> generateCommands() {
        return ListTransformer.transform(
                new SafeTransformer<InitializationCommandProvider, ConfigurationCommand>() {
                    @Override
                    public ConfigurationCommand transform(InitializationCommandProvider item) {

                        // Each provider is asked for a fresh command on every call to
                        // generateCommands.
                        final ConfigurationCommand cmd = item.provide();

                        // A command whose isRequired is false becomes null instead of being passed
                        // on.
                        return cmd.isRequired() ? cmd : null;
                    }
                }, INSTANCE.getProviderList());
    }
}
