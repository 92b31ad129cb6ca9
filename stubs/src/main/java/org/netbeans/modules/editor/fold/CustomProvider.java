package org.netbeans.modules.editor.fold;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.text.JTextComponent;

import org.netbeans.api.editor.fold.FoldHierarchy;
import org.netbeans.spi.editor.fold.FoldManagerFactory;

/**
 * Stands in for the NetBeans fold module's CustomProvider: fold manager factories registered in code,
 * by the MIME type of the editor kit of the hierarchy's component.
 */
public class CustomProvider extends FoldManagerFactoryProvider {
    private final Map<String, List<FoldManagerFactory>> fFactories = new HashMap<String, List<FoldManagerFactory>>();

    CustomProvider() {
    }

    public synchronized void registerFactories(String mimeType, FoldManagerFactory[] factories) {
        List<FoldManagerFactory> list = fFactories.get(mimeType);
        if (list == null) {
            list = new ArrayList<FoldManagerFactory>();
            fFactories.put(mimeType, list);
        }
        list.addAll(Arrays.asList(factories));
    }

    public synchronized void removeAllFactories() {
        fFactories.clear();
    }

    @Override
    public synchronized List<FoldManagerFactory> getFactoryList(FoldHierarchy hierarchy) {
        JTextComponent component = hierarchy.getComponent();
        String mimeType = component.getUI().getEditorKit(component).getContentType();
        List<FoldManagerFactory> list = fFactories.get(mimeType);
        return list == null ? new ArrayList<FoldManagerFactory>() : new ArrayList<FoldManagerFactory>(list);
    }
}
