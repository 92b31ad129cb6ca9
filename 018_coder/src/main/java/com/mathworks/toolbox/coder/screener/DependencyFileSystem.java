package com.mathworks.toolbox.coder.screener;

import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.NativeMatlab;
import com.mathworks.matlab.api.explorer.FileList;
import com.mathworks.matlab.api.explorer.FileLocation;
import com.mathworks.matlab.api.explorer.FileSystem;
import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.matlab.api.explorer.FileSystemTransaction;
import com.mathworks.matlab.api.explorer.SearchCriteria;
import com.mathworks.mlwidgets.explorer.model.AbstractFileList;
import com.mathworks.mlwidgets.explorer.model.DefaultRecursiveSearchList;
import com.mathworks.mlwidgets.explorer.model.realfs.RealFileSystem;
import com.mathworks.toolbox.coder.model.CoderFileSupport;
import com.mathworks.util.AsyncReceiver;
import com.mathworks.util.Pair;
import com.mathworks.util.Predicate;
import com.mathworks.util.tree.Tree;
import com.mathworks.widgets.text.mcode.MTree;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.SwingUtilities;

import org.jetbrains.annotations.NotNull;

import static com.mathworks.widgets.text.mcode.MTree.NULL_NODE;
import static com.mathworks.widgets.text.mcode.MTree.NodeType.CALL;
import static com.mathworks.widgets.text.mcode.MTree.NodeType.CEXPR;
import static com.mathworks.widgets.text.mcode.MTree.NodeType.DCALL;
import static com.mathworks.widgets.text.mcode.MTree.NodeType.DOT;
import static com.mathworks.widgets.text.mcode.MTree.NodeType.FIELD;
import static com.mathworks.widgets.text.mcode.MTree.NodeType.ID;
import static com.mathworks.widgets.text.mcode.MTree.NodeType.LT;

/**
 * {@link DependencyFileSystem} is an implementation of {@link FileSystem} which
 * can list the functions called by an initial entry point, and then the functions
 * they call, etc. This lazily identifies dependencies between M-files and returns proxy
 * {@link FileSystemEntry} objects which may be passed back into the
 * {@link DependencyFileSystem}'s methods (such as
 * {@link #getInputStream(FileLocation)} and {@link #followShortcutOrLink(FileSystemEntry)}).
 */
public class DependencyFileSystem implements FileSystem {

    /**
     * Maps locations in the dependency tree to the real file locations.
     */
    private final Map<FileLocation, FileLocation> fDependencyNodeToLocation;

    private final ScreenerTarget fTarget;

    /**
     * The root fake location maps to the entry the screen starts from; getList later takes that
     * entry's parent folder as the project path.
     */
    DependencyFileSystem(FileSystemEntry entry, ScreenerTarget target) {
        fTarget = target;
        fDependencyNodeToLocation = new HashMap<FileLocation, FileLocation>();
        fDependencyNodeToLocation.put(FileLocation.ROOT, entry.getLocation());

    }

    /**
     * @see com.mathworks.matlab.api.explorer.FileSystem#getEntry(com.mathworks.matlab.api.explorer.FileLocation)
     */
    public FileSystemEntry getEntry(FileLocation location) throws IOException {
        // convert the fake location to the real location
        return wrap(location, RealFileSystem.getInstance().getEntry(getLocationOrThrowException(location)));
    }

    /**
     * @see com.mathworks.matlab.api.explorer.FileSystem#getInputStream(com.mathworks.matlab.api.explorer.FileLocation)
     */
    public InputStream getInputStream(FileLocation location) throws IOException {
        // convert the fake location to the real location
        return RealFileSystem.getInstance().getInputStream(getLocationOrThrowException(location));
    }

    /**
     * @see com.mathworks.matlab.api.explorer.FileSystem#exists(com.mathworks.matlab.api.explorer.FileLocation)
     */
    public boolean exists(FileLocation location) {
        // convert the fake location to the real location
        FileLocation realLocation = getLocation(location);
        // A location never produced by this file system reports false here instead of throwing,
        // unlike getEntry and getInputStream.
        if (realLocation != null) {
            return RealFileSystem.getInstance().exists(realLocation);
        }
        return false;
    }

