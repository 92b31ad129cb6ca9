/*
 * Builds explorer FileSystemEntry objects from java.io.File values and maps entries to vertices of
 * a DependencyGraph. getFileVertices sends each entry through the public getFileVertex, which
 * turns the entry into a File and hands it to the private File lookup. That lookup first asks the
 * graph for the file as given and, failing that, retries with the path made relative to the JVM
 * working directory. The class holds no state and its constructor is private, so only the static
 * methods are used.
 */
package com.mathworks.toolbox.slproject.extensions.dependency.GUI.util.explorer;

import com.mathworks.cfbutils.NativeCfb;
import com.mathworks.cfbutils.StatEntry;
import com.mathworks.matlab.api.explorer.FileLocation;
import com.mathworks.matlab.api.explorer.FileSystem;
import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.mlwidgets.explorer.model.realfs.RealFileSystem;
import com.mathworks.toolbox.slproject.Exceptions.ProjectExceptionHandler;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.DependencyGraph;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.DependencyVertex;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;

public class FileSystemEntryUtils {

	private FileSystemEntryUtils() {
		
	}
	
	/**
	 * Create a FileSystemEntry object for a file whether or not it exists.
	 */
	public static FileSystemEntry getFileSystemEntry(File file) {
		FileSystem fileSystem = RealFileSystem.getInstance();
		FileLocation fileLocation = new FileLocation(file);
		
		StatEntry fileEntry = NativeCfb.getStat(file.getAbsolutePath());
		// A null stat result means the file is absent, so the entry is built with both flags false
		// and zero for all three numeric fields instead of from stat data.
		if (fileEntry == null) {
			return new FileSystemEntry(fileSystem, fileLocation, false,
				false, 0, 0, 0);
		} else {
			return new FileSystemEntry(fileSystem, fileLocation, fileEntry,
				true);
		}
		
	}
	
	/**
	 * The graph's vertices of the entries' files; entries whose file the graph does not hold add
	 * none.
	 */
	public static Collection<DependencyVertex> getFileVertices(DependencyGraph graph,
			Collection<? extends FileSystemEntry> fileSystemEntries) {
		Collection<DependencyVertex> vertices = new ArrayList<DependencyVertex>();
		for (FileSystemEntry entry : fileSystemEntries) {
			DependencyVertex vertex = getFileVertex(graph, entry);
			if (vertex != null) {
				vertices.add(vertex);
			}
		}
		return vertices;
	}

	public static DependencyVertex getFileVertex(DependencyGraph graph, FileSystemEntry fileSystemEntry) {
        DependencyVertex vertex;
        // A null entry yields null rather than an exception, so callers can pass possibly missing
        // entries.
        if (fileSystemEntry == null) {
            vertex = null;
        } else {
            File file = fileSystemEntry.getLocation().toFile();
            vertex = getFileVertex(graph, file);
        }
		return vertex;
	}
	
	private static DependencyVertex getFileVertex(DependencyGraph graph, File file) {
		DependencyVertex vertex;
        vertex = graph.findVertex(file);
        if (vertex != null) {
            return vertex;
        }
        try {
            String filePath = file.getPath();
            // The trailing separator stops a sibling folder from matching: with user.dir
            // /home/u/work, /home/u/work/models/a.slx is retried as models/a.slx, while
            // /home/u/workspace/a.slx is not.
            final String RUNNING_DIR_TOKEN = new File(System.getProperty("user.dir")).getPath() + File.separator;
            // Relative files, and absolute files outside the working directory, get no second
            // lookup and resolve to null.
            vertex = (file.isAbsolute() && filePath.startsWith(RUNNING_DIR_TOKEN)) ? graph.findVertex(new File(filePath.substring(RUNNING_DIR_TOKEN.length()))) : null;
        } catch (Exception exception) {
            // Any failure in the fallback, such as a SecurityException from reading the system
            // property, is logged and treated as no vertex.
            ProjectExceptionHandler.logException(exception);
            vertex = null;
        }
        return vertex;
		
	}
	
}
