package com.mathworks.toolbox.compiler_examples.generation;

/* Stand-in for the host's example code generation (not in any part): the languages a deployed component is
 * called from. */
public enum LanguageType {
    CPP, JAVA, NET, PYTHON
}
