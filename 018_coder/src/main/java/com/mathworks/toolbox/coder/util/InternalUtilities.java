/*
 * Debug and test support for the Coder GUI: a debug-mode flag seeded from a preference, a
 * test-only error log, proxies that report interface calls to a MATLAB function, a resource
 * reloader, and dumpers for Swing text views and document elements. MATLAB calls made from any
 * thread go through asyncFeval, which queues a request in the shared AsyncInvoker. The invoker
 * posts processAll to the Swing event thread. processAll drains the whole queue as one batch and
 * passes it to Matlab.whenAtPrompt, and doProcess then runs each call on the MATLAB thread.
 * hasPendingCalls reports batches handed over but not yet finished. reloadResourcesFromSourceTree
 * first syncs resource files from the source tree into the patch tree, then reloads the bundles
 * and plugins.
 */
package com.mathworks.toolbox.coder.util;

import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.NativeMatlab;
import com.mathworks.matlab.api.editor.Editor;
import com.mathworks.matlab.api.editor.EditorApplicationListener;
import com.mathworks.matlab.api.explorer.FileLocation;
import com.mathworks.mde.editor.MatlabEditorApplication;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.project.impl.model.Project;
import com.mathworks.project.impl.model.ProjectManager;
import com.mathworks.project.impl.plugin.PluginManager;
import com.mathworks.services.Prefs;
import com.mathworks.toolbox.coder.app.CoderRegistry;
import com.mathworks.toolbox.coder.plugin.CoderResources;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.io.PrintStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.file.Path;
import java.text.DateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;
import javax.swing.text.StyleConstants;
import javax.swing.text.View;

import org.apache.commons.io.FileUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Misc utilities, mainly used to enhance debug capabilities.
 */
public final class InternalUtilities {
    // Pattern to match MATLAB numerictype object
    private static final Pattern TYPE_LITERAL_PATTERN = Pattern.compile("'numerictype\\(.+?\\)'");

    /**
     * Preference key read once at class load to seed sDebugMode; it is written only when
     * setDebugMode is asked to persist and is removed by clearDebugMode.
     */
    private static final String DEBUG_MODE_PREF = "toolbox.coder.CoderGuiDebugMode";

    /**
     * One shared queue behind asyncFeval, asyncPrintError and hasPendingCalls.
     */
    private static final AsyncInvoker ASYNC_INVOKER = new AsyncInvoker();

    /**
     * The flags are volatile so a value set on one thread is seen by the event and MATLAB threads
     * without locking; each flag is a single independent boolean.
     */
    private static volatile boolean sDebugMode = Prefs.getBooleanPref(DEBUG_MODE_PREF, false);
    private static volatile boolean sTestingFlag = false;
    private static volatile boolean sLogForSporadics = false;
    private static volatile boolean sPrintDebugStack = false;

    /**
     * Stays null until the first logErrorForTest and is set back to null by
     * getAndResetErrorReports; it is read and written only under the class monitor.
     */
    private static List<String> sLoggedErrors = null;

    /**
     * Guarded by the class monitor. Set once the editor listener of monitorInMatlab is registered.
     */
    private static boolean sEditorListenerAdded = false;

    private InternalUtilities() {
    }

    public static void setPrintDebugStack(boolean sDebugStack) {
        sPrintDebugStack = sDebugStack;
    }

    public static boolean isPrintDebugStack() {
        return sPrintDebugStack;
    }

    /**
     * Leaves the stored preference untouched.
     */
    public static void setDebugMode(boolean debugMode, boolean isTesting) {
        setDebugMode(debugMode, isTesting, false);
    }

    /**
     * Besides setting both flags, this switches ProjectManager to error on invalid saves exactly
     * when debug mode is on. clearDebugMode resets only the debug flag and the preference, not
     * this setting or the testing flag.
     */
    public static void setDebugMode(boolean debugMode, boolean isTesting, boolean persist) {
        sDebugMode = debugMode;
        sTestingFlag = isTesting;

        if (persist) {
            Prefs.setBooleanPref(DEBUG_MODE_PREF, debugMode);
        }
        ProjectManager.setErrorOnInvalidSave(debugMode);
    }

