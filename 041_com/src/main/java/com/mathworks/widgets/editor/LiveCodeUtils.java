/*
 * Decides whether code can be saved as a live file, based on the MTree file type parsed from a
 * string, a file or an open document. Every check ends in throwExceptionForUnsupportedFileType. It
 * rejects class definitions when MlxFileUtils reports live classes unavailable, and function files
 * when it reports live functions unavailable. Scripts and unknown types are never rejected. The
 * check methods throw MFileTypeUnsupportedException, whose message comes from the editor resource
 * bundle. The is-methods catch that exception and return false instead.
 */
package com.mathworks.widgets.editor;

import com.mathworks.services.mlx.MlxFileUtils;
import com.mathworks.util.Log;
import com.mathworks.widgets.text.mcode.MDocumentUtils;
import com.mathworks.widgets.text.mcode.MTree;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.ResourceBundle;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;

import org.netbeans.editor.BaseDocument;

public class LiveCodeUtils {

    /**
     * These are the FileType names as strings, in the same form that getFileType and the
     * exception's getMFileType return.
     */
    public static final String FUNCTION = MTree.FileType.FunctionFile.toString();
    public static final String CLASS = MTree.FileType.ClassDefinitionFile.toString();
    public static final String SCRIPT = MTree.FileType.ScriptFile.toString();
    public static final String UNKNOWN = MTree.FileType.Unknown.toString();

    /**
     * Loaded once when the class is loaded; it supplies the exception messages.
     */
    private static final ResourceBundle BUNDLE = ResourceBundle.getBundle("com.mathworks.widgets.editor.resources.RES_Editor");

    private static void checkIfContentSupported(MTree mt) throws MFileTypeUnsupportedException {
        final String fileType = mt.getFileType().toString();
        throwExceptionForUnsupportedFileType(fileType);
    }

    public static boolean isContentSupported(String content) throws BadLocationException {
        Boolean isSupported = true;
        try {
            // Only the unsupported-type exception becomes false; other exceptions from parsing
            // propagate to the caller.
            checkIfContentSupported(content);
        } catch (MFileTypeUnsupportedException e) {
            isSupported = false;
        }

        return isSupported;
    }
    
    public static String getFileType(String content) {
        // The content is parsed again on every call; no tree is cached.
        MTree mt = MTree.parse(content);
        return mt.getFileType().toString();
    }

    public static void checkIfContentSupported(String content) throws MFileTypeUnsupportedException, BadLocationException {
        MTree mt = MTree.parse(content);
        checkIfContentSupported(mt);
    }

    public static boolean isContentSupported(BaseDocument doc) {
        Boolean isSupported = true;
        try {
            checkIfContentSupported(doc);
        } catch (MFileTypeUnsupportedException e) {
            isSupported = false;
        }
        return isSupported;
    }

    /**
     * The tree is always fetched on the event dispatch thread; callers on other threads block
     * until it is done. An interrupted or failed wait is logged and rethrown as an unchecked exception.
     */
    public static void checkIfContentSupported(final BaseDocument doc) throws MFileTypeUnsupportedException {
        // The lambda runs on the event dispatch thread, so the reference carries the tree back to
        // the calling thread.
        AtomicReference<MTree> mtreeRef = new AtomicReference<>();
        // invokeAndWait throws if called on the event dispatch thread itself, so that case reads
        // the tree directly.
        if (!SwingUtilities.isEventDispatchThread()) {
            try {
            SwingUtilities.invokeAndWait(() -> mtreeRef.set(MDocumentUtils.getMTree(doc)));
            } catch (InterruptedException | InvocationTargetException e) {
                if (e instanceof InterruptedException) {
                    // The interrupt flag is restored so that code further up still sees the
                    // interruption.
                    Thread.currentThread().interrupt();
                }
                Log.logException(e);
                throw new IllegalStateException(e);
            }
        } else {
            mtreeRef.set(MDocumentUtils.getMTree(doc));
        }
        checkIfContentSupported(mtreeRef.get());
    }

    public static boolean isContentSupported(File file) throws IOException {
        Boolean isSupported = true;
        try {
            checkIfContentSupported(file);
        } catch (MFileTypeUnsupportedException e) {
            isSupported = false;
        }
        return isSupported;
    }

    //throws exception if function or class not available for savings as live file
    public static void checkIfContentSupported(File file) throws MFileTypeUnsupportedException, IOException {
        MTree mt = MTree.parse(file);
        checkIfContentSupported(mt);
    }

    public static Boolean isFileTypeSupported(MTree.FileType fileType){
        Boolean isSupported = true;
        try {
            throwExceptionForUnsupportedFileType(fileType.toString());
        } catch (MFileTypeUnsupportedException e) {
            isSupported = false;
        }
        return isSupported;
    }

    public static Boolean isFileTypeSupported(String fileType){
        try {
            throwExceptionForUnsupportedFileType(fileType);
        } catch (MFileTypeUnsupportedException e) {
            return false;
        }
        return true;
    }

    public static void throwExceptionForUnsupportedFileType(String fileType) throws MFileTypeUnsupportedException {
        // For example, a ClassDefinitionFile is rejected when live classes are unavailable,
        // whatever the state of live functions; a FunctionFile is rejected only when live
        // functions are unavailable.
        if((fileType.equals(MTree.FileType.ClassDefinitionFile.toString())&&!MlxFileUtils.areLiveClassesAvailable())
                || (!MlxFileUtils.areLiveFunctionsAvailable()&&fileType.equals(MTree.FileType.FunctionFile.toString())) ){
            throw new MFileTypeUnsupportedException(fileType);
        }
    }

    public static class MFileTypeUnsupportedException extends Exception{

        private final String fErrorMessage;
        private final String fFileType;

        /**
         * The constructor is package-private, so only code in this package can create the
         * exception.
         */
        MFileTypeUnsupportedException(String fileType){
            // Any type other than FunctionFile is recorded as CLASS. This matches the thrower,
            // which raises the exception only for function files and class definitions.
            this.fFileType = fileType.equals(MTree.FileType.FunctionFile.toString()) ? FUNCTION : CLASS;
            this.fErrorMessage = fileType.equals(MTree.FileType.FunctionFile.toString()) ? BUNDLE.getString("error.savingWithFunctions") : BUNDLE.getString("error.savingWithClasses");
        }

        @Override
        public String getMessage() {
            return fErrorMessage;
        }

        public String getMFileType(){
            return fFileType;
        }
    }
}
