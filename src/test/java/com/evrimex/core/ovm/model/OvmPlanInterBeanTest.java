/*
 * Checks how OvmPlanInterBean.create turns one plan's JSON into an ordered list of interstitial
 * entries. The first case shows three things: each id/sort/state key group becomes one entry with
 * its own AdType, the entries come out in ascending sort order, and the d group (state 0, sort 0)
 * does not appear. The second case gives every entry the same sort. That sets isAllSameSort and
 * leaves the entries in the order the first case's key groups suggest, not re-sorted.
 */
package com.evrimex.core.ovm.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OvmPlanInterBeanTest {

    @Test
    public void entriesSortAscendingUnlessAllSortsAreEqual() {
        // The sorts are a=3, b=1 and c=2, so the expected order is b, c, a. The size check of 3
        // proves that d, whose sort and state are both 0, is not in the list.
        OvmPlanInterBean ordered = OvmPlanInterBean.create("{\"plan_name\":\"p\",\"plan_state\":1,\"inter_hot\":1,"
                + "\"inter_id\":\"a\",\"inter_sort\":3,\"inter_state\":1,"
                + "\"full_inter_id\":\"b\",\"full_inter_sort\":1,\"full_inter_state\":1,"
                + "\"o_i_nt_id\":\"c\",\"o_i_nt_sort\":2,\"o_i_nt_state\":1,"
                + "\"o_inter_id\":\"d\",\"o_inter_sort\":0,\"o_inter_state\":0}");
        assertEquals("p", ordered.getPlan_name());
        assertEquals(1, ordered.getInter_hot());
        assertFalse(ordered.isAllSameSort());
        assertEquals(3, ordered.getOvmAdInfoList().size());
        assertEquals("b", ordered.getOvmAdInfoList().get(0).getPlacementId());
        assertEquals(OvmAdInfo.AdType.Inter_Full, ordered.getOvmAdInfoList().get(0).getType());
        assertEquals("c", ordered.getOvmAdInfoList().get(1).getPlacementId());
        assertEquals(OvmAdInfo.AdType.Inter_NativeTemplate, ordered.getOvmAdInfoList().get(1).getType());
        assertEquals("a", ordered.getOvmAdInfoList().get(2).getPlacementId());

        // Both entries have sort 2, so no sort decides the order. The inter_id entry stays ahead
        // of the o_inter entry, which maps to Inter_NativeExpress.
        OvmPlanInterBean same = OvmPlanInterBean.create("{\"plan_name\":\"q\","
                + "\"inter_id\":\"a\",\"inter_sort\":2,\"inter_state\":1,"
                + "\"o_inter_id\":\"d\",\"o_inter_sort\":2,\"o_inter_state\":1}");
        assertTrue(same.isAllSameSort());
        assertEquals("a", same.getOvmAdInfoList().get(0).getPlacementId());
        assertEquals(OvmAdInfo.AdType.Inter_NativeExpress, same.getOvmAdInfoList().get(1).getType());
    }
}
