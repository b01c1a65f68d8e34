/*
 * Checks that string resource ids held as plain numbers, from StringResources and as a literal,
 * resolve under Robolectric to resource entries with the expected names.
 */
package unnamed

import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ResourcesTest {
    @Test
    fun stringIdsHeldAsNumbersResolveToTheirEntries() {
        val context = RuntimeEnvironment.getApplication()
        assertEquals("access_denied", context.resources.getResourceEntryName(StringResources.access_denied))
        assertEquals("a_new_bootable_usb_solution", context.resources.getResourceEntryName(StringResources.a_new_bootable_usb_solution))
        // The literal fails here whenever the built resources no longer give that entry this
        // number.
        assertEquals("review_request_title", context.resources.getResourceEntryName(2131952327))
    }
}
