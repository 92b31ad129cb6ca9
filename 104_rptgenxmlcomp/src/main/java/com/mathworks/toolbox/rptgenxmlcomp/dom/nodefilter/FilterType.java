package com.mathworks.toolbox.rptgenxmlcomp.dom.nodefilter;

/**
 * Global list of known NodeFilters which may be associated with
 * implementations of NodeFilter, {@link FilterRegister}
 */
public enum FilterType {
  /** Intended to enable the identification of objects that are edited. */
  EDITED,
  /** Intended to enable the identification of objects that are visible. */
  VISIBLE,
  /** Intended to enable the identification of objects that are not labels */
  NONLABEL

}