    public static boolean isDebugMode() {
        return sDebugMode;
    }

    public static boolean isTest() {
        return sTestingFlag;
    }

    public static void clearDebugMode() {
        sDebugMode = false;
        Prefs.remove(DEBUG_MODE_PREF);
    }

    public static boolean isLogForSporadics() {
        return sLogForSporadics;
    }

    public static void setLogForSporadics(boolean logForSporadics) {
        sLogForSporadics = logForSporadics;
    }

    /**
     * Prints only when sporadic logging is on. The "[owner][time] " header is built first, using
     * the class name for a Class owner and toString otherwise. Then message and a newline are
     * appended, and the whole string is used as the format for params, so any '%' in the owner
     * text or message is read as a specifier. Example: debugLog(Foo.class, "count %d", 3) prints
     * "[pkg.Foo][<current time>] count 3".
     */
    public static void debugLog(@NotNull Object owner, @NotNull String message, Object... params) {
        if (!isLogForSporadics()) {
            return;
        }

        System.out.format(String.format("[%s][%s] ", (owner instanceof Class ? ((Class<?>)owner).getName() : owner),
            DateFormat.getTimeInstance(DateFormat.FULL).format(new Date())) + message + "\n", params);
    }

    /**
     * True while at least one drained batch has been handed to whenAtPrompt and has not finished;
     * requests still waiting in the queue, not yet drained, do not count.
     */
    public static boolean hasPendingCalls() {
        return ASYNC_INVOKER.hasPending();
    }

    /**
     * @return user error messages logged since the last query
     */
    public static @NotNull String[] getAndResetErrorReports() {
        // Copying and then nulling under the lock means a concurrent logErrorForTest lands either
        // in this result or in a fresh list for the next query. With nothing logged, the result is
        // an empty array.
        synchronized(InternalUtilities.class) {
            final List<String> errors = sLoggedErrors != null
                ? new LinkedList<String>(sLoggedErrors) : new LinkedList<String>();
            sLoggedErrors = null;
            return errors.toArray(new String[errors.size()]);
        }
    }

    /**
     * The MATLAB error runs later on the MATLAB thread, so this call does not throw in the caller.
     */
    public static void asyncPrintError(@NotNull String message) {
        asyncFeval("error", message);
    }

    /**
     * The list is created lazily on the first message; duplicates are kept in arrival order.
     */
    public static void logErrorForTest(@NotNull String message) {
        synchronized(InternalUtilities.class) {
            if (sLoggedErrors == null) {
                sLoggedErrors = new LinkedList<String>();
            }
            sLoggedErrors.add(message);
        }
    }

    /**
     * Asynchronously execute the given MATLAB function with the given arguments.
     * Errors are not reported if the given function cannot be found.
     *
     * @param function the fully-qualified name of the MATLAB function to execute
     * @param args ordered arguments to pass to the function
     */
    public static void asyncFeval(@NotNull String function, Object... args) {
        ASYNC_INVOKER.request(function, args);
    }

    /**
     * Each name is resolved with Class.forName, and the first unknown name throws
     * ClassNotFoundException before any proxy is built.
     */
    public static Object implementInMatlab(String matlabFunc, String... interfaces) throws ClassNotFoundException {
        Class<?>[] classes = new Class<?>[interfaces.length];
        for (int i = 0; i < interfaces.length; i++) {
            classes[i] = Class.forName(interfaces[i]);
        }
        return implementInMatlab(matlabFunc, classes);
    }

    /**
     * Every method of the returned proxy calls matlabFunc with the method name and the argument
     * array, printing to the MATLAB console, and always returns null.
     */
    public static Object implementInMatlab(final String matlabFunc, Class<?>... interfaces)
    {
        assertAllInterfaces(interfaces);
        final Matlab matlab = new Matlab();
        return Proxy.newProxyInstance(InternalUtilities.class.getClassLoader(), interfaces, new InvocationHandler()
        {
            @Override
            public Object invoke(Object proxy, Method method, Object[] args) throws Throwable
            {
                // For a method with no parameters the proxy passes args as null, so MATLAB
                // receives an empty value there.
                matlab.fevalConsoleOutput(matlabFunc, new Object[]{method.getName(), args});
                return null;
            }
        });
    }

