package com.mathworks.toolbox.rptgenxmlcomp.dom;

import com.mathworks.toolbox.rptgenxmlcomp.comparison.arguments.ComparisonArguments;
import com.mathworks.toolbox.rptgenxmlcomp.config.ComparisonConfiguration;

import java.io.Serializable;

/**
 * Interface for objects that manufacture {@link DOMNodeCustomizer} objects.
 */
public interface DOMNodeCustomizerFactory extends Serializable {
  /**
   * Create a {@link DOMNodeCustomizer} object. 
   * @param pConfig
   *   The comparison configuration.
   * @param pArgs
   *   The {@link ComparisonArguments} of the comparison.
   * @return a {@link DOMNodeCustomizer} instance.
   */
  DOMNodeCustomizer createCustomizer(final ComparisonConfiguration pConfig,
      final ComparisonArguments pArgs);
}
