/*
 * Stores each customization's enabled flag in the project metadata, as a "Value" entry of "true"
 * or "false" in the node at the path the metadata path manager gives for that customization. Every
 * method takes the metadata manager's write lock around its metadata access, so reads and writes
 * of the flag are serialized with other holders of that lock.
 */
package com.mathworks.toolbox.slproject.project.matlab.environment.extension;

import com.mathworks.toolbox.cmlinkutils.threads.lock.AcquiredLock;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.extensions.customization.EnvironmentCustomization;
import com.mathworks.toolbox.slproject.project.metadata.MetadataManager;
import com.mathworks.toolbox.slproject.project.metadata.MetadataNode;
import com.mathworks.toolbox.slproject.project.metadata.MetadataNodeSpecification;
import com.mathworks.toolbox.slproject.project.metadata.MetadataPath;
import com.mathworks.toolbox.slproject.project.metadata.MetadataPathManager;
import com.mathworks.toolbox.slproject.project.metadata.ProjectMetadataManagerSet;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class EnvironmentCustomizationManagerBase implements EnvironmentCustomizationManager {

	/**
	 * Owning project's metadata manager.
	 */
	private final MetadataManager fMetadataManager;
	private final MetadataPathManager fMetadataPathManager;
	/**
	 * Key of the single entry in the node; isEnabled and setEnabled must use the same key.
	 */
	private final String VALUE_KEY = "Value";
	
	
	public EnvironmentCustomizationManagerBase(final ProjectMetadataManagerSet metadataManagerSet) {
		fMetadataManager = metadataManagerSet.getMetadataManager();
        fMetadataPathManager = metadataManagerSet.getMetadataPathManager();
	}


	@Override
	public Boolean isEnabled(EnvironmentCustomization customization) throws ProjectException {
        final MetadataPath path = fMetadataPathManager.getPathForEnvironmentCustomization(customization);
        try (AcquiredLock lock = AcquiredLock.take(fMetadataManager.getWriteLock())) {
        	// No node at the path means the flag was never set or has been cleared, so null tells
        	// callers to use the default.
        	if (!fMetadataManager.isPathDefined(path)) {
        		return null;
        	}
        	String enabledString = fMetadataManager.get(path).get(VALUE_KEY);
        	
        	if (enabledString == null)
        		return null;
        	else {
        		// Only the exact string "true" counts as enabled: "false", "TRUE" or any other
        		// text gives false.
        		return "true".equals(enabledString);
        	}
        }
	}

	@Override
	public void clear(EnvironmentCustomization customization) throws ProjectException {
        try (AcquiredLock lock = AcquiredLock.take(fMetadataManager.getWriteLock())) {
            final MetadataPath path = fMetadataPathManager.getPathForEnvironmentCustomization(customization);
            // Removing the whole node makes isEnabled return null again, which restores the
            // default.
            fMetadataManager.remove(Collections.singleton(path));
        }
	}
	
	@Override
	public void setEnabled(EnvironmentCustomization customization, boolean enabled) throws ProjectException {
        final MetadataPath path = fMetadataPathManager.getPathForEnvironmentCustomization(customization);
        
        final MetadataNode node = new MetadataNodeSpecification();
        node.put(VALUE_KEY, enabled ? "true" : "false");
            
        // The metadata manager's set takes a map from path to node; this map holds just the one
        // entry, so only this customization's node is written.
        final Map<MetadataPath,MetadataNode> data = new HashMap<MetadataPath,MetadataNode>();
        try (AcquiredLock lock = AcquiredLock.take(fMetadataManager.getWriteLock())) {
            data.put(path, node);
            fMetadataManager.set(data);
        }
	}
	 
}
