/*
 * Builds a copy of a URI with device id, advertising id and app version query parameters attached.
 * The device id is ANDROID_ID, or else a random UUID kept in private SharedPreferences and reused
 * on later calls. The advertising id comes from Play services; if that lookup throws, the error
 * goes to Crashlytics and the parameter is left out.
 */
package `in`.calvirio.sharechatlite

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences
import android.net.Uri
import android.provider.Settings
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.google.firebase.crashlytics.FirebaseCrashlytics
import java.util.UUID

object Utils {

    private const val QUERY_DEVICE_ID = "deviceId"
    private const val QUERY_ADVERTISING_ID = "advertisingId"
    private const val QUERY_APP_VERSION = "appVersion"
    const val PERSISTED_UNIQUE_ID = "PERSISTED_UNIQUE_ID"

    /**
     * Returns a new Uri that keeps the receiver's existing parameters and appends these keys after
     * them.
     */
    fun Uri.addQueryParameters(context: Context): Uri {
        return buildUpon().apply {
            appendQueryParameter(QUERY_DEVICE_ID, getUniqueDeviceId(context))
            // A null id, from a failed lookup or from the client itself, omits this parameter
            // entirely.
            getAdvertisingId(context)?.let { appendQueryParameter(QUERY_ADVERTISING_ID, it) }
            appendQueryParameter(QUERY_APP_VERSION, context.packageManager.getPackageInfo(context.packageName, 0).versionCode.toString())
        }.build()
    }

    // Falls back to a locally persisted random id when ANDROID_ID is unavailable
    @SuppressLint("HardwareIds")
    private fun getUniqueDeviceId(context: Context) =
        Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
            ?: persistedUniqueId(context)

    private fun getAdvertisingId(context: Context) =
        try {
            AdvertisingIdClient.getAdvertisingIdInfo(context).id
        } catch (ex: Exception) {
            logException(this, ex)
            null
        }

    private fun loginPersistPref(context: Context): SharedPreferences =
        context.getSharedPreferences("in.calvirio.k_factor", Context.MODE_PRIVATE)

    private fun SharedPreferences.putString(key: String, value: String) = edit().putString(key, value).apply()

    /**
     * A UUID is generated only when the key is absent, so every later call returns the same stored
     * value.
     */
    private fun persistedUniqueId(context: Context): String {
        return if (loginPersistPref(context).contains(PERSISTED_UNIQUE_ID)) {
            loginPersistPref(context).getString(PERSISTED_UNIQUE_ID, "unknown") ?: "unknown"
        } else {
            val randomUniqueKey = getRandomUUID()
            // apply() writes asynchronously, so the id is returned before it reaches disk.
            loginPersistPref(context).putString(PERSISTED_UNIQUE_ID, randomUniqueKey)
            randomUniqueKey
        }
    }

    private fun getRandomUUID(): String {
        return UUID.randomUUID().toString()
    }

    /**
     * Records the throwable in Crashlytics as a non-fatal exception.
     */
    private fun logException(caller: Any, throwable: Throwable) {
        FirebaseCrashlytics.getInstance().recordException(throwable)
    }
}