    /**
     * @see com.mathworks.matlab.api.explorer.FileSystem#followShortcutOrLink(com.mathworks.matlab.api.explorer.FileSystemEntry)
     */
    public FileSystemEntry followShortcutOrLink(FileSystemEntry entry) throws IOException {
        // We have to pass entries using the real file system through.
        return RealFileSystem.getInstance().followShortcutOrLink(unwrap(entry));
    }

    /**
     * @see com.mathworks.matlab.api.explorer.FileSystem#getList(com.mathworks.matlab.api.explorer.FileLocation)
     */
    public DependencyFileList getList(FileLocation location) throws IOException {
        // Every list gets the same project path, the folder holding the root entry, whatever
        // location is listed.
        String project = getLocation(FileLocation.ROOT).getParent().toFile().getAbsolutePath();
        return new DependencyFileList(project, location);
    }

    /**
     * @see com.mathworks.matlab.api.explorer.FileSystem#search(com.mathworks.matlab.api.explorer.FileLocation,
     *      com.mathworks.matlab.api.explorer.SearchCriteria, com.mathworks.util.Predicate)
     */
    public FileList search(FileLocation location, SearchCriteria criteria, Predicate<FileSystemEntry> filter)
        throws IOException {

        // The search recurses through this file system, so child folders are expanded by getList
        // and the dependency map.
        return new DefaultRecursiveSearchList(this, getEntry(location), criteria, filter);
    }

    /**
     * @see com.mathworks.matlab.api.explorer.FileSystem#isReadOnly(com.mathworks.matlab.api.explorer.FileLocation)
     */
    public boolean isReadOnly(FileLocation location) {
        // Always read-only; createTransaction below refuses writes.
        return true;
    }

    /**
     * @see com.mathworks.matlab.api.explorer.FileSystem#createTransaction()
     */
    public FileSystemTransaction createTransaction() throws IOException {
        throw new UnsupportedOperationException();
    }

    /**
     * @see com.mathworks.matlab.api.explorer.FileSystem#encodeName(java.lang.String)
     */
    public String encodeName(String name) {
        return RealFileSystem.getInstance().encodeName(name);
    }

    /**
     * @see com.mathworks.matlab.api.explorer.FileSystem#decodeName(java.lang.String)
     */
    public String decodeName(String encodedName) {
        return RealFileSystem.getInstance().decodeName(encodedName);
    }

    /**
     * Lookup the fake location in the map and return the real location. Throw an
     * exception if a mapping does not exist.
     * 
     * @param location
     *            fake location
     * @return real location
     * @throws IOException
     *             if the location is not in the dependency tree
     */
    private FileLocation getLocationOrThrowException(FileLocation location) throws IOException {
        FileLocation resolvedLocation = getLocation(location);
        if (resolvedLocation == null) {
            throw new IOException("Location does not exist in dependency tree: " + location);
        }
        return resolvedLocation;
    }

    /**
     * Lookup the fake location and return the real location. Return null if not
     * found.
     * 
     * @param location
     *            fake location
     * @return real location or null if not found.
     */
    public FileLocation getLocation(FileLocation location) {
        // Locked because readFileAndEmit adds mappings, possibly on the MATLAB thread, while other
        // threads look locations up.
        synchronized (fDependencyNodeToLocation) {
            return fDependencyNodeToLocation.get(location);
        }
    }

    /**
     * Wraps a real FileSystemEntry object (which cannot be passed back into the
     * DependencyFileSystem) in a proxy object.
     * 
     * @param fakeLocation
     *            The entry location produced by DependencyFileList.
     * @param read
     *            The real FileSystemEntry object.
     * @return The proxy object.
     */
    private FileSystemEntry wrap(FileLocation fakeLocation, FileSystemEntry read) {

        // The proxy keeps the real size, date and mode but carries the fake location, so later
        // calls on it come back to this file system.
        FileSystemEntry fakeEntry = new FileSystemEntry(this, fakeLocation, false, true, read.getSize(), read
            .getDateModified().getTime(), read.getMode());
        return fakeEntry;
    }