    /**
     * A no-op editor application listener is registered at most once per class loader, guarded by
     * the class monitor; the cast to Class<T> is unchecked, so a mismatch shows up only when the
     * proxy is used.
     */
    public static <T> T monitorInMatlab(String matlabFunc, T actual, String interfaceName) throws ClassNotFoundException {
        synchronized(InternalUtilities.class) {
            if (!sEditorListenerAdded) {
                sEditorListenerAdded = true;
                MatlabEditorApplication.getInstance().addEditorApplicationListener(new EditorApplicationListener() {
                    @Override
                    public void editorOpened(Editor editor) {}

                    @Override
                    public void editorClosed(Editor editor) {}
                });
            }
        }
        return monitorInMatlab(matlabFunc, actual, (Class<T>)Class.forName(interfaceName));
    }

    /**
     * The returned proxy runs each call on actual, then reports the method name, args, result and
     * any exception to matlabFunc. Afterwards it rethrows the exception or returns the result, so
     * callers see the same behaviour as calling actual directly.
     */
    public static <T> T monitorInMatlab(final String matlabFunc, final T actual, Class<T> interfac)
    {
        assertAllInterfaces(interfac);
        final Matlab matlab = new Matlab();
        return (T)Proxy.newProxyInstance(InternalUtilities.class.getClassLoader(), new Class<?>[]{interfac}, new InvocationHandler()
        {
            @Override
            public Object invoke(Object proxy, Method method, Object[] args) throws Throwable
            {
                Exception exception = null;
                Object result = null;
                try
                {
                    result = method.invoke(actual, args);
                }
                catch (InvocationTargetException e) {
                    // An Error thrown by actual propagates at once and is never reported to
                    // MATLAB. Other failures are unwrapped from InvocationTargetException so
                    // callers get the original exception.
                    if (e.getCause() instanceof Error) {
                        throw e.getCause();
                    }
                    exception = (Exception)e.getCause();
                }
                catch (Exception e) {
                    // Covers reflective failures such as IllegalAccessException, which are
                    // reported and rethrown as they are.
                    exception = e;
                }

                matlab.fevalConsoleOutput(matlabFunc, new Object[]{method.getName(), args, result, exception});
                if (exception != null) {
                    throw exception;
                }
                return result;
            }
        });
    }

    /**
     * Proxy.newProxyInstance accepts only interfaces; checking first gives a clear message instead
     * of its own failure.
     */
    private static void assertAllInterfaces(Class<?>... interfaces)
    {
        for (Class<?> interfac : interfaces) {
            if (!interfac.isInterface())
                throw new IllegalArgumentException("Only supports interfaces");
        }
    }

    /**
     * With debug mode off, on the MATLAB thread this runs MATLAB error synchronously. On any other
     * thread it only queues the error and returns normally.
     */
    public static void assertDebugMode() throws Exception {
        if (isDebugMode()) {
            return;
        }

        final String msg = "This functionality requires that the Coder GUI debug mode be enabled.";
        if (NativeMatlab.nativeIsMatlabThread()) {
            Matlab.mtFeval("error", new Object[] {msg}, 0);
        } else {
            asyncPrintError(msg);
        }
    }

