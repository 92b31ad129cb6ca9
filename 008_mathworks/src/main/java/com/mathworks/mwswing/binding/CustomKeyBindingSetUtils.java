package com.mathworks.mwswing.binding;

import com.mathworks.xml.XMLUtils;
import com.mathworks.xml.XMLValidator;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.util.List;
import java.util.Map;

import javax.swing.KeyStroke;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.io.IOUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Class with utility methods for dealing with {@link CustomKeyBindingSet}s.
 */
public class CustomKeyBindingSetUtils {
    
    /** There should be no operations in this utility class. */
    private CustomKeyBindingSetUtils() {}
    
    /**
     * Create a {@code CustomKeyBindingSet} by reading a custom key binding XML file. 
     * 
     * @param customFile the key bindings XML file
     * @param registry the registry of actions and contexts
     * @return a custom {@code KeyBindingSet}
     * @throws ReadWriteException
     * @throws FileNotFoundException 
     */
    public static CustomKeyBindingSet readFromFile(File customFile, 
                                            KeyBindingManagerRegistry registry) 
            throws ReadWriteException, FileNotFoundException {
        // The path becomes the set's name and the absolute path its ID. For example, "keys.xml"
        // read from "/tmp" is named "keys.xml" with ID "/tmp/keys.xml".
        CustomKeyBindingSetReader reader = new CustomKeyBindingSetReader(
                                            customFile.getPath(), customFile.getAbsolutePath(), 
                                            new FileInputStream(customFile), registry);
        
        return reader.getKeyBindingSet();
    }
    
    /**
     * Write a {@code CustomKeyBindingSet} out to a file.
     * 
     * @param toFile the file to which the {@code CustomKeyBindingSet} will be written
     * @param customSet the {@code CustomKeyBindingSet} to write
     * @throws ReadWriteException thrown if there's a trouble writing the file
     */
    public static void writeToFile(File toFile, CustomKeyBindingSet customSet) 
            throws ReadWriteException {
        writeToFile(toFile, customSet, false);
    }
    
    /**
     * Write a {@code CustomKeyBindingSet} out to a file, marked as a modified
     * default set.
     * 
     * @param toFile the file to which the {@code CustomKeyBindingSet} will be written
     * @param customSet the {@code CustomKeyBindingSet} to write
     * @throws ReadWriteException thrown if there's a trouble writing the file
     */
    public static void writeModifiedDefaultToFile(File toFile, 
                                    CustomKeyBindingSet customSet) 
            throws ReadWriteException {
        writeToFile(toFile, customSet, true);
    }
    
