/*
 * Attaches an M-Lint decorator to the text component only while all these conditions hold: a
 * component is installed, the mlint-display setting is on, the instance was built to follow that
 * preference, the native library exists, and the document looks like an M file. installUI,
 * settingsChange and the filename listener each call installMLint, while uninstallUI, cleanup, a
 * disabling settings change or a non-M filename tear the decorator down through uninstallMLint.
 * Two listeners share the decorator field: one follows the component's document property and moves
 * the filename listener and the decorator to the new document, and the other reruns the install
 * check when a document's filename changes. While no decorator exists, the query methods return
 * empty or false results.
 */
package com.mathworks.widgets.text.mcode;

import com.mathworks.matlab.api.editor.EditorLayerProvider;
import com.mathworks.util.FileUtils;
import com.mathworks.widgets.text.MWEditorUI;
import com.mathworks.widgets.text.PrintableDocument;
import com.mathworks.widgets.text.STPBaseInterface;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

import org.netbeans.editor.BaseKit;
import org.netbeans.editor.SettingsAdapter;
import org.netbeans.editor.SettingsChangeEvent;
import org.netbeans.editor.SettingsUtil;
import org.netbeans.editor.Utilities;

public class MEditorUI extends MWEditorUI {
    private final PropertyChangeListener fDocumentChangedListener;
    private final PropertyChangeListener fFilenameListener;
    /**
     * Non-null exactly while M-Lint is installed; each query method tests this field before using
     * it.
     */
    private MLintDecorator fDecorator;
    /**
     * Set only in settingsChange, so installMLint does nothing until that method has read the
     * mlint-display setting.
     */
    private boolean fMLintEnabled;
    /**
     * True from installUI until uninstallUI or cleanup, so installMLint cannot run without a
     * component.
     */
    private boolean fHasTextComponent;
    /**
     * When false the decorator is never created, whatever the setting says; the no-argument
     * constructor passes false.
     */
    private final boolean fFollowMLintPreference;

    public MEditorUI(){
        this(false);
    }

    /**
     * An M editor UI with the layers of the contributed providers that need no editor.
     */
    public MEditorUI(final boolean aFollowMLintPreference,
                     final EditorLayerProviderContributor editorLayerProviderContributor){
        // The delegated constructor builds the listeners first; layers from providers that require
        // an editor are skipped.
        this(aFollowMLintPreference);
        for (final EditorLayerProvider provider : editorLayerProviderContributor.getContributors()) {
            if (!provider.requiresEditor()) {
                addLayer(provider.createEditorLayer());
            }
        }
    }

    public MEditorUI(final boolean aFollowMLintPreference){
        fFollowMLintPreference = aFollowMLintPreference;

        // Acts only while a decorator exists: it moves the filename listener from the old document
        // to the new one and lets the decorator rebind, so M-Lint follows a document swap without
        // being reinstalled.
        fDocumentChangedListener = new PropertyChangeListener(){
            public void propertyChange(final PropertyChangeEvent evt) {
                if(evt.getPropertyName().equals("document") && fDecorator!= null){
                    final Document oldDoc = (Document)evt.getOldValue();
                    final Document newDoc = (Document)evt.getNewValue();
                    removeFilenameListener(oldDoc);
                    addFilenameListener(newDoc);
                    fDecorator.updateDocuments(oldDoc, newDoc);
                }
            }
        };

        // Rechecks the file type after a rename; the uninstall passes false so this listener stays
        // attached and a later rename back to an M file can reinstall.
        fFilenameListener = new PropertyChangeListener() {
            public void propertyChange(final PropertyChangeEvent evt) {
                if (isMFile()) {
                    installMLint();
                } else {
                    uninstallMLint(false);
                }
                // Runs after the install or uninstall, so it refreshes only a decorator that
                // survived or was just created.
                if (fDecorator != null) {
                    fDecorator.refresh();
                }
            }
        };
    }

    @Override
    public void settingsChange(final SettingsChangeEvent evt){
        super.settingsChange(evt);

        // Without an editor kit the document type cannot be checked yet
        if(getComponent() != null){
            final BaseKit kit = Utilities.getKit(getComponent());
            if(kit == null){
                return;
            }
        }

        // A null event or a null name is treated as a full refresh that rereads mlint-display.
        final String settingName = (evt != null) ? evt.getSettingName() : null;

        if(settingName == null || "mlint-display".equals(settingName)){
            fMLintEnabled = SettingsUtil.getBoolean(MKit.class, "mlint-display", MSettingsDefaults.defaultMLintDisplay);

            if(fMLintEnabled && fHasTextComponent){
                installMLint();
            } else {
                // Passing true also detaches the filename listener from the current document.
                uninstallMLint(true);
            }
        } else if("mlint-underlining".equals(settingName) && isMLintInstalled()){
            fDecorator.setUnderlines(getMLintUnderlining());
        }
    }

