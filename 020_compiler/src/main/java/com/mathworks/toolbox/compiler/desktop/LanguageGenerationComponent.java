/*
 * Contract for a panel offering example and stub generation for a language target: callers ask
 * whether it applies to a package type, add generation listeners, fetch the listeners it wants
 * registered on file sets and the target, and get its panel.
 */
package com.mathworks.toolbox.compiler.desktop;

import com.mathworks.deployment.filesetui.UIFilesetChangeListener;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.toolbox.compiler_examples.example_api.codecomponents.StubGenerationListener;
import com.mathworks.toolbox.compiler_examples.generation.ExampleGenerationListener;

import java.beans.PropertyChangeListener;

public interface LanguageGenerationComponent {
    boolean isVisibleForPackageType(String packageType);
    
    void addStubGenerationListener(StubGenerationListener listener);
    
    void addExampleGenerationListener(ExampleGenerationListener listener);
    
    UIFilesetChangeListener getExampleFileSetListener();
    
    UIFilesetChangeListener getDocumentationFileSetListener();
    
    PropertyChangeListener getTargetChangeListener();
    
    MJPanel getPanel();
}
