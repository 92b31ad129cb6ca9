package com.mathworks.toolbox.coder.nide.editor;

import com.mathworks.matlab.api.datamodel.BackingStore;
import com.mathworks.matlab.api.editor.EditorKitProvider;
import com.mathworks.matlab.api.editor.EditorLanguage;
import com.mathworks.widgets.text.cplusplus.CLanguage;
import com.mathworks.widgets.text.cplusplus.CPlusPlusLanguage;
import com.mathworks.widgets.text.mcode.MLanguage;
import com.mathworks.widgets.text.plain.PlainKit;
import com.mathworks.widgets.text.plain.PlainLanguage;
import com.mathworks.widgets.text.verilog.VerilogLanguage;
import com.mathworks.widgets.text.vhdl.VHDLLanguage;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import javax.swing.text.Document;
import javax.swing.text.EditorKit;

/**
 * A collection of adapters for the selection of Coder-specific {@link
 * EditorKitProvider}s.  Several standard formats are supported by default.
 */
final class CoderEditorKitProviders {
    
    /// CLASS VARIABLES ////////////////////////////////////////////////////////////////////////////
    
    private static List<EditorKitProvider> sStandardProviders;
    /**
     * Created on the first fallback and then shared by every caller that gets no kit from a
     * provider.
     */
    private static EditorKit sPlainKit;
    
    
    /// CLASS CONSTRUCTOR //////////////////////////////////////////////////////////////////////////
    
    private CoderEditorKitProviders() { }
    
    
    /// CLASS METHODS - PUBLIC /////////////////////////////////////////////////////////////////////
    
    /**
     * Get an editor kit to use with the given document. 
     * @param bs the document backing store to match to a kit
     * @return an editor kit to use with the document
     */
    static EditorKit getEditorKit(BackingStore<Document> bs) {
        // Uses an empty layer-provider list, so the MATLAB kit returned here gets no Coder layers.
        return getEditorKit(bs, Collections.<CoderEditorLayerProvider>emptyList());
    }
    
    /**
     * Get an editor kit to use with the given document. 
     * @param bs the document backing store to match to a kit
     * @param layerProviders the layer providers for the MATLAB editor kit
     * @return an editor kit to use with the document
     */
    static EditorKit getEditorKit(BackingStore<Document> bs, Collection<CoderEditorLayerProvider> layerProviders) {
        // Providers are tried in list order, MATLAB first. The first applicable provider that
        // returns a non-null kit wins; a null kit falls through to the next provider.
        for (EditorKitProvider provider : getCoderEditorKitProviders(layerProviders)) {
            if (provider.isApplicable(bs)) {
                final EditorKit kit = provider.getEditorKit(bs);
                if (kit != null) {
                    return kit;
                }
            }
        }
        
        // Reached when no provider applies or every applicable one returned null. The plain kit
        // reports the plain-language MIME type.
        if (sPlainKit == null) {
            sPlainKit = new PlainKit() {
                public String getContentType() {
                    return PlainLanguage.INSTANCE.getMimeType();
                }
            };
        }
        return sPlainKit;
    }
    
    /**
     * Get the list of Coder editor kit providers.
     * @return the list of providers
     */
    static List<EditorKitProvider> getCoderEditorKitProviders(BackingStore<Document> bs) {
        // The backing store is not used; this returns the same list as asking with no layer
        // providers.
        return getCoderEditorKitProviders(Collections.<CoderEditorLayerProvider>emptyList());
    }
    
    /**
     * Get the list of Coder editor kit providers.
     * @return the list of providers
     */
    static List<EditorKitProvider> getCoderEditorKitProviders(
            final Collection<CoderEditorLayerProvider> layerProviders) 
    {
        // A new list is built on each call, so callers may change it freely. The standard
        // providers in it are shared instances.
        final List<EditorKitProvider> providers = new LinkedList<EditorKitProvider>();
        providers.add(new EditorKitProvider() {
            public boolean isApplicable(BackingStore<?> backingStore) {
                // Applies only when the store's preferred content type, with the M MIME type as
                // the default, equals that MIME type.
                return MLanguage.INSTANCE.getMimeType().equals(
                    backingStore.getPreferredContentType(MLanguage.INSTANCE.getMimeType())
                );
            }
            
            public String getType() {
                return MLanguage.INSTANCE.getMimeType();
            }
            
            // Each call builds a new kit. The layer providers are copied into an array at this
            // point, so later changes to the collection reach only kits built afterwards.
            public EditorKit getEditorKit(BackingStore<?> backingStore) {
                return new CoderEditorMKit(layerProviders.toArray(
                    new CoderEditorLayerProvider[layerProviders.size()]
                ));
            }
        });
        return addStandardKitProviders(providers);
    }
    
    /**
     * Add any of the standard Coder editor kit providers to the provided list.
     * @param providers the list of providers to contribute to
     * @return the provided list with updates
     */
    private static List<EditorKitProvider> addStandardKitProviders(List<EditorKitProvider> providers) {
        // Built once and reused; the unmodifiable wrapper keeps callers from changing the shared
        // list.
        if (sStandardProviders == null) {
            sStandardProviders = Collections.unmodifiableList(
                Arrays.asList(
                    new EditorKitAdapter[]{
                        new CoderCKitProvider(CLanguage.INSTANCE),
                        new CoderCPlusPlusKitProvider(CPlusPlusLanguage.INSTANCE),
                        new CoderVerilogKitProvider(VerilogLanguage.INSTANCE),
                        new CoderVHDLKitProvider(VHDLLanguage.INSTANCE)
                    }
                )
            );
        }
        // Appended after the MATLAB provider, in the order C, C++, Verilog, VHDL.
        providers.addAll(sStandardProviders);
        return providers;
    }
    
    
    /// CLASS: EditorKitAdapter ////////////////////////////////////////////////////////////////////
    
    /**
     * An abstract base class for implementors of the {@link EditorKitProvider}.
     */
    abstract static class EditorKitAdapter implements EditorKitProvider {
        
        /**
         * Fixed at construction; getType returns it and isApplicable compares against it.
         */
        private final String fMimeType;
        
        protected EditorKitAdapter(EditorLanguage language) { this(language.getMimeType()); }
        protected EditorKitAdapter(String mimeType) { fMimeType = mimeType; }
        
        public boolean isApplicable(BackingStore<?> backingStore) {
            // Matches only when the store prefers this type, with this type passed as the default.
            return getType().equals(backingStore.getPreferredContentType(getType()));
        }
        
        public String getType() { return fMimeType; }
        
    }
    
    
}
