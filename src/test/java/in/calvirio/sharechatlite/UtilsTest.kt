/*
 * Robolectric tests for the Uri extension addQueryParameters, which must keep the existing path
 * and query and add deviceId and appVersion. One test sets ANDROID_ID and versionCode; the other
 * leaves ANDROID_ID unset to exercise the persisted UUID fallback.
 */
package `in`.calvirio.sharechatlite

import android.content.Context
import android.net.Uri
import android.provider.Settings
import `in`.calvirio.sharechatlite.Utils.addQueryParameters
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import java.util.UUID

@RunWith(RobolectricTestRunner::class)
class UtilsTest {
    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun tagsLinkWithAndroidIdAndInstalledVersion() {
        Settings.Secure.putString(context.contentResolver, Settings.Secure.ANDROID_ID, "a1b2")
        // Sets versionCode 57 on the shadowed package info, so appVersion is expected as the
        // string "57".
        shadowOf(context.packageManager).getInternalMutablePackageInfo(context.packageName).versionCode = 57

        val uri = Uri.parse("https://example.com/feed?tab=top").addQueryParameters(context)

        assertEquals("/feed", uri.path)
        assertEquals("top", uri.getQueryParameter("tab"))
        assertEquals("a1b2", uri.getQueryParameter("deviceId"))
        assertEquals("57", uri.getQueryParameter("appVersion"))
        assertNull(uri.getQueryParameter("advertisingId"))
        // The stubbed Crashlytics must have logged at least one recorded exception under its tag
        // during the call.
        assertFalse(ShadowLog.getLogsForTag("FirebaseCrashlytics").isEmpty())
    }

    @Test
    fun fallsBackToPersistedUuidWithoutAndroidId() {
        val deviceId = Uri.parse("https://example.com").addQueryParameters(context).getQueryParameter("deviceId")

        // This throws, failing the test, unless deviceId is in UUID form; a null id fails too.
        UUID.fromString(deviceId)
        val prefs = context.getSharedPreferences("in.calvirio.k_factor", Context.MODE_PRIVATE)
        assertEquals(deviceId, prefs.getString(Utils.PERSISTED_UNIQUE_ID, null))
        // A second call must give the same id, so the stored UUID is reused rather than
        // regenerated.
        assertEquals(deviceId, Uri.parse("https://example.com").addQueryParameters(context).getQueryParameter("deviceId"))
    }
}
