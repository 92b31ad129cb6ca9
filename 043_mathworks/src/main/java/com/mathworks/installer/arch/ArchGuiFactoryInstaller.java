package com.mathworks.installer.arch;

import com.mathworks.instwiz.arch.ArchDeterminerImpl;
import com.mathworks.instwiz.arch.ArchGui;
import com.mathworks.instwiz.arch.ArchGuiFactory;
import com.mathworks.instwiz.arch.ArchGuiFactoryImpl;

/**
 * The installer's platform behaviour: on Windows its own (the installer's native library), else
 * the wizard's.
 */
public class ArchGuiFactoryInstaller implements ArchGuiFactory {

    public ArchGui create() {
        ArchDeterminerImpl determiner = new ArchDeterminerImpl();
        if (determiner.isWindows()) {
            return new ArchGuiInstallerWindows();
        }
        return new ArchGuiFactoryImpl().create(determiner);
    }
}
