package com.mathworks.toolbox.distcomp.configui.properties;

import java.util.HashSet;

/**
 * Generic validator for names.
 *
 * A name is valid if it isn't already used, or if it equals
 * the original name.
 */
public class NameValidator implements FieldValidator {

  // Name that was originally selected
  private final String fOrgName;

  // HashSet for checking if 'pCheckValue' is in the total set of
  // names
  private final HashSet<String> fAllNames;

  /**
   * Constructor for storing the original name, and
   * the hash-set of all existing configuration names for
   * checking if the name is in use.
   * @param pOrgName Original name of the selected configuration.
   * @param pAllNames HashSet.contains() for verifying that a new name isn't used.
   */
  public NameValidator(final String pOrgName,
                       final HashSet<String> pAllNames) {
    // The set is kept by reference, so later changes to it also change what this validator
    // accepts.
    fOrgName = pOrgName;
    fAllNames = pAllNames;
  }

  public void validate(final Object pCheckValue, final ValidationObserver pObserver) {
    // A null or non-string value is invalid; otherwise compare
    // the string with the original and the existing names
    if (pCheckValue == null || !(pCheckValue instanceof String)) {
      pObserver.setIsValid(false);
      return;
    }
    final String pChkName = (String)pCheckValue;

    // Check name only if the new name is different from the
    // original name, which is supposed to be ok.
    final boolean matchesOrg = fOrgName.equals(pChkName);
    // The original name is always accepted, even though it is in fAllNames. With original "A" and
    // existing {"A","B"}: "A" is valid, "B" is invalid and "C" is valid. The comparison is
    // case-sensitive.
    pObserver.setIsValid(matchesOrg || !fAllNames.contains(pChkName));
  }
}
