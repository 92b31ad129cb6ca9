package com.mathworks.toolbox.testmeas.template;

/**
 * Stand-in for the test and measurement template library (no registry serves it): a token that
 * a StringTokenHandler replaces in a template.
 */
public interface Token {

    String process(String template);
}
