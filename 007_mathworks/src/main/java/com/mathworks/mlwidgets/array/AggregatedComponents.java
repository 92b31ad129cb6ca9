/*
 * Wraps a ValueEditorProvider so that callers can reach its editing component, formatting,
 * capabilities and a set of context actions through one object. The constructor builds the context
 * actions once from the provider. Later calls forward to the provider, or to the component
 * returned by getComponent, which is fetched again on every call rather than kept. Capability
 * queries and edit-related setters first test the provider or component against an interface with
 * instanceof, and do nothing or return false or null when it does not match. stopEditing also
 * counts its calls so the total can be read back.
 */
package com.mathworks.mlwidgets.array;

import com.mathworks.mlservices.WorkspaceVariable;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.toolstrip.factory.ContextTargetingManager;
import com.mathworks.widgets.desk.DTMenuMergeTag;
import com.mathworks.widgets.spreadsheet.ISpreadsheetNavPrefControl;
import com.mathworks.widgets.spreadsheet.SpreadsheetActions;
import com.mathworks.widgets.spreadsheet.format.FormatIdentifier;
import com.mathworks.widgets.spreadsheet.format.FormattableDisplay;

import java.awt.Color;
import java.awt.Font;
import java.util.List;

import javax.swing.Action;
import javax.swing.JComponent;

public class AggregatedComponents {

        /**
         * The wrapped provider, set once in the constructor and never reassigned here, so every
         * forwarding method works on the same provider.
         */
        private ValueEditorProvider fProvider;
        /**
         * Built once by registerQuickActions and returned as is by getContextActions, not as a
         * copy, so changes to the returned array affect later callers.
         */
        private Action[]            fContextActions;
        
        AggregatedComponents( ValueEditorProvider aProvider, FormattableDisplay aDisplay, 
                              WorkspaceVariable aVariable ) {
            fProvider = aProvider;
            // The actions are created during construction, so getContextActions never returns null
            // on a constructed object.
            registerQuickActions( fProvider );
        }
        
        /**
         * Gets the spreadsheet actions for the given provider, tags each with its
         * menu merge tool name and collects them as the context actions.
         * 
         * @param aProvider
         */
        private void registerQuickActions( ValueEditorProvider aProvider ) {
            Action paste = SpreadsheetActions.getPasteAction( aProvider.getClipboardOpProvider() );
            ContextTargetingManager.setToolName( paste, DTMenuMergeTag.PASTE.toString() );
            Action copy = SpreadsheetActions.getCopyAction( aProvider.getClipboardOpProvider() );
            ContextTargetingManager.setToolName( copy, DTMenuMergeTag.COPY.toString() );
            Action cut = SpreadsheetActions.getCutAction( aProvider.getClipboardOpProvider() );
            ContextTargetingManager.setToolName( cut, DTMenuMergeTag.CUT.toString() );
            Action save = SpreadsheetActions.getSaveAction( aProvider );
            ContextTargetingManager.setToolName( save, DTMenuMergeTag.SAVE.toString() );
            Action print = SpreadsheetActions.getPrintAction( aProvider );
            ContextTargetingManager.setToolName( print, DTMenuMergeTag.PRINT.toString() );
            Action printSelection = SpreadsheetActions.getPrintSelectionAction( aProvider );
            ContextTargetingManager.setToolName( printSelection, DTMenuMergeTag.PRINT_SELECTION
                    .toString() );
            Action pageSetup = SpreadsheetActions.getPageSetupAction( aProvider );
            ContextTargetingManager.setToolName( pageSetup, DTMenuMergeTag.PAGE_SETUP.toString() );
            Action undo = SpreadsheetActions.getUndoAction( aProvider.getUndoOpProvider() );
            ContextTargetingManager.setToolName( undo, DTMenuMergeTag.UNDO.toString() );
            Action redo = SpreadsheetActions.getRedoAction( aProvider.getUndoOpProvider() );
            ContextTargetingManager.setToolName( redo, DTMenuMergeTag.REDO.toString() );

            Action selectAll = SpreadsheetActions.getSelectAllAction( aProvider );
            ContextTargetingManager.setToolName( selectAll, DTMenuMergeTag.SELECT_ALL.toString() );
            Action delete = SpreadsheetActions.getDeleteAction( aProvider );
            ContextTargetingManager.setToolName( delete, DTMenuMergeTag.DELETE.toString() );

            // The clear contents action is named after what the cleared cells are replaced with
            MJAbstractAction replace = (MJAbstractAction) SpreadsheetActions
                    .getClearContentsAction( aProvider );
            // The label depends only on the provider type: ArrayEditorProvider gets the resource
            // keyed replace.WithZero, and any other provider gets replace.WithEmpty. The cast
            // above requires getClearContentsAction to return an MJAbstractAction, or construction
            // fails with a ClassCastException.
            if (aProvider instanceof ArrayEditorProvider) {
                replace.setName( ArrayUtils.getResource( "replace.WithZero" ) );
            } else {
                replace.setName( ArrayUtils.getResource( "replace.WithEmpty" ) );
            }
            // This order is the order getContextActions returns. Each entry except the clear
            // contents action was tagged above with its menu merge tool name.
            fContextActions = new Action[] { save, print, printSelection, pageSetup, undo, redo,
                    cut, copy, paste, selectAll, delete, replace };
        }

