/*
 * Stand-in for Windows: SWT's TCHAR over a char array, for the tests and the
 * example that run the library off Windows.
 */
package org.eclipse.swt.internal.win32;

public class TCHAR {

    public char[] chars;

    public TCHAR(int codePage, int length) {
        chars = new char[length];
    }

    public TCHAR(int codePage, String string, boolean terminate) {
        chars = (terminate ? string + '\0' : string).toCharArray();
    }

    public String toString(int start, int length) {
        return new String(chars, start, length);
    }
}
