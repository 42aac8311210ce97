package com.renririo.platformutils

import android.os.Bundle
import android.util.Log

abstract class ListenersCreator<T> {
    private fun createListeners(classes: List<String>): List<T> {
        val listeners: MutableList<T> = ArrayList()
        for (className in classes) {
            try {
                @Suppress("UNCHECKED_CAST")
                listeners += Class.forName(className).newInstance() as T
            } catch (exception: Exception) {
                Log.d(TAG, "Failed to create listener for class: $className")
            }
        }

        return listeners
    }

    // Reads class names from consecutive metadata keys "<listenerKey>0", "<listenerKey>1", ... until one is missing
    private fun parseClassesFromMetadata(metaData: Bundle): List<String> {
        val classes: MutableList<String> = ArrayList()
        var index = 0
        while (metaData.containsKey("$listenerKey$index")) {
            metaData.getString("$listenerKey$index")?.let { classes.add(it) }
            index++
        }

        return classes
    }

    fun createListenersFromMetadata(metaData: Bundle): List<T> {
        return createListeners(parseClassesFromMetadata(metaData))
    }

    abstract val listenerKey: String

    companion object {
        const val TAG: String = "PlatformUtils"
    }
}
