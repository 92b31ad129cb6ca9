/*
 * Holds the extra state tied to one editor in mutable fields with plain accessors: load context,
 * build errors, coverage model, popup controller, locator, function converter, visible rectangle
 * and display flags. store and restore are empty hooks that subclasses override to copy more data
 * from or into an EditorView. Every field starts as null or false until set. Only
 * setPopupController does more than assign.
 */
package com.mathworks.toolbox.coder.app.ide;

import com.mathworks.toolbox.coder.app.FunctionScopedEntityLocator;
import com.mathworks.toolbox.coder.fixedpoint.CodePopupController;
import com.mathworks.toolbox.coder.model.BuildError;
import com.mathworks.toolbox.coder.model.CodeCoverageModel;
import com.mathworks.toolbox.coder.model.Function;
import com.mathworks.util.Converter;

import java.awt.Rectangle;
import java.util.List;

/**
 * Representation of additional state to be associated with an editor.
 */
public class EditorSnapshot {

    private EditorLoadContext fEditorContext;
    private List<BuildError> fErrors;
    private CodeCoverageModel fCoverageModel;
    private CodePopupController fPopupController;
    private FunctionScopedEntityLocator fLocator;
    /**
     * Read and written through getCloseFunctionConverter and setCloseFunctionConverter, not
     * through a method named after this field.
     */
    private Converter<EditorLoadContext, Function> fDefaultFunctionSource;
    /**
     * Stored as the given reference; setVisibleRect does not copy the rectangle.
     */
    private Rectangle fVisibleRect;
    private boolean fEditable;
    private boolean fErrorsCloseable;

    private boolean fErrorsInSourceCode;

    private boolean fDrawBorder;

    /**
     * Empty by default; subclasses read their extra state from the editor being captured.
     */
    protected void store(EditorView sourceEditor) {
        // Override to store additional information.
    }

    /**
     * Empty by default; subclasses push the state saved by store back into the target editor.
     */
    protected void restore(EditorView targetEditor) {
        // Override to restore additional information.
    }

    public EditorLoadContext getEditorContext() {
        return fEditorContext;
    }

    public void setEditorContext(EditorLoadContext editorContext) {
        this.fEditorContext = editorContext;
    }

    public List<BuildError> getErrors() {
        return fErrors;
    }

    public void setErrors(List<BuildError> errors) {
        this.fErrors = errors;
    }

    public CodeCoverageModel getCoverageModel() {
        return fCoverageModel;
    }

    public void setCoverageModel(CodeCoverageModel coverageModel) {
        this.fCoverageModel = coverageModel;
    }

    public CodePopupController getPopupController() {
        return fPopupController;
    }

    public void setPopupController(CodePopupController activePopupController) {
        // Any popup open under the old controller is closed, with null as the argument, before it
        // is replaced; passing the same controller again still closes its popup, and passing null
        // just closes and clears.
        if (this.fPopupController != null) {
            this.fPopupController.closeActivePopup(null);
        }

        this.fPopupController = activePopupController;
    }

    public FunctionScopedEntityLocator getLocator() {
        return fLocator;
    }

    public void setLocator(FunctionScopedEntityLocator fLocator) {
        // The parameter has the field's name, so the field must be reached through this.
        this.fLocator = fLocator;
    }

    public Converter<EditorLoadContext, Function> getCloseFunctionConverter() {
        return fDefaultFunctionSource;
    }

    public void setCloseFunctionConverter(Converter<EditorLoadContext, Function> defaultFunctionSource) {
        this.fDefaultFunctionSource = defaultFunctionSource;
    }

    public Rectangle getVisibleRect() {
        return fVisibleRect;
    }

    public void setVisibleRect(Rectangle visibleRect) {
        fVisibleRect = visibleRect;
    }

    public boolean isEditable() {
        return fEditable;
    }

    public void setEditable(boolean editable) {
        fEditable = editable;
    }

    public boolean isErrorsInSourceCode() {
        return fErrorsInSourceCode;
    }

    public void setErrorsInSourceCode(boolean errorsInSourceCode) {
        fErrorsInSourceCode = errorsInSourceCode;
    }

    public boolean isDrawBorder() {
        return fDrawBorder;
    }

    public void setDrawBorder(boolean drawBorder) {
        fDrawBorder = drawBorder;
    }

    public boolean isErrorsCloseable() {
        return fErrorsCloseable;
    }

    public void setErrorsCloseable(boolean errorsCloseable) {
        this.fErrorsCloseable = errorsCloseable;
    }
}
