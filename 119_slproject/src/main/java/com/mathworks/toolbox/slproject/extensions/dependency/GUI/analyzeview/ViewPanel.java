package com.mathworks.toolbox.slproject.extensions.dependency.GUI.analyzeview;

import com.mathworks.toolbox.slproject.extensions.dependency.resources.DependencyIcons;
import com.mathworks.toolbox.slproject.extensions.dependency.resources.DependencyResources;
import com.mathworks.toolbox.slproject.project.util.transfer.ImmutableTransferKey;
import com.mathworks.toolbox.slproject.project.util.transfer.TransferRegistry;

/**
 * Transfer keys for the three dependency searches. All three use the graph icon, so only their
 * resource-string labels tell them apart.
 */
public class ViewPanel {
    public static final TransferRegistry.Key IMPACTED_KEY = new ImmutableTransferKey(DependencyResources.getString(
            "export.findImpactedDependencies"), DependencyIcons.getIcon("icon.graph"));
    public static final TransferRegistry.Key REQUIRED_KEY = new ImmutableTransferKey(DependencyResources.getString(
            "export.findRequiredDependencies"), DependencyIcons.getIcon("icon.graph"));
    public static final TransferRegistry.Key ALL_DEPENDENCIES_KEY = new ImmutableTransferKey(DependencyResources.getString(
            "export.findAllDependencies"), DependencyIcons.getIcon("icon.graph"));
}