    /**
     * Layout: a CustomKeySet root with "derivedfrom" and "modifieddefault", then the global
     * Context, then one Context per entry in the context map. These are the names
     * CustomKeyBindingSetReader reads back.
     */
    private static void writeToFile(File properXmlFile, 
                                    CustomKeyBindingSet customSet,
                                    boolean isModifiedDefault) throws ReadWriteException {
        OutputStreamWriter fw = null;
        try {
            // Build document with key binding info
            final DocumentBuilder dBuilder =
                DocumentBuilderFactory.newInstance().newDocumentBuilder();
            final Document doc = dBuilder.newDocument();
            final Element rootElement = doc.createElement("CustomKeySet");
            // This is checked only with assertions enabled. Otherwise a null parent fails at getID
            // below, and the generic catch reports it as a serialize error.
            assert customSet.getParent() != null : "CustomKeyBindingSet does not have a " + 
                   "parent keybinding set";
            rootElement.setAttribute("derivedfrom", customSet.getParent().getID());
            rootElement.setAttribute("modifieddefault", String.valueOf(isModifiedDefault));
            doc.appendChild(rootElement);
            
            // The global Context element is always written, even when the global map is empty.
            Element globalContextElement = doc.createElement("Context");
            globalContextElement.setAttribute("id", Context.GLOBAL.getID());
            
            final Map<ActionData, List<KeyStrokeList>> globalMap = customSet.getGlobalMap();
            assert(globalMap != null) : "A global keybinding map should exist";
            rootElement.appendChild(globalContextElement);
            for (ActionData actionData : globalMap.keySet()) {
                // Global actions never carry a "follows" attribute. The reader ignores it for the
                // global context anyway.
                writeActionToXML(doc, globalContextElement, actionData, 
                                 globalMap.get(actionData), false /* does not follow none */ ); 
            }
            
            final Map<ContextID, Map<ActionDataID, CustomActionInfo>> contextMap
                = customSet.getContextMap();
            
            for (ContextID contextID : contextMap.keySet()) {
                Element contextElement = doc.createElement("Context");
                contextElement.setAttribute("id", contextID.getID());
                
                final Map<ActionDataID, CustomActionInfo> actionMap
                    = contextMap.get(contextID);
                for (ActionDataID actionDataID : actionMap.keySet()) {
                    CustomActionInfo customActionInfo = actionMap.get(actionDataID);
                    // The "follows none" flag is the inverse of following global. On reading, a
                    // missing attribute restores "follows global".
                    writeActionToXML(doc, contextElement, actionDataID, 
                        customActionInfo.getLocalBindings(), !customActionInfo.isFollowingGlobal());
                }
                rootElement.appendChild(contextElement);
            }

            // The writer encoding and the encoding passed to the serializer must match. Both are
            // UTF-8.
            fw = new OutputStreamWriter(new FileOutputStream(properXmlFile), "utf-8");
            XMLUtils.serializeXML(doc, fw, "utf-8");
            fw.flush();
            // With assertions enabled, the written set, plain or modified default, must pass
            // schema validation.
            assert CustomKeyBindingSetUtils.isValidCustomSet(properXmlFile) : 
                "Generated custom set has invalid XML-- please create a bug report " + 
                "and attach file: " + properXmlFile.getPath();
        } catch (IOException e) {
            // IOException and ParserConfigurationException get their own messages. Anything else
            // thrown while building or serializing is reported as a generic serialize error.
            throw new ReadWriteException(e, ReadWriteException.IOErrorType.WRITE_FILE_ERROR,
                    "writer.error.genericWritingError", properXmlFile.getPath());
            
        } catch (ParserConfigurationException e) {
            throw new ReadWriteException(e, ReadWriteException.IOErrorType.SAX_WRITE_ERROR,
                    "writer.error.errorCreatingXML", properXmlFile.getPath());
        } catch(Exception e) {
            throw new ReadWriteException(e, ReadWriteException.IOErrorType.SAX_WRITE_ERROR,
                    "writer.error.genericSerializeError", properXmlFile.getPath());
        } finally {
            // Runs on success and failure. fw is still null if the failure happened before the
            // file was opened.
            IOUtils.closeQuietly(fw);
        }
    }
    
    /**
     * Returns an identical {@code CustomKeyBindingSet} except that its parent
     * set is "EmptyBaseSet", and any custom key bindings that were put in 
     * place based on the original's parent set are now completely
     * explicit. If the parent of the given set already is
     * {@code EmptyBaseSet}, the given set itself is returned.
     * 
     * @param customSet the custom set to transform
     * @param manager the manager providing the actions and their contexts
     * @return a custom key binding set with the same bindings, but an empty 
     *          parent so that none of its custom settings are based implicitly
     *          on other {@link DefaultKeyBindingSet}s
     */
    public static CustomKeyBindingSet transformToSetWithEmptyParent(
                          CustomKeyBindingSet customSet, KeyBindingManager manager) {
        // An identity check against the EMPTY singleton. In that case the same instance comes
        // back, not a copy.
        if (customSet.getParent() == DefaultKeyBindingSet.EMPTY) {
            return customSet;
        }
        // The ID gets "EmptyParent" appended, so "MySet" becomes "MySetEmptyParent". The name is
        // kept as is.
        CustomKeyBindingSet newCustomSet = new CustomKeyBindingSet(
            customSet.getID() + "EmptyParent", 
            DefaultKeyBindingSet.EMPTY, customSet.getName()); 
        // Every action the manager knows gets its effective global bindings copied explicitly.
        // Because of this the result no longer depends on the original parent.
        for (ActionData action : manager.getActions()) {
            newCustomSet.addGlobalBindings(action, customSet.getActionGlobalKeyBindings(action));
            for (Context context : manager.getContextsWithAction(action)) {
                writeOutContextActionInfo(context, action, 
                                          customSet, newCustomSet);
            }            
        }
        return newCustomSet;
    }

