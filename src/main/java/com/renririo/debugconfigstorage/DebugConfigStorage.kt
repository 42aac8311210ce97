/*
 * Reads and writes typed debug settings held by another app's content provider under the authority
 * "com.renririo.debugconfig", using the current Unity activity as its context. The provider counts
 * as available only if it resolves and its package has a signer whose SHA-256 fingerprint matches
 * a fixed one. That check runs once and is cached, and every storage operation throws when it
 * failed. Each entry is a row with key, type and value columns: set writes a type tag for each
 * value subtype, and query reads the tag back to rebuild the value before handing the results to a
 * proxy callback.
 */
package com.renririo.debugconfigstorage

import android.content.ContentValues
import android.content.Context
import android.content.pm.PackageManager
import android.content.pm.Signature
import android.os.Build
import android.util.Log
import com.renririo.debugconfigstorage.nativeapi.NativeQueryProxy
import com.renririo.debugconfigstorage.nativeapi.NativeQueryRequest
import com.renririo.debugconfigstorage.nativeapi.NativeQueryResponse
import com.renririo.debugconfigstorage.nativeapi.NativeRemoveRequest
import com.renririo.debugconfigstorage.nativeapi.NativeSetRequest
import com.unity3d.player.UnityPlayer
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import java.security.MessageDigest

class DebugConfigStorage {
    /**
     * The context is captured when the instance is built, so an instance should only be created
     * while UnityPlayer has a current activity; a null one fails Kotlin's null check on this
     * non-null property.
     */
    private val context: Context = UnityPlayer.currentActivity

    /**
     * Evaluated on the first isAvailable call only, so an instance never notices a provider
     * installed or replaced later.
     */
    private val isContentProviderAvailable by lazy {
        checkIsContentProviderAvailable()
    }

