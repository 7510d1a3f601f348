package com.fenrenix.common.util;

import org.eclipse.swt.dnd.TransferData;
import org.eclipse.swt.internal.ole.win32.STGMEDIUM;

/**
 * Reads the Windows registry and moves text through the native global memory
 * of a transfer, by way of an SWT ".dll".
 */
public abstract class RegistryUtil {

    /**
     * Copies param1 bytes of param2 into new global memory held by param0.
     */
    public abstract void corecallJavaToNative(TransferData param0, int param1,
            char[] param2);

    /**
     * @return Object the string in the global memory, which is freed
     */
    public abstract Object callNativeToJava(STGMEDIUM param0);

    /**
     * @return String the trimmed value data, or null
     */
    public abstract String getRegString(int KEY, String keyName,
            String odbcName);

    /**
     * @return String[] the subkeys under HKEY_LOCAL_MACHINE, or null
     */
    public abstract String[] getSubKeys(String keyName);

    /**
     * @return boolean true when the key can be opened
     */
    public abstract boolean isValidSubKey(int KEY, String keyName);

}