    /**
     * Copies one context/action pair into newCustomSet. If the context follows a component
     * context, that context's local bindings are copied under the original context.
     */
    private static void writeOutContextActionInfo(Context context, ActionData action,
                        CustomKeyBindingSet customSet, CustomKeyBindingSet newCustomSet) {
        
        // If the context follows a component context for this action, take the
        // bindings from that context; otherwise from the context itself.
        
        Context contextToFollow = customSet.getFollowsComponentContext(context, action) ? 
                customSet.getFollowsContext(context, action) : context;
   
        // Only one level of component-context following is resolved here. A chain of two would
        // copy from the wrong context.
        assert !customSet.getFollowsComponentContext(contextToFollow, action) : 
            "It is currently assumed that a context does not follow a component " +
            "context which itself is following a component context. This would " +
            "add considerable complexity, and there is not presently a use case for it.";
        
        // The NONE ID goes into the file; CustomKeyBindingSetReader maps it back to "does not
        // follow global".
        for (KeyStrokeList localList : customSet.getNonGlobalKeyBindings(contextToFollow, action)) {
            // Copy the local bindings explicitly into the new set
            newCustomSet.addCustomKeyBinding(context, action, localList.toKeyStrokeArray()); 
        }
        // Follows-global is taken from what the followed context follows, compared by identity
        // with Context.GLOBAL.
        newCustomSet.changeFollowsGlobal(context, action, 
                                         customSet.getFollowsContext(contextToFollow, action) == 
                                              Context.GLOBAL);            
    }
    
    /**
     * Only when followsNone is true does "follows" get written, always with the NONE ID.
     * CustomKeyBindingSetReader treats a missing attribute as "follows global".
     */
    private static void writeActionToXML(final Document doc, 
                                         final Element parentElement,
                                         final ActionDataID actionDataID,
                                         final List<KeyStrokeList> localBindings,
                                         final boolean followsNone) {
        // Construct action element
        Element actionElement = doc.createElement("Action");
        actionElement.setAttribute("id", actionDataID.getID());
        
        if (followsNone) {
            actionElement.setAttribute("follows", Context.NONE.getID());
        }
        
        for (KeyStrokeList keyStroke : localBindings) {
            actionElement.appendChild(createNodeForKeybinding(doc, keyStroke));
        }
        parentElement.appendChild(actionElement);
    }
    
    private static Element createNodeForKeybinding(Document doc, KeyStrokeList keyStrokeList) {
        Element newElement;
        
        // One stroke is written as a Stroke element. Several are written as a Sequence holding one
        // Stroke child per stroke, in order.
        if (!keyStrokeList.isMultiStroke()) { // one stroke
            // A non-multistroke list is expected to hold exactly one stroke; get(0) throws on an
            // empty list.
            final KeyStroke k = keyStrokeList.getKeyStrokes().get(0);
            assert(k != null) : "KeyStroke cannot be null";
            
            newElement = doc.createElement("Stroke");
            KeyBindingReaderUtils.addKeyStrokeToElement(newElement, k);            
        } else { // multistroke
            newElement = doc.createElement("Sequence");
            
            final List<KeyStroke> strokes = keyStrokeList.getKeyStrokes();
            for (KeyStroke k : strokes) {
                Element el  = doc.createElement("Stroke");
                KeyBindingReaderUtils.addKeyStrokeToElement(el, k);
                newElement.appendChild(el);
            }
        }
        
        return newElement;
    }