    /**
     * Unwraps a proxy {@link FileSystemEntry} object from the
     * {@link DependencyFileSystem} to one which goes through the
     * {@link RealFileSystem}.
     * 
     * @param fake
     *            from {@link DependencyFileSystem}
     * @return real {@link FileSystemEntry}
     */
    private FileSystemEntry unwrap(FileSystemEntry fake) {
        // The real location comes from the dependency map, and the two flags are the reverse of
        // those set by wrap.
        FileSystemEntry real = new FileSystemEntry(RealFileSystem.getInstance(), getLocation(fake.getLocation()), true,
            false, fake.getSize(), fake.getDateModified().getTime(), fake.getMode());
        return real;
    }

    public static boolean isInToolbox(String fileName) {
        // A prefix test on the path, so any file under the MATLAB root's toolbox folder counts, at
        // any depth.
        FileLocation toolboxPath = new FileLocation(Matlab.matlabRoot() + File.separator + "toolbox");
        return new FileLocation(fileName).hasPrefix(toolboxPath);
    }

    /**
     * Container class which wraps a {@link FileSystemEntry}, and contains
     * references to the source function and the called function names.
     * 
     */
    public static final class Call {
        /**
         * Null for superclass references, and for calls made outside any named function.
         */
        private final String fSourceFunctionName;
        private final String fFunctionName;

        private final FileSystemEntry fEntry;

        /**
         * Creates a new {@link Call} object with a reference to the given
         * function name and {@link FileSystemEntry}.
         * 
         * @param sourceFunctionName
         *            The name of the function which contains the function call.
         * @param functionName
         *            The name of function to be called.
         * @param entry
         *            The {@link FileSystemEntry} representing the resolved
         *            function on disk.
         */
        public Call(String sourceFunctionName, String functionName, FileSystemEntry entry) {
            fSourceFunctionName = sourceFunctionName;
            fFunctionName = functionName;
            fEntry = entry;
        }

        /**
         * @return the name of the function which contains the function call.
         */
        public String getSourceFunctionName() {
            return fSourceFunctionName;
        }

        /**
         * @return the name of the function to be called, as referenced in the
         *         source function.
         */
        public String getFunctionName() {
            return fFunctionName;
        }

        /**
         * @return the {@link FileSystemEntry} instance which references the
         *         called function resolved in the M-file system.
         */
        public FileSystemEntry getEntry() {
            return fEntry;
        }

    }

    /**
     * Immutable key which describes the current context, capturing the calling
     * function name and the to-be-called function name.
     * 
     */
    private static class CallContext {
        private final String fCaller;
        private final String fCallee;

        private CallContext(@NotNull String caller, @NotNull String callee) {
            fCaller = caller;
            fCallee = callee;
        }

        /**
         * The sum is symmetric, so (a, b) and (b, a) share a hash; equals still tells them apart
         * by order.
         */
        public int hashCode() {
            return getCaller().hashCode() + getCallee().hashCode();
        }

        public boolean equals(Object object) {
            return object instanceof CallContext && getCaller().equals(((CallContext)object).getCaller())
                && getCallee().equals(((CallContext)object).getCallee());
        }

        @NotNull
        public String getCaller() {
            return fCaller;
        }

        public String getCallee() {
            return fCallee;
        }
    }

    /**
     * Each list keeps its own resolution cache, so a new list from getList resolves its calls
     * again.
     */
    public class DependencyFileList extends AbstractFileList {

        /** Path to the relevant project or MATLABPATH */
        private final String fProjectPath;

        private final FileLocation fDependencyNode;

        /**
         * Values are what coder.internal.projectWhich returned: a path, a "built-in (name)"
         * string, or empty.
         */
        private final Map<CallContext, String> fCallContextToFilenameMap;

        DependencyFileList(String project, FileLocation location) throws IOException {
            super(DependencyFileSystem.this, location);
            fProjectPath = project;
            fDependencyNode = location;
            // Resolved file names per call context
            fCallContextToFilenameMap = new HashMap<CallContext, String>();
        }

