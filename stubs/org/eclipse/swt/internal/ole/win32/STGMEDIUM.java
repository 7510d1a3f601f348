/*
 * Stand-in for Windows: SWT's STGMEDIUM, holding the global memory handle.
 */
package org.eclipse.swt.internal.ole.win32;

public final class STGMEDIUM {

    public long unionField;
}
