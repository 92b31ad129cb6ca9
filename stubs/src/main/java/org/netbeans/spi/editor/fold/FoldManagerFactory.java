package org.netbeans.spi.editor.fold;

/** Stands in for the NetBeans fold SPI's FoldManagerFactory: makes a fold manager for each new hierarchy. */
public interface FoldManagerFactory {
    FoldManager createFoldManager();
}
