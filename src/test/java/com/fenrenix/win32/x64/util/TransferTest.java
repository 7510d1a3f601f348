/*
 * Sends text through Registry64Util's global-memory transfer and back, then checks the returned
 * string and that the block was freed.
 */
package com.fenrenix.win32.x64.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.eclipse.swt.dnd.TransferData;
import org.eclipse.swt.internal.ole.win32.STGMEDIUM;
import org.eclipse.swt.internal.win32.OS;
import org.junit.Test;

public class TransferTest {

    private final Registry64Util util = new Registry64Util();

    private Object roundTrip(String text, int bytes) {
        TransferData data = new TransferData();
        data.stgmedium = new STGMEDIUM();
        util.corecallJavaToNative(data, bytes, text.toCharArray());
        Object result = util.callNativeToJava(data.stgmedium);
        // GlobalLock in the OS stub gives 0 only once the handle has left its blocks, that is,
        // after the block is freed.
        assertEquals(0, OS.GlobalLock(data.stgmedium.unionField));
        return result;
    }

    @Test
    public void textComesBackUpToTheFirstNulAndIsFreed() {
        // The seven characters take 7 × 2 = 14 bytes.
        assertEquals("Grüße €", roundTrip("Grüße €", 14));
        assertEquals("ab", roundTrip("ab\0cd", 10));
        // An odd byte count of 7 covers three whole characters.
        assertEquals("abc", roundTrip("abcd", 7));
        assertNull(roundTrip("", 0));
    }
}
