/*
 * Checks, with a real activity's fragment manager and lifecycle, that FragmentTabAdapter gives
 * each page a stable item id. Removing a page drops its id. Adding a page afterwards gets a fresh
 * id instead of reusing the removed one.
 */
package com.alvoria.phone.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FragmentTabAdapterTest {

    @Test
    public void aRemovedPageIsNoLongerKnownAndTheOthersKeepTheirIds() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FragmentTabAdapter adapter = new FragmentTabAdapter(activity.getSupportFragmentManager(), activity.getLifecycle());
        Fragment info = new Fragment();
        adapter.addFragment(info);
        adapter.addFragment(new Fragment());
        long infoId = adapter.getItemId(0);
        long commentId = adapter.getItemId(1);
        // Two pages become one and then two again. The survivor at index 0 must keep its id, and
        // the new page at index 1 must not take the removed page's id.
        adapter.removeFragment(1);
        adapter.addFragment(new Fragment());
        assertEquals(2, adapter.getItemCount());
        // createFragment hands back the very instance that was added, not a new fragment.
        assertSame(info, adapter.createFragment(0));
        assertEquals(infoId, adapter.getItemId(0));
        assertFalse(adapter.containsItem(commentId));
        assertTrue(adapter.getItemId(1) != commentId);
    }
}