    /**
     * Reloads Coder application resource bundles from MATLAB patch directory
     * ("matlab/java/patch/com/mathworks/toolbox/coder/resources"). The resources
     * are in turn loaded from MATLAB source tree
     * ("matlab/java/src/com/mathworks/toolbox/coder/resources").
     */
    public static void reloadResourcesFromSourceTree() throws Exception {
        assertDebugMode();

        // Reloading is refused while a project is open; the refusal is reported through an
        // asynchronous MATLAB error.
        final Project openProject = CoderRegistry.getInstance().getOpenProject();
        if (openProject != null) {
            asyncFeval("error", "Please close '%s' before attempting to reload.", openProject.getFile().getName());
            return;
        }

        // Copying and reloading run on the event dispatch thread. An IOException during copying
        // prints its trace and skips both reloads. The progress messages are queued in order and
        // appear once MATLAB processes the batch.
        MJUtilities.runOnEventDispatchThread(new Runnable() {
            @Override
            public void run() {
                try {
                    copyResourcesFromSourceTree();
                } catch (IOException e) {
                    e.printStackTrace();
                    return;
                }

                asyncFeval("disp", "Reloading resources bundles from disk.");
                CoderResources.reload();

                asyncFeval("disp", "Reinitializing project/impl plugins.");
                PluginManager.init();

                asyncFeval("disp", "'coder_java' resources successfully reloaded.");
            }
        });
    }

    private static void copyResourcesFromSourceTree() throws IOException {
        // The relative resource path is kept relative so the same value can be resolved against
        // either root.
        final File srcRoot = new File(Matlab.matlabRoot(), "java/src");
        final File patchRoot = new File(Matlab.matlabRoot(), "java/patch");
        final Path relativePath = new File("com/mathworks/toolbox/coder/resources").toPath();
        // Creating the patch root keeps the directory assertion in gatherOutOfDateResources true
        // on a first run.
        patchRoot.mkdirs();

        asyncFeval("disp", "Syncing resource files for coder_java.");

        // Used with patch as source and src as destination: it selects patch files with no
        // counterpart in src, and those files are then deleted.
        final FileSyncPredicate pullPredicate = new FileSyncPredicate() {
            @Override
            public boolean includeFile(File srcFile, File dstFile) {
                return !dstFile.exists();
            }
        };

        // Selects source files missing from the patch or differing in timestamp or size. For
        // example, equal sizes with different timestamps still copy. FileUtils.copyFile keeps the
        // source date by default, so a copied file is skipped on the next sync.
        final FileSyncPredicate pushPredicate = new FileSyncPredicate() {
            @Override
            public boolean includeFile(File srcFile, File dstFile) {
                return !dstFile.exists()
                    || srcFile.lastModified() != dstFile.lastModified()
                    || srcFile.length() != dstFile.length();
            }
        };

        // Find resources in "$PATCH" that aren't in "$SRC" and delete those
        // resources from "$PATCH"
        for (Path relativeResource : gatherOutOfDateResources(patchRoot, srcRoot, relativePath, pullPredicate, new LinkedList<Path>())) {
            final File patchResource = new File(patchRoot, relativeResource.toString());
            asyncFeval("fprintf", "- Deleting file %s.\n", relativeResource);
            // The unchecked IllegalStateException aborts the sync and is not caught by the
            // IOException handler in the reload runnable.
            if (!patchResource.delete()) {
                throw new IllegalStateException("Could not delete file: " + patchResource);
            }
        }

        // Find all resources in "$SRC" that are out-of-date with those in "$PATCH"
        // and copy them over
        for (Path relativeResource : gatherOutOfDateResources(srcRoot, patchRoot, relativePath, pushPredicate, new LinkedList<Path>())) {
            asyncFeval("fprintf", "- Copying file %s.\n", relativeResource);
            // FileUtils.copyFile creates missing parent directories of the destination.
            FileUtils.copyFile(new File(srcRoot, relativeResource.toString()),
                new File(patchRoot, relativeResource.toString()));
        }

        asyncFeval("disp", "File syncing complete.");
    }

