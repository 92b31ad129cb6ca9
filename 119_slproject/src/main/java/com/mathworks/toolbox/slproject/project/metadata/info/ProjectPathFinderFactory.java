/*
 * Chooses the path finder that matches a metadata manager's concrete type. A decorated manager is
 * first replaced by its core manager. Three nested factories, each declaring the manager class it
 * handles, are then tried in list order. The first whose class the manager is an instance of
 * builds the finder. If none matches, null is returned.
 */
package com.mathworks.toolbox.slproject.project.metadata.info;

import com.mathworks.toolbox.slproject.project.metadata.MetadataManager;
import com.mathworks.toolbox.slproject.project.metadata.MetadataManagerDecorator;
import com.mathworks.toolbox.slproject.project.metadata.distributed.DistributedMetadataManager;
import com.mathworks.toolbox.slproject.project.metadata.distributed.DistributedPathFinder;
import com.mathworks.toolbox.slproject.project.metadata.fixedpath.FixedPathMetadataManager;
import com.mathworks.toolbox.slproject.project.metadata.fixedpath.FixedPathPathFinder;
import com.mathworks.toolbox.slproject.project.metadata.monolithic.MonolithicMetadataManager;
import com.mathworks.toolbox.slproject.project.metadata.monolithic.MonolithicPathFinder;

import java.util.Arrays;
import java.util.Collection;

public class ProjectPathFinderFactory implements PathFinderFactory {

    /**
     * If a manager were an instance of more than one declared type, the earlier factory in this
     * list would win.
     */
    private final Collection<TypeDeclaringFactory<? extends MetadataManager>> fFactories;

    public ProjectPathFinderFactory() {
        fFactories = Arrays.asList(
                new DistributedPathFinderFactory(),
                new MonolithicPathFinderFactory(),
                new FixedPathFinderFactory());
    }

    @Override
    public PathFinder create(MetadataManager manager) {
        MetadataManager in = manager;
        // Only one level of decoration is removed, so a core manager that is itself a decorator is
        // matched as it is.
        if (MetadataManagerDecorator.class.isAssignableFrom(manager.getClass())) {
            in = ((MetadataManagerDecorator)manager).getCoreMetadataManager();
        }
        for (TypeDeclaringFactory<? extends MetadataManager> factory : fFactories) {
            // Matches when the manager is an instance of the factory's declared type.
            // The nested create methods cast the manager to that type.
            if (factory.getType().isInstance(in)) {
                return factory.create(in);
            }
        }
        // The describers in this package check for a null path finder and then describe nothing.
        return null;
    }

    private static class MonolithicPathFinderFactory implements TypeDeclaringFactory<MonolithicMetadataManager> {

        @Override
        public PathFinder create(MetadataManager manager) {
            // Only reached after the manager matched MonolithicMetadataManager.
            return new MonolithicPathFinder((MonolithicMetadataManager)manager);
        }

        @Override
        public Class<MonolithicMetadataManager> getType() {
            return MonolithicMetadataManager.class;
        }

    }


    private static class DistributedPathFinderFactory implements TypeDeclaringFactory<DistributedMetadataManager> {

        @Override
        public PathFinder create(MetadataManager manager) {
            // Only reached after the manager matched DistributedMetadataManager.
            return new DistributedPathFinder((DistributedMetadataManager)manager);
        }

        @Override
        public Class<DistributedMetadataManager> getType() {
            return DistributedMetadataManager.class;
        }

    }


    private static class FixedPathFinderFactory implements TypeDeclaringFactory<FixedPathMetadataManager> {

        @Override
        public PathFinder create(MetadataManager manager) {
            // Only reached after the manager matched FixedPathMetadataManager.
            return new FixedPathPathFinder((FixedPathMetadataManager)manager);
        }

        @Override
        public Class<FixedPathMetadataManager> getType() {
            return FixedPathMetadataManager.class;
        }

    }

}
