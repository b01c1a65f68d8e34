package unnamed

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class EncryptedPreferencesTest {
    @Test
    fun valuesWrittenThroughTheAppsPreferencesReadBackAndAreStoredEncrypted() {
        val prefs = DialogHelper.prefs
        prefs.edit().putBoolean("has_su", true).putInt("coins", 7).putString("note", "hello")
            .putStringSet("tokens", mutableSetOf("a", "b")).commit()
        assertTrue(prefs.getBoolean("has_su", false))
        assertEquals(7, prefs.getInt("coins", 0))
        assertEquals("hello", prefs.getString("note", null))
        assertEquals(setOf("a", "b"), prefs.getStringSet("tokens", null))

        // The backing file holds neither the names nor the values in plain text.
        val app = RuntimeEnvironment.getApplication()
        val raw = app.getSharedPreferences(app.packageName, 0).all
        assertFalse(raw.keys.any { it == "note" || it == "coins" })
        assertFalse(raw.values.any { it == "hello" || it == "7" })

        prefs.edit().remove("note").commit()
        assertEquals("gone", prefs.getString("note", "gone"))
    }
}
