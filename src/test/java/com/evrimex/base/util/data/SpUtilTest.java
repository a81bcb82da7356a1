/*
 * Checks that SpUtil values survive a round trip through the AboutSp preferences while being
 * stored encrypted. It also checks that removing an item brings its count back to zero.
 */
package com.evrimex.base.util.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SpUtilTest {

    @Test
    public void valuesRoundTripEncrypted() {
        SpUtil.initSP(RuntimeEnvironment.getApplication());
        // A fresh store answers false for agreement and 0 for a count never written.
        assertFalse(SpUtil.checkAgree());
        assertEquals(0, SpUtil.checkGameItemUnlockTimes("sword"));
        SpUtil.userAgreePrivacy();
        SpUtil.gameItemUnlockTimes("sword", 3);
        SpUtil.putOaid("oaid", "id-123");
        assertTrue(SpUtil.checkAgree());
        assertEquals(3, SpUtil.checkGameItemUnlockTimes("sword"));
        assertEquals("id-123", SpUtil.getOaid("oaid"));

        SharedPreferences raw = RuntimeEnvironment.getApplication()
                .getSharedPreferences("AboutSp", Context.MODE_PRIVATE);
        String stored = raw.getString("sword", null);
        // The raw preference must differ from the plain value. Decrypting it with AESUtils and the
        // same key must give back 3, so the value is stored only in encrypted form.
        assertFalse("3".equals(stored));
        assertFalse(raw.getString("oaid", null).contains("id-123"));
        assertEquals("3", AESUtils.decrypt(stored, "YOUR_AES_KEY"));

        SpUtil.removeUnlockGameItem("sword");
        assertEquals(0, SpUtil.checkGameItemUnlockTimes("sword"));
    }
}