        /**
         * @see com.mathworks.matlab.api.explorer.FileList#isEmpty()
         */
        @SuppressWarnings( { "unchecked" })
        public boolean isEmpty() throws IOException {
            // Toolbox files are treated as leaves and never parsed.
            FileLocation realFile = DependencyFileSystem.this.getLocation(fDependencyNode);

            // short circuit the search for builtin MATLAB functions.
            if (isInToolbox(realFile.toString())) {
                return true;
            }

            String fileText = CoderFileSupport.readMatlabSource(realFile);
            MTree tree = MTree.parse(fileText, true);

            // empty if there are no calls and no superclasses
            List<MTree.Node> list = MTreeUtils.findAsList(fTarget, fileText, tree, CALL, DOT);
            // A file that is not empty here may still emit nothing from read, because calls that
            // resolve to nothing are dropped there.
            if (list.isEmpty()) {
                list = MTreeUtils.findAsList(fTarget, fileText, tree, CEXPR);
                for (MTree.Node node : list) {
                    // Only a classdef with a '<' superclass clause counts as having children.
                    if (node.getRight().getType() == LT) {
                        return false;
                    }
                }
                return true;
            } else {
                return false;
            }
        }

        /**
         * @see com.mathworks.matlab.api.explorer.FileList#readFilesAndFolders(com.mathworks.util.AsyncReceiver)
         */
        public void readFilesAndFolders(AsyncReceiver<FileSystemEntry> receiver) throws IOException {
            // Browsing passes a fresh false flag, so MATLAB is never asked to interrupt.
            read(receiver, false, new AtomicBoolean(false));
        }
        
        public void readFunctions(
            AsyncReceiver<Call> receiver, 
            AtomicBoolean interruptMatlab) throws IOException {
            read(receiver, true, interruptMatlab);
        }

        /**
         * The receiver's return value is passed back; false stops all further emitting.
         */
        private boolean send(String sourceFunctionName, String function, FileSystemEntry entry,
                             boolean sendCallObjects, AsyncReceiver receiver) {
            if (sendCallObjects) {
                return receiver.receive(new Call(sourceFunctionName, function, entry));
            } else {
                return receiver.receive(entry);
            }
        }

