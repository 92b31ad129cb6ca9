package com.mathworks.toolbox.slproject.project.matlab.api;

import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.GUI.canvas.factory.ProjectCanvasFactorySingleton;
import com.mathworks.toolbox.slproject.project.controlset.store.implementations.SingletonProjectStore;
import com.mathworks.toolbox.slproject.project.metadata.label.data.LabelDataHandler;
import com.mathworks.toolbox.slproject.project.metadata.label.data.LabelDataHandlerFinder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.swing.SwingUtilities;

/**
 * Utility class with static methods to simplify common tasks when
 * writing MATLAB API methods
 */
public class MatlabAPIUtils {
    /**
     * Private constructor
     */
    private MatlabAPIUtils() {}

    /**
     * Get a MATLAB string when calling from Java
     * 
     * @param str Java string
     * @return character array equivalent to {@code str}
     */
    public static char[][] getMatlabString(final String str) {
        // A null str throws NullPointerException. The result is one row, e.g. "abc" gives
        // {{'a','b','c'}}.
        final char[] chars = str.toCharArray();
        return new char[][] {chars};
    }

    /**
     * Get a MATLAB cell array of strings when calling from Java.
     * 
     * @param strs collection of Java strings
     * @return cell array of same strings, padded with whitespace if needed
     */
    public static char[][] getMatlabString(final Collection<String> strs) {
        int maxLength = 0;
        for (final String str : strs) {
            maxLength = Math.max(maxLength, str.length());
        }

        final char[][] matlabString = new char[strs.size()][maxLength];
        int index = 0;
        // The collection is walked twice, so both passes must see the same size and order.
        for (final String str : strs) {
            final char[] chars = str.toCharArray();
            Arrays.fill(matlabString[index], ' ');
            // Rows are filled in iteration order, so the row order is the collection's order.
            System.arraycopy(chars, 0, matlabString[index++], 0, chars.length);
        }
        return matlabString;
    }
    
    /**
     * Main processing call for API methods that use the ProjectManager.
     * This method collects together common patterns for all such calls (e.g.,
     * transforming various exceptions into MatlabAPIExceptions)
     * 
     * @param <T> return type of method to be processed
     * @param matlabAPIJavaCall call object that contains code the actual method
     * @return result of {@code call.call()}
     * @throws MatlabAPIException converted exception object that collects
     * several Java exceptions for consumption by MATLAB
     */
    public static <T> T processMatlabAPIJavaCall(final MatlabAPIJavaCall<T> matlabAPIJavaCall) throws MatlabAPIException {
        // Only ProjectException and RuntimeException are translated. Errors pass through
        // unchanged.
        try {
            return matlabAPIJavaCall.call();
        } catch (final ProjectException e) {
            throw MatlabAPIExceptionTranslator.translateException(e);
        } catch (final RuntimeException e) {
            throw MatlabAPIExceptionTranslator.translateException(e);
        }
    }
    
    /**
     * Open the project canvas
     * @param filename file to select when opening the canvas
     */
    public static void showProjectCanvas(final String filename) {
        // With the UI disabled nothing is queued and the call does nothing.
        if (!SingletonProjectStore.isUIEnabled()) {
            return;
        }
        
        // The canvas is opened later on the Swing event thread, so this method returns before
        // anything is shown.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                // A null filename shows the canvas without selecting any file.
                if (filename == null) {
                    ProjectCanvasFactorySingleton.getInstance().show();
                } else {
                    ProjectCanvasFactorySingleton.getInstance().provideFor(filename).setVisible(true);
                }
            }
        });
    }
    
    /**
     * @return A list of available Metadata label data types
     */
    public static List<String> getAvailableLabelDataTypes() {
        final Collection<LabelDataHandler> labelDataHandlers = LabelDataHandlerFinder.getHandlers();
        final List<String> result = new ArrayList<String>(labelDataHandlers.size());
        for (final LabelDataHandler labelDataHandler : labelDataHandlers) {
            result.add(labelDataHandler.getMatlabDataType());
        }
        // Sorting keeps the result order fixed whatever order the handlers are found in.
        Collections.sort(result);
        return result;
    }
    
    /**
     * @return a String listing all available label data types
     */
    public static String getAvailableLabelDataTypesList() {
        final Collection<String> availableLabelDataTypes =
            getAvailableLabelDataTypes();
        StringBuilder sb = new StringBuilder();
        for (final String type : availableLabelDataTypes) {
            // A separator goes before every type but the first, e.g. "a, b, c".
            if (!sb.toString().isEmpty()) {
                sb.append(", ");
            }
            sb.append(type);
        }
        return sb.toString();
    }
    
    /**
     * Find an instance of {@link LabelDataHandler} by looking up the associated
     * MATLAB data type
     * @param type data type of interest
     * @return a label data handler for the given type
     * @throws MatlabAPIException if the type is unrecognized
     */
    public static LabelDataHandler getLabelDataHandlerFromMatlabType(final String type) throws MatlabAPIException {
        // The first handler whose type is equal wins. A null type never matches and ends in the
        // exception below.
        for (final LabelDataHandler labelDataHandler : LabelDataHandlerFinder.getHandlers()) {
            if (labelDataHandler.getMatlabDataType().equals(type)) {
                return labelDataHandler;
            }
        }
        // The message names the rejected type and lists every type that is accepted.
        throw new MatlabAPIMatlabException("MATLAB:project:api:WrongLabelDataType", type, getAvailableLabelDataTypesList());
    }
    
    /**
     * Interface that is used to hold a single method call that can be
     * processed by {@link MatlabAPIUtils#processMatlabAPIJavaCall(MatlabAPIJavaCall)}
     * @param <T> return type of call to be processed
     */
    public static interface MatlabAPIJavaCall<T> {
        /**
         * @return result of API call
         * @throws ProjectException one of the designated classes to track errors
         * in the project system
         */
        public T call() throws ProjectException;
    }
}
