/*
 * Turns command-line arguments into key-value properties for the wizard.
 */
package com.mathworks.wizard;

import java.util.Properties;

interface ArgumentsParser {
  Properties parse(String... arguments);
}
