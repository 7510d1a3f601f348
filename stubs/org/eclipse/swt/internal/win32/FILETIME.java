/*
 * Stand-in for Windows: SWT's FILETIME, which the registry stand-in in OS
 * leaves unset.
 */
package org.eclipse.swt.internal.win32;

public class FILETIME {
}
