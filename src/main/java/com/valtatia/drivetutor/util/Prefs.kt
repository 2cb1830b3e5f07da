/*
 * Wraps one private SharedPreferences file with typed getters and setters; every write is a single
 * edit committed with apply.
 */
package com.valtatia.drivetutor.util

import android.content.Context
import android.content.SharedPreferences

/**
 * 应用的键值存储（SharedPreferences），在 DriveTutorApp 启动时初始化。
 */
object Prefs {
    /**
     * Every accessor reads this, so calling any of them before init throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var sp: SharedPreferences

    fun init(context: Context) {
        sp = context.getSharedPreferences("drive_tutor", Context.MODE_PRIVATE)
    }

    fun getBoolean(key: String, def: Boolean): Boolean = sp.getBoolean(key, def)
    fun putBoolean(key: String, value: Boolean) = sp.edit().putBoolean(key, value).apply()
    fun getInt(key: String, def: Int): Int = sp.getInt(key, def)
    fun putInt(key: String, value: Int) = sp.edit().putInt(key, value).apply()
    fun getString(key: String): String? = sp.getString(key, null)
    fun putString(key: String, value: String) = sp.edit().putString(key, value).apply()
    fun remove(key: String) = sp.edit().remove(key).apply()

    // 删除以 prefix 开头的所有键
    fun removeAll(prefix: String) {
        val editor = sp.edit()
        // Keys are taken from a snapshot of sp.all, queued on one editor and removed together in a
        // single apply.
        sp.all.keys.filter { it.startsWith(prefix) }.forEach { editor.remove(it) }
        editor.apply()
    }
}
