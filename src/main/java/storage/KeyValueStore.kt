/*
 * Typed getters and setters over a SharedPreferences, each passing its key through storedKey
 * first. ScopedKeyValueStore overrides storedKey to prefix keys with a scope, while still writing
 * to the base store's preferences.
 */
package storage

import android.content.SharedPreferences

/**
 * Typed values in SharedPreferences.
 */
interface KeyValueStore {
    val sharedPreferences: SharedPreferences

    /**
     * The key the value is stored under.
     */
    fun storedKey(key: String): String = key

    fun contains(key: String): Boolean = sharedPreferences.contains(storedKey(key))

    fun getString(key: String): String? = sharedPreferences.getString(storedKey(key), null)

    fun getInt(key: String, defaultValue: Int): Int = sharedPreferences.getInt(storedKey(key), defaultValue)

    fun getLong(key: String, defaultValue: Long): Long = sharedPreferences.getLong(storedKey(key), defaultValue)

    fun getBoolean(key: String, defaultValue: Boolean): Boolean =
        sharedPreferences.getBoolean(storedKey(key), defaultValue)

    fun getStringSet(key: String, defaultValue: Set<String>): Set<String>? =
        sharedPreferences.getStringSet(storedKey(key), defaultValue)

    /**
     * A null value reaches SharedPreferences' putString, which treats it as removing the key.
     */
    fun putString(key: String, value: String?) = edit { putString(storedKey(key), value) }

    fun putInt(key: String, value: Int) = edit { putInt(storedKey(key), value) }

    fun putLong(key: String, value: Long) = edit { putLong(storedKey(key), value) }

    fun putBoolean(key: String, value: Boolean) = edit { putBoolean(storedKey(key), value) }

    fun putStringSet(key: String, value: Set<String>) = edit { putStringSet(storedKey(key), value) }

    fun remove(key: String) = edit { remove(storedKey(key)) }

    /**
     * Each write opens its own editor and applies it asynchronously, so several puts are not one
     * atomic commit.
     */
    private fun edit(change: SharedPreferences.Editor.() -> Unit) = sharedPreferences.edit().apply(change).apply()
}

/**
 * Keeps its keys apart from the base store's under "scope_".
 */
class ScopedKeyValueStore(private val base: KeyValueStore, private val scope: String) : KeyValueStore {
    override val sharedPreferences: SharedPreferences
        get() = base.sharedPreferences

    /**
     * The key is prefixed first and then handed to the base, so nested scopes stack: scope "b"
     * over scope "a" stores key "k" as "a_b_k".
     */
    override fun storedKey(key: String): String = base.storedKey("${scope}_$key")
}
