/*
 * Decorates file explorer entries with source-control information. For each entry,
 * configureDecorations pairs the CM status decoration with a new CMStatusToolTipRetriever built
 * over the two shared caches, so the status text is worked out when that retriever runs. The
 * revision decoration gets a fixed resource string.
 */
package com.mathworks.toolbox.slproject.project.GUI.explorer.extensions.providers.ConfigurationManagement;

import com.mathworks.cmlink.management.cache.CmStatusCache;
import com.mathworks.cmlink.management.cache.RolledUpStatusCache;
import com.mathworks.matlab.api.explorer.FileDecoration;
import com.mathworks.matlab.api.explorer.FileDecorators;
import com.mathworks.matlab.api.explorer.FileDecorations;
import com.mathworks.matlab.api.explorer.FileInfoProvider;
import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;

public final class CMFileInfoProvider implements FileInfoProvider
{
    /**
     * Decoration key under which the deferred status tool-tip retriever is registered for each
     * entry.
     */
    public static final FileDecoration<String> CM_STATUS_DECORATOR =
        new FileDecoration<String>("CM-file-status");
    
    public static final FileDecoration<String> CM_REVISION_TOOL_TIP =
        new FileDecoration<String>("CM-revision-tool_tip");
    
    private final CmStatusCache fCMStatusCache;
    private final RolledUpStatusCache fRolledUpStatusCache;
    
    public CMFileInfoProvider(
            CmStatusCache cMStatusCache, RolledUpStatusCache rolledUpStatusCache)
    {
        fCMStatusCache = cMStatusCache;
        fRolledUpStatusCache = rolledUpStatusCache;
    }
    
    /**
     * Every entry is accepted, null included, so every entry receives both decorations.
     */
    public boolean isApplicable(FileSystemEntry fileSystemEntry)
    {
        return true;
    }
    
    public void configureDecorations(
            FileSystemEntry fileSystemEntry,
            FileDecorators decorators,
            FileDecorations decorations )
    {
        CMStatusToolTipRetriever tipRetriever =
            new CMStatusToolTipRetriever(fCMStatusCache, fRolledUpStatusCache, fileSystemEntry);
        decorators.set(CM_STATUS_DECORATOR, tipRetriever);
        
        // The same text is used for every entry; it does not depend on the entry or the caches.
        String revisionToolTip = SlProjectResources.getString("explorer.toolTip.revision");
        decorators.set(CM_REVISION_TOOL_TIP, revisionToolTip);
    }
}
