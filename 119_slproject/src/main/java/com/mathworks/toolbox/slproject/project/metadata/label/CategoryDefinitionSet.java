/*
 * Mutable set of category properties of the kind CategoryManager.createCategory receives. Name and
 * UUID are fixed at construction, while read-only, single-valued and data-handler settings change
 * through setters that return this for chaining. The changeable fields are volatile, so a value
 * set on one thread is seen by getters on another.
 */
package com.mathworks.toolbox.slproject.project.metadata.label;

import com.mathworks.toolbox.slproject.project.metadata.label.data.LabelDataHandler;
import com.mathworks.toolbox.slproject.project.metadata.label.data.LabelDataHandlerFinder;
import com.mathworks.toolbox.slproject.project.metadata.label.data.implementations.NullLabelDataHandler;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.UUID;

public class CategoryDefinitionSet implements CategoryIdentifier {

    private final String fName;
    private final String fUUID;
    private volatile boolean fIsReadOnly;
    private volatile boolean fIsSingleValued;
    private volatile LabelDataHandler fLabelDataHandler;

    /**
     * UUIDs listed here stay writable even when setIsReadOnly(true) is called; the match is on the
     * category UUID, not its name.
     */
    private static final Collection<String> UNLOCKED_CATEGORIES = new HashSet<String>(Collections.singleton("ReviewCategory"));

    public CategoryDefinitionSet(String name, String uuid) {
        fName = name;
        fUUID = uuid;

        // Defaults: writable, multi-valued, and a NullLabelDataHandler, so getDataTypeHandler
        // returns a handler before any is set.
        fIsReadOnly = false;
        fIsSingleValued = false;

        fLabelDataHandler = new NullLabelDataHandler();
    }

    public CategoryDefinitionSet(String newCategoryName) {
        // A brand-new category gets a random UUID.
        this(newCategoryName, newUUID());
    }

    public CategoryDefinitionSet setIsReadOnly(boolean isReadOnly) {
        fIsReadOnly = isReadOnly;
        // Example: with UUID "ReviewCategory", setIsReadOnly(true) leaves fIsReadOnly false; with
        // any other UUID it ends true. A request for false is stored as is.
        if (fIsReadOnly) {
            /*
             * Category can be forced to be left unlocked
             */
            fIsReadOnly = !UNLOCKED_CATEGORIES.contains(fUUID);
        }
        return this;
    }

    public CategoryDefinitionSet setIsSingleValued(boolean isSingleValued) {
        fIsSingleValued = isSingleValued;
        return this;
    }

    public CategoryDefinitionSet setLabelDataHandler(LabelDataHandler labelDataHandler) {
        fLabelDataHandler = labelDataHandler;
        return this;
    }

    public CategoryDefinitionSet setLabelDataHandler(String typeName) {
        // The handler is looked up by type name through LabelDataHandlerFinder.
        fLabelDataHandler = LabelDataHandlerFinder.getHandlerByTypeName(typeName);
        return this;
    }

    @Override
    public String getName() {
        return fName;
    }

    @Override
    public boolean isReadOnly() {
        return fIsReadOnly;
    }

    @Override
    public boolean isSingleValued() {
        return fIsSingleValued;
    }

    @Override
    public String getUUID() {
        return fUUID;
    }

    @Override
    public LabelDataHandler getDataTypeHandler() {
        return fLabelDataHandler;
    }

    public static String newUUID() {
        // A random UUID in its standard string form.
        return UUID.randomUUID().toString();
    }
}
