package com.mathworks.instwiz.arch;

/**
 * Gives the platform's installer behaviour.
 */
public interface ArchGuiFactory {

    ArchGui create();
}