    /**
     * Walks srcRoot/path recursively. It collects the root-relative paths of files for which the
     * filter accepts the pair (source file, file at the same relative path under dstRoot). All
     * matches accumulate in the caller-supplied list, which is also returned.
     */
    private static List<Path> gatherOutOfDateResources(File srcRoot,
                                                       File dstRoot,
                                                       Path path,
                                                       FileSyncPredicate filter,
                                                       List<Path> outOfDateResources)
    {
        assert srcRoot.isDirectory() && dstRoot.isDirectory() && !path.isAbsolute();

        // Directories always pass so the walk can descend into them. Files named
        // stale_ja_properties and files with the listed code, archive or database extensions are
        // never synced.
        final FileFilter fileFilter = new FileFilter() {
            @Override
            public boolean accept(File file) {
                if (file.isDirectory()) {
                    return true;
                }
                return !file.getName().equals("stale_ja_properties")
                    && !new FileLocation(file).checkExtension(new String[]{"class", "java", "jar", "utf8", "db"});
            }
        };

        final File srcDir = new File(srcRoot, path.toString());
        // A source directory that does not exist contributes nothing.
        if (srcDir.exists()) {
            assert srcDir.isDirectory();
            for (File file : srcDir.listFiles(fileFilter)) {
                final Path relativeResource = path.resolve(file.getName());
                if (file.isDirectory()) {
                    gatherOutOfDateResources(srcRoot, dstRoot, relativeResource, filter, outOfDateResources);
                } else if (filter.includeFile(file, new File(dstRoot, relativeResource.toString()))) {
                    outOfDateResources.add(relativeResource);
                }
            }
        }
        return outOfDateResources;
    }

    /**
     * Diffs the given sets of files. After comparison, {@code secondResult} will
     * contain all files in {@code second} that are not in {@code first}, while
     * {@code firstResult} contains the reverse.
     *
     * @param first first set of files
     * @param second second set of files
     * @param secondResult collects the unique files in {@code second}
     * @param firstResult collects the unique files in {@code first}
     */
    public static void diffFiles(Set<File> first, Set<File> second,
                                 Set<File> secondResult, Set<File> firstResult) {
        // Collect first - second
        final Set<File> tmp = new HashSet<File>();
        // A null set is treated as empty, and both results are added to, not cleared. Example:
        // first {a,b} and second {b,c} add a to firstResult and c to secondResult.
        if (first != null) {
            tmp.addAll(first);
        }
        if (second != null) {
            tmp.removeAll(second);
        }
        firstResult.addAll(tmp);

        // Collect second - first
        tmp.clear();
        if (second != null) {
            tmp.addAll(second);
        }
        if (first != null) {
            tmp.removeAll(first);
        }
        secondResult.addAll(tmp);
    }

    /**
     * Print out all the text view objects managed by a component, for the
     * debugging support.
     */
    public static void printTextViews(JTextComponent component) {
        // Writes the dump to standard output; a BadLocationException prints "null".
        System.out.println(printTextViewsToString(component));
    }