        /**
         * True only when the provider itself implements VariableCodeGenProvider; the component is
         * not consulted.
         */
        public boolean supportsCodeGen() {
            return fProvider instanceof VariableCodeGenProvider;
        }
        
        public List<FormatToolsetSupplierFactory.FormatSupported> getSupportedFormats() {
            // Callers must check for null: a provider that does not implement
            // VariableFormatSpecifier gives null rather than an empty list.
            if (fProvider instanceof VariableFormatSpecifier) {
                VariableFormatSpecifier specifier = (VariableFormatSpecifier) fProvider;
                return specifier.getSupportedFormats();
            }
            
            return null;
        }
        
        public Action[] getContextActions() {
            return fContextActions;
        }

        /**
         * Delegates entirely to the provider. This object keeps its provider reference and its
         * actions afterwards.
         */
        void cleanup() {
            fProvider.cleanup();
        }

        /**
         * Sets the font of the component
         * 
         * @param aFont
         */
        public void setFont(Font aFont) {
            // Like the other font and colour accessors below, this calls getComponent again, so it
            // acts on whatever component the provider returns at that moment and needs that
            // component to be non-null.
            fProvider.getComponent().setFont(aFont);
        }

        /**
         * Gets the font of the component
         * 
         * @return Font
         */
        public Font getFont() {
            return fProvider.getComponent().getFont();
        }

        /**
         * Sets the foreground color of the component
         * 
         * @param aColor
         */
        public void setForeground(Color aColor) {
            fProvider.getComponent().setForeground(aColor);
        }

        /**
         * Gets the foreground color of the component
         * 
         * @return color
         */
        public Color getForeground() {
            return fProvider.getComponent().getForeground();
        }

        /**
         * Sets the background color of the component
         * 
         * @param aColor
         */
        public void setBackground(Color aColor) {
            fProvider.getComponent().setBackground(aColor);
        }

        /**
         * Gets the background color of the component
         * 
         * @return color
         */
        public Color getBackground() {
            return fProvider.getComponent().getBackground();
        }

        void setFormat(FormatIdentifier aFormatter) {
            // A null display makes this a no-op, so providers without a formattable display ignore
            // format changes.
            if (fProvider.getFormattableDisplay() != null) {
                fProvider.getFormattableDisplay().setFormat(aFormatter);
            }
        }

        public ValueEditorProvider getProvider() {
            return fProvider;
        }

        void setMotionOnEnterDirection(int direction) {
            // Only components implementing ISpreadsheetNavPrefControl receive the Enter-key motion
            // settings; any other component ignores both this and setMotionOnEnter.
            if (fProvider.getComponent() instanceof ISpreadsheetNavPrefControl) {
                ((ISpreadsheetNavPrefControl) fProvider.getComponent())
                    .setMotionOnEnterDirection(direction);
            }
        }

        void setMotionOnEnter(boolean enabled) {
            if (fProvider.getComponent() instanceof ISpreadsheetNavPrefControl) {
                ((ISpreadsheetNavPrefControl) fProvider.getComponent())
                    .setMotionOnEnter(enabled);
            }
        }

        void setEditable(boolean editable) {
            JComponent component = fProvider.getComponent();
            // A null component, or one that is not an EditableValue, keeps its current
            // editability.
            if (component != null && component instanceof EditableValue) {
                EditableValue editableComponent = (EditableValue) component;
                editableComponent.setEditable( editable );
            }
        }
        
        /**
         * Counts every stopEditing call over this object's lifetime, starting at 0 and never reset
         * here.
         */
        private int stopEditingCount = 0;
        public int getStopEditingCount() {
            return stopEditingCount;
        }

        void stopEditing() {
            // Incremented before the type check, so the count also includes calls where the
            // component could not stop editing.
            stopEditingCount++;
            JComponent component = fProvider.getComponent();
            if (component != null && component instanceof EditableValue) {
                EditableValue editableComponent = (EditableValue) component;
                editableComponent.stopEditing();
            }
        }
}
