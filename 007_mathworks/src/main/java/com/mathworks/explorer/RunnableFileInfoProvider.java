package com.mathworks.explorer;

import com.mathworks.jmi.Matlab;
import com.mathworks.matlab.api.explorer.ActionProvider;
import com.mathworks.matlab.api.explorer.ActionRegistry;
import com.mathworks.matlab.api.explorer.CoreActionID;
import com.mathworks.matlab.api.explorer.CoreFileDecoration;
import com.mathworks.matlab.api.explorer.FileDecorations;
import com.mathworks.matlab.api.explorer.FileDecorators;
import com.mathworks.matlab.api.explorer.FileInfoProvider;
import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.matlab.api.explorer.SelectionMode;
import com.mathworks.matlab.api.explorer.Status;
import com.mathworks.mlwidgets.explorer.util.FileSystemUtils;
import com.mathworks.util.DeferrableRetriever;
import com.mathworks.util.StringUtils;

import java.io.IOException;

/**
 * The files the engine can run (scripts and functions, P-code, models): their Run action, which
 * runs the file in the engine, and, for code, the description its first comment line gives.
 */
public class RunnableFileInfoProvider implements FileInfoProvider, ActionProvider {

    public boolean isApplicable(FileSystemEntry entry) {
        return !entry.isFolder() && entry.getLocation().checkExtension("m", "mlx", "p", "slx", "mdl");
    }

    public void configureDecorations(final FileSystemEntry entry, FileDecorators decorators,
                                     FileDecorations decorations) {
        if (entry.getLocation().checkExtension("m")) {
            decorators.set(CoreFileDecoration.DESCRIPTION,
                    (DeferrableRetriever<String>) (handler, onCancelled) -> handler.run(readDescription(entry)));
        }
    }

    /** The text of the first comment line (the H1 line), or null. */
    static String readDescription(FileSystemEntry entry) {
        try {
            for (String line : FileSystemUtils.readText(entry).split("\\r?\\n")) {
                String trimmed = line.trim();
                if (trimmed.startsWith("%")) {
                    String text = trimmed.replaceFirst("^%+", "").trim();
                    if (!text.isEmpty()) {
                        return text;
                    }
                }
            }
        } catch (IOException x) {
            // an unreadable file has no description
        }
        return null;
    }

    public void configureActions(ActionRegistry registry) {
        registry.getAction(CoreActionID.RUN).setCode(SelectionMode.EXPLICIT_SINGLE_FILE_SELECTION, input -> {
            String path = input.getSelection().get(0).getLocation().toString();
            new Matlab().evalConsoleOutput("run('" + StringUtils.quoteSingleQuotes(path) + "')");
            return Status.COMPLETED;
        });
    }
}