    /**
     * Retrieve the default parent set information from a {@link KeyBindingSet} 
     * that has been determined to be a modified default, and should be asserted
     * as being of type {@link CustomKeyBindingSet}. For the GUI, this
     * method should be used rather than {@link CustomKeyBindingSet#getParent()},
     * since it should appear that the top level parent set is the actual selected
     * set.
     * <p>
     * 
     * If you want the top level parent, <code>while (customSet instanceof CustomKeyBindingSet) {
     * customSet = ((CustomKeyBindingSet)customSet).getParent()}</code> will accomplish
     * that.
     * 
     * @param modifiedDefault a vetted {@link KeyBindingSet} that should be of
     *          {@link CustomKeyBindingSet} type, to be used by, e.g. the GUI
     * @return the {@link DefaultKeyBindingSet} that the given input KeyBindingSet
     *          follows in its entirety
     * @throws AssertionError if the given {@link KeyBindingSet} is not a CustomKeyBindingSet
     * @throws IllegalArgumentException if the given {@link KeyBindingSet} input isn't a modified
     *            default per {@link KeyBindingSet#isModifiedDefault()}
     */
    public static DefaultKeyBindingSet getParentSetFromModifiedDefault(KeyBindingSet modifiedDefault) {
        // The modified-default check comes first, so a plain set gets IllegalArgumentException
        // before the type is asserted.
        if (modifiedDefault.isModifiedDefault()) {
            assert modifiedDefault instanceof CustomKeyBindingSet : "Only custom keybinding sets can be " +
                    "modified default sets";
            return ((CustomKeyBindingSet)modifiedDefault).getParent();
        } else {
            throw new IllegalArgumentException("This method should only be called if KeyBindingSet's " 
                + "isModifiedDefault method returns true.");
        }
    }
    
    /**
     * Returns whether or not a given {@link CustomKeyBindingSet} is valid by whether
     * it validates properly.
     * 
     * @param inputFile the file
     * @return whether inputFile is valid
     */
    public static boolean isValidCustomSet(File inputFile) {
        // A missing file is reported as invalid without trying to open it.
        if (!inputFile.exists()) {
            return false;
        }

        FileInputStream inStream = null;
        try {
            inStream = new FileInputStream(inputFile);
            return isValidCustomSet(inStream);    
        } catch (FileNotFoundException e) {
            return false;
        } finally {
            // Closes the stream whether validation succeeded, failed or threw.
            IOUtils.closeQuietly(inStream);
        }
    }
    
    /**
     * Returns whether or not a given {@link CustomKeyBindingSet} is valid by whether
     * it validates properly.
     * 
     * @param inputStream the input stream from which to read the custom set
     * @return whether the custom set in inputStream is valid
     */
    @SuppressWarnings("checkstyle:illegalcatch")
    public static boolean isValidCustomSet(InputStream inputStream) {
        if (inputStream == null) {
            return false;
        }
        // The schema is loaded relative to this class's package.
        final InputStream customSetSchema = CustomKeyBindingSetUtils.class.getResourceAsStream(
              "resources/CustomKeyBindingSetSchema.xsd");
        assert customSetSchema != null : "Schema for custom keybinding files could not be found.";
        try {
            // Any exception during validation counts as invalid; it never reaches the caller.
            return !XMLValidator.validate(inputStream, customSetSchema).hasErrors();
        } catch (Exception e) {
            return false;
        } finally {
            IOUtils.closeQuietly(customSetSchema);
        }
    }
    
    /**
     * Returns if an {@link InputStream} starts with a {@code CustomKeySet} root
     * element. Will return false if the stream cannot be read.
     * 
     * @param inputStream an {@link InputStream}
     * @return whether the stream starts with {@code CustomKeySet}
     */
    @SuppressWarnings("checkstyle:illegalcatch")
    public static boolean startsWithCustomSetElement(InputStream inputStream) {
        try {
            // A null stream or any read or parse error gives false.
            return inputStream != null && XMLUtils.startsWithElement(
                    "CustomKeySet", inputStream);
        } catch (Exception e) {
            return false;
        }
    }
    
}
