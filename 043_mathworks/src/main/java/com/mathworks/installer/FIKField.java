/*
 * Provides the license key entry field, whose document keeps only digits and hyphens, beeps once
 * for any other non-whitespace character and drops whitespace silently. After each insert or
 * removal the whole text is pushed to fLicenseUtil.setFIKstr, so the license utility tracks the
 * field's contents. checkFIK then asks the license utility to process either a student license or
 * the stored key.
 */
package com.mathworks.installer;

import com.mathworks.instwiz.InstWizardIntf;
import com.mathworks.wizard.ui.ComponentName;
import com.mathworks.mwswing.MJTextField;

import java.awt.Toolkit;
import java.io.CharArrayWriter;
import java.text.CharacterIterator;
import java.text.StringCharacterIterator;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

final class FIKField extends MJTextField {

    /**
     * Counts every character the document keeps, hyphens included, so 20 digits or 16 digits plus
     * 4 hyphens both reach it.
     */
    static final int MIN_KEY_LEN = 20;

    final InstWizardIntf fApp;

    final LicenseUtilIntf fLicenseUtil;

    /**
     * Constructor.
     */
    FIKField(InstWizardIntf app, ComponentName componentName, LicenseUtilIntf licenseUtil) {
        removeContextMenu();
        addMouseListener(app.getSwingComponentFactory().getContextMenuListener());
        setDocument(new FIKFieldDocument(app, licenseUtil));
        setName(componentName.toString());
        fApp = app;
        fLicenseUtil = licenseUtil;
    }

    boolean isMinimumLength() {
        return getText().length() >= MIN_KEY_LEN;
    }

    /**
     * Student licenses skip key processing and return true; otherwise a failed processFIK
     * refocuses the field and selects its text so the user can retype it.
     */
    boolean checkFIK(InvalidFIKHandler invalidFIKHandler) {
        boolean success = true;

        if (fLicenseUtil.isStudent()) {
            fLicenseUtil.processStudent();
        } else {
            success = fLicenseUtil.processFIK(invalidFIKHandler);
            if (!success) {
                requestFocus();
                selectAll();
            }
        }

        return success;
    }

    private static final class FIKFieldDocument extends PlainDocument {
        private final InstWizardIntf fApp;

        private final LicenseUtilIntf fLicenseUtil;

        FIKFieldDocument(InstWizardIntf app, LicenseUtilIntf licenseUtil) {
            super();
            fApp = app;
            fLicenseUtil = licenseUtil;
        }

        /**
         * Disallow, and beep in case of, invalid key characters. Whitespace characters are
         * filtered out without a beep.
         */
        @Override
        public void insertString(int offset, String source, AttributeSet attrs)
            throws BadLocationException {

            CharacterIterator it = new StringCharacterIterator(source);
            int sourceLen = it.getEndIndex();

            // Write the valid characters to a temporary char array writer
            CharArrayWriter cArrWrit = new CharArrayWriter(128); // Start with enough space for 6
                                                                 // lines of 20 chars.
            boolean beepNeeded = false;

            char c = it.first();
            // Loops over every character of source; an empty source writes nothing and inserts an
            // empty string. Pasting 12 34-5x6 inserts 1234-56 and beeps once for x.
            // Character.isDigit also accepts digits from other scripts.
            for (int i = 0; i < sourceLen; i++) {
                if ((Character.isDigit(c)) || (c == '-')) {
                    cArrWrit.write(c);
                } else {
                    if (!beepNeeded && !Character.isWhitespace(c)) {
                        beepNeeded = true;
                    }
                }
                c = it.next();
            }

            if (beepNeeded) {
                Toolkit.getDefaultToolkit().beep();
            }

            super.insertString(offset, cArrWrit.toString(), attrs);
            saveFIK();
        } // insertString

        @Override
        public void remove(int offset, int length) {
            try {
                // Removal errors, such as a bad offset, are reported through fApp.exception
                // instead of being thrown, and saveFIK is skipped in that case.
                super.remove(offset, length);
                saveFIK();
            } catch (Throwable exc) {
                fApp.exception(exc, false);
            }
        }

        private void saveFIK() {
            try {
                // Reads the entire document rather than the changed part, so the license utility
                // receives the full current key.
                String text = getText(0, getLength());
                fLicenseUtil.setFIKstr(text);
            } catch (Throwable exc) {
                fApp.exception(exc, false);
            }
        }
    } // class FIKFieldDocument
}
