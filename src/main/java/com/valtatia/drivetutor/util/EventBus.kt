/*
 * Keeps a list of handlers for each event name; handlers run synchronously in registration order,
 * and registering the same lambda twice makes it run twice.
 */
package com.valtatia.drivetutor.util

/**
 * 应用内事件总线：emit 时立即在当前线程调用该事件的所有处理器。
 */
object EventBus {
    private val handlers = mutableMapOf<String, MutableList<(Any?) -> Unit>>()

    fun on(event: String, handler: (Any?) -> Unit) {
        handlers.getOrPut(event) { mutableListOf() }.add(handler)
    }

    fun off(event: String, handler: (Any?) -> Unit) {
        handlers[event]?.remove(handler)
    }

    fun emit(event: String, data: Any? = null) {
        // Iterates a copy, so on or off called inside a handler affects only later emits.
        handlers[event]?.toList()?.forEach { it(data) }
    }
}