    /**
     * Callers should check isMLintInstalled first, since this throws IllegalStateException
     * otherwise.
     */
    public void setMLintConfiguration(final MLintConfiguration aConfig){
        if(fDecorator == null){
            throw new IllegalStateException("M-Lint not installed");
        } else {
            fDecorator.setConfiguration(aConfig);
        }
    }

    public boolean isMLintInstalled(){
        return fDecorator != null;
    }

    /**
     * Uses the caret position as the mouse position as well.
     */
    public List getMLintMessagesAt(final int aCaretPosition){
        return getMLintMessagesAt(aCaretPosition, aCaretPosition);
    }

    public List getMLintMessagesAt(final int aCaretPosition, final int aMousePosition){
        if(fDecorator == null){
            // Collections.EMPTY_LIST is immutable, so callers must not modify the returned list.
            return Collections.EMPTY_LIST;
        } else {
            return fDecorator.getTooltipMessagesAt(aCaretPosition, aMousePosition);
        }
    }

    public void refreshMLint(){
        if(fDecorator != null){
            fDecorator.refreshNow();
        }
    }

    public boolean selectionWithinMLintWarning(){
        return fDecorator != null && fDecorator.selectionWithinWarning();
    }

    @Override
    public void cleanup(){
        super.cleanup();
        // The decorator is removed before the component flag is cleared.
        uninstallMLint(true);
        fHasTextComponent = false;
    }

    @Override
    protected void installUI(final JTextComponent component){
        super.installUI(component);
        // The flag must be set before installMLint, which refuses to run while it is false.
        fHasTextComponent = true;
        installMLint();
    }

    @Override
    protected void uninstallUI(final JTextComponent component){
        // The decorator and its panel are removed while the component is still attached, before
        // the superclass uninstalls it.
        uninstallMLint(true);
        super.uninstallUI(component);
        fHasTextComponent = false;
    }

    private void installMLint(){
        // The fDecorator == null check makes repeated calls from installUI, settings and filename
        // events create at most one decorator.
        if (fHasTextComponent
            && fDecorator == null
            && getComponent() != null
            && fMLintEnabled
            && fFollowMLintPreference
            && MLint.nativeLibraryExists()
            && isMFile()) {
            // The component must implement STPBaseInterface, or the cast throws
            // ClassCastException.
            fDecorator = new MLintDecorator((STPBaseInterface)getComponent(), getMLintUnderlining());

            getComponent().addPropertyChangeListener(fDocumentChangedListener);
            fDecorator.enable();
            setRightPanel(fDecorator.getPanel());

            // Removing before adding avoids registering the filename listener twice when a
            // rename-triggered uninstall kept it.
            removeFilenameListener(getComponent().getDocument());
            addFilenameListener(getComponent().getDocument());
        }
    }

    public boolean isMLintShowing(){
        return fDecorator != null && fDecorator.isMLintShowing();
    }

    private int getMLintUnderlining(){
        return SettingsUtil.getInteger(Utilities.getKitClass(getComponent()), "mlint-underlining", MSettingsDefaults.defaultMLintUnderlining);
    }

    private boolean isMFile(){
        final String filename = MLintDecorator.getFilename(getComponent().getDocument());

        // If we don't know the filename we always return true so we can run MLint
        return filename == null || FileUtils.isMFile(filename);
    }

    /**
     * The flag chooses whether the filename listener is dropped too; the rename path passes false.
     */
    private void uninstallMLint(final boolean removeFilenameListener){
        assert getComponent() != null : "component is null";

        if(fDecorator != null){
            fDecorator.disable();
            removeRightPanel(fDecorator.getPanel());
            // Clearing the field makes the query methods fall back to empty or false results and
            // lets a later installMLint run.
            fDecorator = null;

            getComponent().removePropertyChangeListener(fDocumentChangedListener);
        }
        if (removeFilenameListener && getComponent() != null) {
            removeFilenameListener(getComponent().getDocument());
        }
    }

    private void removeFilenameListener(final Document doc) {
        if (doc instanceof PrintableDocument) {
            ((PrintableDocument)doc).removePropertyChangeListener("filename", fFilenameListener);
        }
    }

    private void addFilenameListener(final Document doc) {
        if (doc instanceof PrintableDocument) {
            ((PrintableDocument)doc).addPropertyChangeListener("filename", fFilenameListener);
        }
    }

    private void setMLintPreference(final Class kitClass, final boolean mlintDisplay) {
        SettingsAdapter.setValue(this, kitClass, "mlint-display", mlintDisplay);
    }

    /**
     * Hands out the layer providers whose layers an M editor UI adds.
     */
    public interface EditorLayerProviderContributor {
        Collection<EditorLayerProvider> getContributors();
    }
}
