/*
 * Gives an M-code editor UI an MLint decorator, created only while a text component is installed,
 * the "mlint-display" setting is on, the MLint native library exists and the document is an M file
 * or has no filename. installUI, settingsChange and the filename listener all route through
 * installMLint, which checks every condition and does nothing when a decorator already exists.
 * uninstallMLint reverses that work, and uninstallUI and cleanup call it. While a decorator
 * exists, a listener on the component's "document" property moves the filename listener to each
 * new document and passes both documents to the decorator.
 */
package com.mathworks.widgets.text.mcode;

import com.mathworks.util.FileUtils;
import com.mathworks.widgets.text.MWEditorUI;
import com.mathworks.widgets.text.PrintableDocument;
import com.mathworks.widgets.text.STPBaseInterface;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Collections;
import java.util.List;

import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

import org.netbeans.editor.SettingsAdapter;
import org.netbeans.editor.SettingsChangeEvent;
import org.netbeans.editor.SettingsUtil;
import org.netbeans.editor.Utilities;

public class MEditorUI extends MWEditorUI {

    /**
     * Does nothing when no decorator exists, so only installMLint, which registers it, and
     * uninstallMLint, which removes it, bound its effect.
     */
    private final PropertyChangeListener fDocumentChangedListener = new PropertyChangeListener(){
        public void propertyChange(PropertyChangeEvent e){
            if(e.getPropertyName().equals("document") && fDecorator != null){
                Document oldDoc = (Document)e.getOldValue();
                Document newDoc = (Document)e.getNewValue();
                removeFilenameListener(oldDoc);
                addFilenameListener(newDoc);
                fDecorator.updateDocuments(oldDoc,newDoc);
            }
        }
    };

    /**
     * Reacts to a document rename: a name that stops being an M file drops the decorator, and a
     * name that becomes one adds it. Passing false keeps this listener registered, so renaming the
     * file back can reinstall MLint.
     */
    private final PropertyChangeListener fFilenameListener = new PropertyChangeListener(){
        public void propertyChange(PropertyChangeEvent e){
            if(isMFile()){
                installMLint();
            }else{
                uninstallMLint(false);
            }
            if(fDecorator != null){
                fDecorator.refresh();
            }
        }
    };

    private MLintDecorator fDecorator;
    private boolean fMLintEnabled;
    private boolean fHasTextComponent;

    public void settingsChange(SettingsChangeEvent evt){
        super.settingsChange(evt);
        // A component without an editor kit has no settings to read yet, so the method stops here.
        if((getComponent() != null) && (Utilities.getKit(getComponent()) == null)){
            return;
        }

        Class kitClass = Utilities.getKitClass(getComponent());

        // A null event or null setting name is a full refresh that re-reads "mlint-display".
        String settingName = (evt != null ? evt.getSettingName() : null);
        if("mlint-display".equals(settingName) || settingName == null){
            fMLintEnabled = SettingsUtil.getBoolean(kitClass, "mlint-display", MSettingsDefaults.defaultMLintDisplay);
            if(fMLintEnabled && fHasTextComponent){
                installMLint();
            }else{
                uninstallMLint(true);
            }
        }else if("mlint-underlining".equals(settingName) && isMLintInstalled()){
            fDecorator.setUnderlines(this.getMLintUnderlining());
        }
    }

    public boolean isMLintInstalled(){
        return fDecorator != null;
    }

    public List getMLintMessagesAt(int offset){
        return (fDecorator == null ? Collections.EMPTY_LIST : fDecorator.getTooltipMessagesAt(offset));
    }

    public void cleanup(){
        super.cleanup();
        uninstallMLint(true);
        fHasTextComponent = false;
    }

    /**
     * The flag must be set before installMLint, which refuses to create a decorator without a text
     * component.
     */
    protected void installUI(JTextComponent c){
        super.installUI(c);
        fHasTextComponent = true;
        installMLint();
    }

    protected void uninstallUI(JTextComponent c){
        // MLint is removed before the superclass uninstalls, because uninstallMLint asserts that
        // getComponent() is still non-null.
        uninstallMLint(true);
        super.uninstallUI(c);
        fHasTextComponent = false;
    }

    private void installMLint(){
        if(fHasTextComponent && fDecorator == null && getComponent() != null && fMLintEnabled && MLint.nativeLibraryExists() && isMFile()){
            fDecorator = new MLintDecorator((STPBaseInterface)getComponent(), getMLintUnderlining());
            getComponent().addPropertyChangeListener(fDocumentChangedListener);
            fDecorator.enable();
            setRightPanel(fDecorator.getPanel());
            // Removing before adding keeps the filename listener registered only once when
            // installMLint runs again after uninstallMLint(false).
            removeFilenameListener(getComponent().getDocument());
            addFilenameListener(getComponent().getDocument());
        }
    }

    int getMLintUnderlining(){
        Class kitClass = Utilities.getKitClass(getComponent());
        // Reads the underline setting from the kit's settings, with 2 as the fallback when it is
        // unset.
        return SettingsUtil.getInteger(kitClass, "mlint-underlining", 2);
    }

    private boolean isMFile(){
        Document document = getComponent().getDocument();
        String filename = MLintDecorator.getFilename(document);
        // A document with no filename counts as an M file, so unsaved buffers still get MLint.
        return (filename == null ? true : FileUtils.isMFile(filename));
    }

    private void uninstallMLint(boolean removeFilename){
        assert getComponent() != null : "component is null";
        if(fDecorator != null){
            fDecorator.disable();
            removeRightPanel(fDecorator.getPanel());
            fDecorator = null;
            getComponent().removePropertyChangeListener(fDocumentChangedListener);
        }
        if(removeFilename && getComponent() != null){
            removeFilenameListener(getComponent().getDocument());
        }
    }

    private void removeFilenameListener(Document document){
        if(document instanceof PrintableDocument){
            ((PrintableDocument)document).removePropertyChangeListener("filename", fFilenameListener);
        }
    }

    private void addFilenameListener(Document document){
        if(document instanceof PrintableDocument){
            ((PrintableDocument)document).addPropertyChangeListener("filename", fFilenameListener);
        }
    }

    private void setMLintPreference(Class kitClass, boolean enabled){
        SettingsAdapter.setValue(this, kitClass, "mlint-display", enabled);
    }

    static Class classForName(String name){
        try{
            return Class.forName(name);
        }catch(ClassNotFoundException e){
            // Turns the checked lookup failure into an unchecked error, so callers need no try
            // block.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
