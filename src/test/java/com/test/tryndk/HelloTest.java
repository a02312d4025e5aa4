package com.test.tryndk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HelloTest {

    /** A tag id encodes the same way every time, and flag 0 and flag 1 encode it differently. */
    @Test
    public void getHelloIsStablePerTagAndDiffersByFlag() {
        String uid = "04A1B2C3D4E5F6";
        String first = Hello.getHello(uid, 0);
        assertEquals(first, Hello.getHello(uid, 0));
        assertNotEquals(first, Hello.getHello(uid, 1));
    }
}
