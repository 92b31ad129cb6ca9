/*
 * Builds the status tool tip for one file or folder from the CM status cache and the rolled-up
 * status cache. The constructor reads the adapter once to decide whether folders are tracked.
 * getToolTip then combines the entry's own local status, any rolled-up status of its contents and
 * the checked-out flag into plain text, or into HTML when the contents carry statuses. run
 * computes the text on the calling thread and hands it straight to the callback.
 */
package com.mathworks.toolbox.slproject.project.GUI.explorer.extensions.providers.ConfigurationManagement;

import com.mathworks.cmlink.api.AdapterSupportedFeature;
import com.mathworks.cmlink.api.LocalStatus;
import com.mathworks.cmlink.api.resources.CMResources;
import com.mathworks.cmlink.management.cache.CMStatusCacheUtil;
import com.mathworks.cmlink.management.cache.CmStatusCache;
import com.mathworks.cmlink.management.cache.RolledUpStatusCache;
import com.mathworks.cmlink.util.internalapi.InternalCMAdapter;
import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.util.DeferrableRetriever;
import com.mathworks.util.ParameterRunnable;

import java.io.File;
import java.util.Collection;
import java.util.Map;

/**
 * Retriever for the status tool tip of a file in the project file explorer.
 */
public class CMStatusToolTipRetriever implements DeferrableRetriever<String>
{
    private final CmStatusCache fCMStatusCache;
    private final RolledUpStatusCache fRolledUpStatusCache;
    /**
     * True when there is no adapter or the adapter does not report FOLDERS_NOT_STORED; fixed at
     * construction, so a later adapter change is not seen.
     */
    private final boolean fFoldersTracked;
    private final FileSystemEntry fFile;

    public CMStatusToolTipRetriever(CmStatusCache cMStatusCache,
            RolledUpStatusCache rolledUpStatusCache, FileSystemEntry file)
    {
        fCMStatusCache = cMStatusCache;
        fRolledUpStatusCache = rolledUpStatusCache;
        InternalCMAdapter adapter = fCMStatusCache.getAdapter();
		fFoldersTracked = (adapter == null) || !adapter
				.isFeatureSupported(AdapterSupportedFeature.FOLDERS_NOT_STORED);
		fFile = file;
    }
    
    public void run(ParameterRunnable<String> onValueRetrieved, Runnable onError)
    {
        onValueRetrieved.run(getToolTip(fFile));
    }

    public String getToolTip()
    {
        return getToolTip(fFile);
    }
    
    private String getToolTip(FileSystemEntry fileSystemEntry)
    {
        String toolTip;
    	// The entry's file is the key for every rolled-up cache lookup below.
    	File component = fileSystemEntry.getLocation().toFile();

        LocalStatus status = CMStatusCacheUtil
                .getLocalStatusForFile(CMActionProvider.convert(fileSystemEntry), fCMStatusCache);

        // External entries show only their own status, with no rolled-up or checked-out detail.
        if( status == LocalStatus.EXTERNAL )
        {
            return status.toString();
        }

        // Untracked folders without any rolled-up status get no tool tip.
        if (!fFoldersTracked && fileSystemEntry.isFolder() && !fRolledUpStatusCache.hasRolledUpStatus(component))
        {
            return "";
        }

        Map<LocalStatus, ? extends Collection<?>> cachedRolledUpStatus = fRolledUpStatusCache
                .getCachedRolledUpStatus(component);

        // Any rolled-up status replaces the entry's own status text. For example, keys CONFLICTED
        // and MODIFIED give the CONFLICTED text, a comma, then the MODIFIED text; a lone
        // CONFLICTED key gives just the CONFLICTED text; keys without CONFLICTED give the MODIFIED
        // text alone.
        if (cachedRolledUpStatus != null && !cachedRolledUpStatus.isEmpty())
        {
            if (cachedRolledUpStatus.containsKey(LocalStatus.CONFLICTED))
            {
                // Forcing MODIFIED lets the suffix block below run even when the entry's own
                // status is UNKNOWN or IGNORED.
                status = LocalStatus.MODIFIED;
                toolTip = LocalStatus.CONFLICTED.toString();
                if (cachedRolledUpStatus.keySet().size() > 1)
                {
                    toolTip += ", " + LocalStatus.MODIFIED.toString();
                }
            } else
            {
                toolTip = LocalStatus.MODIFIED.toString();
            }
        } else
        {
            toolTip = status.toString();
        }

        // UNKNOWN and IGNORED entries keep the bare status text, with no checked-out or sub-file
        // detail.
        if( status != LocalStatus.UNKNOWN && status != LocalStatus.IGNORED )
        {
            if (isCheckedOut(fileSystemEntry))
            {
            	toolTip = String.format("%s (%s)", toolTip,
                        CMResources.getString("cmStatus.checkedOut"));
            }

            // Each rolled-up status adds an HTML line with the count of sub-files holding it. A
            // map of CONFLICTED with 2 files and MODIFIED with 3 files adds two lines, one showing
            // 2 and one showing 3.
            if (fRolledUpStatusCache.hasRolledUpStatus(component))
            {
                StringBuilder statusText = new StringBuilder();
                statusText.append("<html>").append(toolTip);
                for (Map.Entry<LocalStatus, ? extends Collection<?>> entry : fRolledUpStatusCache
                        .getCachedRolledUpStatus(component).entrySet())
                {
                    statusText
                            .append("<br/> ")
                            .append(CMResources
                                    .getString(
                                            "cmStatus.subFilesWithStatus",
                                            Integer.toString( entry.getValue().size() ),
                                            entry.getKey().toString()));
                }

                statusText.append("</html>");
                toolTip = statusText.toString();
            }
        }

        return toolTip;
    }
    
    private boolean isCheckedOut(FileSystemEntry fileEntry)
    {
        return CMStatusCacheUtil.isCheckedOut(CMActionProvider.convert(fileEntry), fCMStatusCache);
    }
}