    @Suppress("DEPRECATION")
    private fun isAppSignedWithKey(packageName: String, key: String): Boolean {
        return try {
            val packages: Array<Signature>
            // API 28 and later read the current signers from signingInfo; older versions fall back
            // to the deprecated signatures array.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                packages = context.packageManager
                    .getPackageInfo(packageName, PackageManager.GET_SIGNING_CERTIFICATES)
                    .signingInfo!!.apkContentsSigners
            } else {
                packages = context.packageManager
                    .getPackageInfo(packageName, PackageManager.GET_SIGNATURES).signatures!!
            }
            // One digest is reused for every signer, which works because digest() resets it after
            // each call.
            val sha256 = MessageDigest.getInstance("SHA-256")
            for (sig in packages) {
                val sha256bytes = sha256.digest(sig.toByteArray())
                val sha256String = sha256bytes.joinToString(":") {
                    "%02X".format(it)
                }
                if (key.equals(sha256String, true)) {
                    return true
                }
            }
            false
        } catch (e: Exception) {
            false
        }
    }

    private fun throwIfNotAvailable() {
        if (!isAvailable()) {
            throw IllegalStateException("Content provider is not available, check isAvailable() before using this method")
        }
    }

    /**
     * Unlike isAvailable this recomputes each time and does not update the cached value; it
     * returns false when nothing resolves for the authority.
     */
    fun checkIsContentProviderAvailable(): Boolean {
        val info = context.packageManager.resolveContentProvider("com.renririo.debugconfig", 0)
        return if (info == null) {
            false
        } else {
            // Only trust the provider when its app is signed with the expected certificate
            isAppSignedWithKey(
                info.packageName,
                "01:A7:31:02:EE:71:91:6E:E2:18:03:B0:FF:D2:CF:98:92:31:DD:FC:E2:EF:E0:FE:54:53:90:1C:AE:28:EE:B2"
            )
        }
    }

    fun clear(): Unit {
        throwIfNotAvailable()

        // A null selection leaves it to the provider which rows go, normally all of them.
        context.contentResolver.delete(DebugConfig.CONTENT_URI, null, null)
    }

    fun isAvailable(): Boolean = isContentProviderAvailable

    /**
     * With null or empty keys the proxy is called at once on the caller's thread with items left
     * unset. Otherwise the lookup runs in a GlobalScope coroutine, and the proxy is called from
     * that background thread.
     */
    fun query(request: NativeQueryRequest, proxy: NativeQueryProxy) {
        throwIfNotAvailable()

        val keys = request.keys
        val response = NativeQueryResponse()

        if (keys.isNullOrEmpty()) {
            proxy.onQueryResponseReceived(response)
        } else {
            GlobalScope.launch {
                // The keys go in as selection arguments with no selection string, so the provider
                // decides how to match them.
                val cursor = context.contentResolver.query(DebugConfig.CONTENT_URI, null, null, keys, null)
                // A missing or empty cursor still answers, with an empty array rather than unset
                // items.
                if (cursor == null || cursor.count == 0) {
                    cursor?.close()
                    response.items = arrayOf()
                    proxy.onQueryResponseReceived(response)
                } else {
                    val itemArray = mutableListOf<DebugConfigItem>()

                    // use closes the cursor even if reading a row throws.
                    cursor.use {
                        val keyIndex = it.getColumnIndex("key")
                        val typeIndex = it.getColumnIndex("type")
                        val valueIndex = it.getColumnIndex("value")

                        while (it.moveToNext()) {
                            val key = it.getString(keyIndex)
                            val type = it.getString(typeIndex)
                            // The stored type tag picks the getter. Booleans are stored as ints,
                            // and only 1 reads as true, so 0 or 2 both give false. Rows with a
                            // null or unknown tag are logged and left out.
                            val value = when (type) {
                                null -> null
                                "String" -> DebugConfigStringValue(
                                    it.getString(valueIndex)
                                )

                                "Int" -> DebugConfigIntValue(
                                    it.getInt(valueIndex)
                                )

                                "Float" -> DebugConfigFloatValue(
                                    it.getFloat(valueIndex)
                                )

                                "Boolean" -> DebugConfigBooleanValue(
                                    it.getInt(valueIndex) == 1
                                )

                                else -> null
                            }

                            if (value != null) {
                                itemArray.add(DebugConfigItem(key, value))
                            } else {
                                Log.e("DebugConfigStorage", "Unknown type: $type")
                            }
                        }

                        response.items = itemArray.toTypedArray()
                        proxy.onQueryResponseReceived(response)
                    }
                }
            }
        }
    }

    fun remove(request: NativeRemoveRequest) {
        throwIfNotAvailable()

        // Uses the same key-as-selection-argument convention as query.
        context.contentResolver.delete(DebugConfig.CONTENT_URI, null, request.keys)
    }

    fun set(request: NativeSetRequest) {
        throwIfNotAvailable()

        val items = request.items
        // With no items, nothing is sent to the provider.
        if (items.isNullOrEmpty()) {
            return
        }

        // The type tags written here must match the strings query switches on, or the rows come
        // back as unknown types.
        val itemArray = items.map { item ->
            val value = ContentValues()
            value.put("key", item.key)

            when (item.value) {
                is DebugConfigStringValue -> {
                    value.put("value", item.value.value)
                    value.put("type", "String")
                }

                is DebugConfigIntValue -> {
                    value.put("value", item.value.value)
                    value.put("type", "Int")
                }

                is DebugConfigFloatValue -> {
                    value.put("value", item.value.value)
                    value.put("type", "Float")
                }

                is DebugConfigBooleanValue -> {
                    value.put("value", item.value.value)
                    value.put("type", "Boolean")
                }

                else -> {
                    Log.e("DebugConfigStorage", "Unknown type: ${item.value}")
                    return@map null
                }
            }
            value
        }.toTypedArray()
        // All rows go to the provider in a single bulkInsert call.
        context.contentResolver.bulkInsert(DebugConfig.CONTENT_URI, itemArray)
    }
}