    /**
     * Print out all the text view objects managed by a component, for the
     * debugging support.
     */
    public static String printTextViewsToString(JTextComponent component) {
        try {
            // The 1000-byte initial size is only a starting buffer; the stream grows as needed.
            final ByteArrayOutputStream byteOutputStream = new ByteArrayOutputStream(1000);
            final PrintStream out = new PrintStream(new BufferedOutputStream(byteOutputStream));
            printTextViews(component, component.getUI().getRootView(component), 0, 0, "", out);
            // Flushing the buffered stream is required before reading the bytes, or the tail of
            // the dump would be missing.
            out.flush();
            out.close();
            // Bytes are decoded with the platform default charset.
            return byteOutputStream.toString();
        }
        catch (BadLocationException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Depth-first, pre-order dump with one line per view: class, element name attribute, index
     * among its siblings, and offsets. Views of leaf elements also show their trimmed text. Each
     * level adds one tab of indent, and the root shows Index[0/0].
     */
    private static void printTextViews(JTextComponent component, View view, int index, int siblings, String prefix, PrintStream out) throws BadLocationException
    {
        out.format("%s<%s Name[%s] Index[%d/%d] Offset[%d-%d]>%s\n", prefix, view.getClass().getName(), view.getElement().getAttributes().getAttribute(StyleConstants.NameAttribute), index, siblings, view.getStartOffset(), view.getEndOffset(), (view.getElement().isLeaf() ? " " + component.getText(view.getStartOffset(), view.getEndOffset() - view.getStartOffset()).trim() : ""));
        prefix += "\t";
        for (int i = 0; i < view.getViewCount(); ++i)
        {
            View sub = view.getView(i);
            printTextViews(component, sub, i, view.getViewCount(), prefix, out);
        }
    }

    /**
     * Print out the element structure of a document, for the debugging support.
     */
    public static void printDocumentStructure(Document document)
    {
        // Starts at the default root element and prints the tree to standard output.
        printElements(document.getDefaultRootElement(), "", document);
    }

    private static void printElements(Element element, String prefix, Document document)
    {
        StringBuilder buffer = new StringBuilder();
        // Attributes are joined by commas as name[value] pairs.
        for (Object name : Collections.list(element.getAttributes().getAttributeNames())) {
            if (buffer.length() > 0) {
                buffer.append(",");
            }
            buffer.append(String.format("%s[%s]", name, element.getAttributes().getAttribute(name)));
        }
        try {
            System.out.format("%s<%s start=%d end=%d attrs=%s>%s\n", prefix, element.getName(), element.getStartOffset(), element.getEndOffset(), buffer.toString(), (element.isLeaf() ? " " + document.getText(element.getStartOffset(), element.getEndOffset() - element.getStartOffset()).trim() + " " : ""));
        }
        catch (BadLocationException e) {
            // A bad offset skips only this element's line; its children are still printed.
            e.printStackTrace();
        }
        prefix += "\t";
        for (int i = 0; i < element.getElementCount(); ++i)
        {
            Element sub = element.getElement(i);
            printElements(sub, prefix, document);
        }
    }

    /**
     * Decides, for a source file and the file at the same relative path under the destination
     * root, whether the source file is selected.
     */
    private static interface FileSyncPredicate {
        boolean includeFile(File srcFile, File dstFile);
    }

    /**
     * Immutable pair of function name and arguments captured at request time.
     */
    private static class AsyncInvocationRequest {
        private final @NotNull String fFunction;
        private final @Nullable Object[] fArgs;

        private AsyncInvocationRequest(@NotNull String function, @Nullable Object[] args) {
            fFunction = function;
            fArgs = args;
        }

        public @NotNull String getFunction() {
            return fFunction;
        }

        public @Nullable Object[] getArgs() {
            return fArgs;
        }
    }

    /**
     * Each request enqueues and posts a processAll. The first processAll to run drains everything
     * queued so far, and later ones find the list empty and return. Requests made before the event
     * thread runs therefore share one batch and keep their order.
     */
    private static class AsyncInvoker {

        private final List<AsyncInvocationRequest> fRequests = new LinkedList<AsyncInvocationRequest>();

        /**
         * Incremented under the lock in processAll and decremented in doProcess; volatile so
         * hasPending can read it without locking.
         */
        private volatile int fPendingCount;

        AsyncInvoker() {
        }

        /**
         * Synchronized with the drain in processAll, so a request added concurrently is never lost
         * between the copy and the clear.
         */
        synchronized void request(String function, Object... args) {
            fRequests.add(new AsyncInvocationRequest(function, args));
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    processAll();
                }
            });
        }

        void processAll() {
            final List<AsyncInvocationRequest> requests;
            synchronized(this) {
                if (fRequests.isEmpty()) {
                    return;
                }

                requests = new LinkedList<AsyncInvocationRequest>(fRequests);
                fRequests.clear();
                fPendingCount++;
            }

            // The drained batch goes to Matlab.whenAtPrompt, which runs doProcess on the MATLAB
            // thread, as the assertion there expects.
            Matlab.whenAtPrompt(new Runnable() {
                @Override
                public void run() {
                    doProcess(requests);
                }
            });
        }

        boolean hasPending() {
            return fPendingCount != 0;
        }

        private void doProcess(List<AsyncInvocationRequest> requests) {
            try {
                assert NativeMatlab.nativeIsMatlabThread();
                for (AsyncInvocationRequest request : requests) {
                    try {
                        // Each failure is swallowed so one bad call, such as a missing function,
                        // does not stop the rest of the batch.
                        Matlab.mtFevalConsoleOutput(request.getFunction(), request.getArgs(), 0);
                    } catch (Exception ign) {}
                }
            } finally {
                // In the finally block so the pending count drops even if the thread assertion
                // fails.
                synchronized (this) {
                    fPendingCount--;
                }
            }
        }
    }
}
