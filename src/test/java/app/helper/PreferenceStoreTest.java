/*
 * Checks that PreferenceStore reads the app's "ulink" shared preferences once the base content
 * provider is set up, returning a stored value and the given default for an absent key.
 */
package app.helper;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.mideto.base.BaseContentProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PreferenceStoreTest {

    @Test
    public void readsTheAppPreferencesThroughTheProviderContext() {
        Robolectric.setupContentProvider(BaseContentProvider.class);
        // commit() writes synchronously, so the read below sees the value.
        RuntimeEnvironment.getApplication().getSharedPreferences("ulink", Context.MODE_PRIVATE)
                .edit().putString("server", "http://127.0.0.1:8080").commit();

        assertEquals("http://127.0.0.1:8080", PreferenceStore.getPreference("server", null));
        assertEquals("none", PreferenceStore.getPreference("absent", "none"));
    }
}