        /**
         * Collects the functions called by this node's file, resolves them and sends the
         * results to the receiver, either as {@link Call} objects or as entries.
         */
        public void read(final AsyncReceiver receiver, final boolean sendCallObjects,
                         final AtomicBoolean interruptMatlab) throws IOException {
            // Collect function names and matlab calls
            final FileLocation realLocation = DependencyFileSystem.this.getLocation(fDependencyNode);
            // The file name without its extension; readFile adds the package prefix later.
            final String sourceFunctionName = realLocation.getNameBeforeDot();

            // short circuit the search for builtin MATLAB functions.
            if (isInToolbox(realLocation.toString())) {
                // The receiver is still told it is finished, so a waiting caller is released with
                // no results.
                receiver.finished();
                return;
            }

            String fileText = CoderFileSupport.readMatlabSource(realLocation);

            MTree tree = MTree.parse(fileText, true);

            List<MTree.Node> callNodes = MTreeUtils.findAsList(fTarget, fileText, tree, CALL, DCALL);

            final List<Pair<String/*sourceFunctionName*/, String/*functionName*/>> functions =
                    new LinkedList<Pair<String, String>>();
            for (MTree.Node node : callNodes) {
                // Call targets without text, such as computed ones, are skipped.
                if (node.getLeft().isTextSupported()) {
                    // The enclosing function name is null inside an anonymous function or script
                    // code; such calls are still kept.
                    functions.add(new Pair<String, String>(getSourceFunctionName(node), node.getLeft().getText()));
                }
            }

            Tree<MTree.Node> mTree =
                    MTreeUtils.findAsTree(fTarget, fileText, tree, DOT, ID, FIELD);
            MTree.Node root = mTree.getRoot();
            int childCount = mTree.getChildCount(root);
            // Only direct children of the root are visited, so a nested dot expression is reported
            // once, through its outermost node.
            for (int ii = 0; ii < childCount; ++ii) {
                MTree.Node dotNode = mTree.getChild(root, ii);
                // Only top level nodes
                if (dotNode.getType() == DOT && dotNode.getLeft().getType() == ID) {
                    String dotSourceFunctionName = getSourceFunctionName(dotNode);
                    // Unlike plain calls, dot expressions outside a named function are dropped.
                    if (dotSourceFunctionName != null) {
                        String qualifiedName = ImpactModelBuilder.assembleQualifiedName(dotNode);
                        functions.add(new Pair<String, String>(dotSourceFunctionName, qualifiedName));
                    }
                }
            }

            // Superclasses of classdef declarations, except primitive base classes
            for (MTree.Node cexprNode : MTreeUtils.findAsList(fTarget, fileText, tree, CEXPR)) {
                // Only a single identifier after '<' is used, and primitive base classes are left
                // out because there is no file to follow.
                if (cexprNode.getRight().getType() == LT
                    && (cexprNode.getRight().getRight() != NULL_NODE
                         && cexprNode.getRight().getRight().isTextSupported()
                         && !MatlabFunctionSupport.isPrimitiveBaseClass(cexprNode.getRight().getRight().getText()))) {

                    functions.add(new Pair<String, String>(null, cexprNode.getRight().getRight().getText()));

                }
            }
            Runnable code = new Runnable() {
                @Override
                public void run() {
                    readFile(sourceFunctionName, realLocation, functions, sendCallObjects, receiver, interruptMatlab);
                }
            };
            // readFile calls MATLAB, so it runs inline only on the MATLAB thread. Otherwise it is
            // queued for the prompt, and read returns before any result arrives.
            if (NativeMatlab.nativeIsMatlabThread()) {
                code.run();
            } else {
                Matlab.whenAtPrompt(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            code.run();
                        } catch (final Exception x) {
                            // The exception is rethrown on the Swing thread so it surfaces instead
                            // of being lost on the MATLAB thread; finished has already run in
                            // readFile's finally.
                            SwingUtilities.invokeLater(new Runnable() {
                                @Override
                                public void run() {
                                    throw new IllegalStateException(x);
                                }
                            });
                        }
                    }
                });
            }
        }

        /**
         * Resolve and send calls for the given function.
         */
        private void readFile(String sourceFunctionName, FileLocation realLocation,
                              final List<Pair<String/*sourceFunction*/, String/*functionName*/>> functions,
                              boolean sendCallObjects, AsyncReceiver receiver, AtomicBoolean interruptMatlab) {
            // The finally block ensures finished is called exactly once, whether resolution
            // completes, stops early or throws.
            try {
                // Be consistent for package functions
                sourceFunctionName = sanitizeFunctionName(sourceFunctionName, realLocation);

                // Get unknown calls
                Set<Pair<String, String>> newContexts = new HashSet<Pair<String, String>>();
                // Contexts use the file-level function name as caller; a pair's own caller only
                // labels the emitted Call. The set also drops duplicates.
                for (Pair<String, String> function : functions) {
                    CallContext ctx = new CallContext(sourceFunctionName, function.getSecond());
                    if (!fCallContextToFilenameMap.containsKey(ctx)) {
                        newContexts.add(new Pair<String, String>(sourceFunctionName, function.getSecond()));
                    }
                }

                // Resolve the unknown calls in MATLAB
                resolveContexts(newContexts, interruptMatlab);

                //  return filenames
                // Each called function is sent once, with the caller of its first call.
                Set<String> emitted = new HashSet<String>();
                for (Pair<String, String> pair : functions) {
                    if (!emitted.add(pair.getSecond())) {
                        continue;
                    }
                    CallContext ctx = new CallContext(sourceFunctionName, pair.getSecond());
                    // Stops as soon as the receiver declines; finished is still sent by the
                    // finally block.
                    if (!readFileAndEmit(sendCallObjects, receiver, pair, fCallContextToFilenameMap.get(ctx))) {
                        return;
                    }
                }
            } finally {
                receiver.finished();
            }
        }

        /**
         * Calls coder.internal.projectWhich to resolve the given call contexts and caches the results.
         * @param newContexts caller and callee pairs to resolve
         * @param interruptMatlab
         *            passed to coder.internal.projectWhich
         */
        private void resolveContexts(Set<Pair<String, String>> newContexts, AtomicBoolean interruptMatlab) {
            Object[] ret = null;
            try {
                // The set of pairs is handed to MATLAB as is, and one output is requested.
                ret = (Object[])Matlab.mtFeval(
                    "coder.internal.projectWhich",
                    new Object[] {fProjectPath, newContexts, interruptMatlab},
                    1);
            } catch (Exception x) {
                throw new IllegalStateException(
                    "Error invoking coder.internal.projectWhich", x);
            }
            // With no result the cache stays unchanged, so the lookups below find null and skip
            // those calls.
            if (ret != null) {
                populateCallContextToFilenameMap(ret);
            }
        }

        /**
         * Read the function with the given path resolution and send it down the AsyncReceiver
         * @param sendCallObjects whether to send a CallObject or FileSystemEntry
         * @param receiver AsyncReceiver to send a CallObject or FileSystemEntry
         * @param pair the calling context, caller and call, to use when emitting the retrieved file
         * @param path the possibly null file path of the request resolution fileName
         * @return whether to continue emitting
         */
        private boolean readFileAndEmit(boolean sendCallObjects, AsyncReceiver receiver, Pair<String, String> pair, Object path) {
            // Unresolved calls (null, not a string or empty) are skipped, and emitting continues.
            if( path == null || !(path instanceof String) || ((String) path).length() == 0 ) {
                return true;
            }
            String func = (String) path;
            // Turn "built-in (name)" into "name.m"
            if (func.startsWith("built-in")) {
                // The string is expected to look exactly like "built-in (plus)", which gives
                // "plus.m".
                func = func.substring("built-in (".length(), func.length() - 1) + ".m";
            }
            FileLocation newFileLocation = new FileLocation(func);

            // Set up the mapping, so the location can be used later to access the file
            FileLocation newKeyFileLocation = new FileLocation(fDependencyNode, newFileLocation.getName());
            synchronized (fDependencyNodeToLocation) {
                fDependencyNodeToLocation.put(newKeyFileLocation, newFileLocation);
            }

            try {
                FileSystemEntry entry = wrap(newKeyFileLocation, RealFileSystem.getInstance().getEntry(newFileLocation));

                if (!send(pair.getFirst(), pair.getSecond(),
                      entry,
                      sendCallObjects, receiver)) {
                    return false;
                }
            } catch (IOException e) {
                // Files under the MATLAB toolbox folder that cannot be read are still reported as functions.
                if (isInToolbox(func)) {
                    FileSystemEntry entry = new FileSystemEntry(RealFileSystem.getInstance(), newFileLocation,
                          false, false, 0, 0, 0);
                    if (!send(pair.getFirst(), pair.getSecond(),
                            wrap(newKeyFileLocation, entry), sendCallObjects, receiver)) {
                        return false;
                    }
                }
            }
            return true;
        }

        /**
         * Stores the resolved file name for each call context returned by
         * coder.internal.projectWhich.
         */
        private void populateCallContextToFilenameMap(Object[] entries) {
            for (Object entry0 : entries) {
                // Each element must be an array holding a caller/callee Pair at index 0 and a file
                // name at index 1; any other shape fails the casts.
                Object[] entry = (Object[])entry0;
                // Value is workspace or absolute path or built-in
                Pair pair = (Pair) entry[0];
                CallContext ctx = new CallContext((String)pair.getFirst(), (String)pair.getSecond());
                String fileName = (String) entry[1];
                fCallContextToFilenameMap.put(ctx, fileName);
            }
        }
    }

    /**
     * Prefixes the function name with the names of the package ('+') folders
     * that contain the location, so that package functions are named
     * consistently.
     */
    private static String sanitizeFunctionName(String sourceFunction, FileLocation realLocation) {
        String name = sourceFunction;
        FileLocation parent = realLocation;
        // Climbs only while the enclosing folder starts with '+'. For example, "f" in
        // "/p/+pkg/+sub/f.m" becomes "pkg.sub.f".
        while (parent.getParent() != null && parent.getParent().getName().startsWith("+")) {
            parent = parent.getParent();
            // Drops the leading '+' of the folder name.
            name = parent.getNameBeforeDot().substring(1) + "." + name;
        }
        return name;

    }

    private static String getSourceFunctionName(MTree.Node node) {
        // The nearest enclosing function or anonymous function decides the result.
        MTree.Node n = node;
        // An anonymous function stops the walk first, so a call inside one gives null even within
        // a named function; with no enclosing function at all the walk ends at NULL_NODE.
        while (n != MTree.NULL_NODE) {
            if (n.getType() == MTree.NodeType.FUNCTION
                ||n .getType() == MTree.NodeType.ANON) {
                break;
            }
            n = n.getParent();
        }
        if (n.getType() == MTree.NodeType.FUNCTION) {
            return n.getFunctionName().getText();
        } else {
            return null;
        }
    }

}
