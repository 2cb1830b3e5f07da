/*
 * Holds one question as Gson parses it, decodes its Base64 fields on demand, and keeps answers in
 * memory keyed by PracticeMode. This keying lets the same topic carry separate results for order,
 * sprint and the other modes. TopicService fills these answers from Prefs and writes through on
 * each submit. Correctness is checked by decoding standardAnswer on every call and comparing the
 * strings exactly.
 */
package com.valtatia.drivetutor.data.model

import android.util.Base64

/**
 * 题库中的一道题（assets/topics.json）。topic、topicImg、options 与 standardAnswer 以 Base64（UTF-8）存储，
 * decoded* 方法将其还原；topicType：1 判断、2 单选、3 多选。
 */
class TopicForm(
    val id: Int = 0,
    val subject: Int = 1,
    val chapter: String = "",
    val topicType: Int = 2,
    val topic: String = "",
    val topicImg: String = "",
    val options: List<String> = emptyList(),
    val standardAnswer: String = "",
    val analysis: String = "",
    val tags: List<String> = emptyList()
) {
    // 1 表示已收藏；由 TopicService 从 Prefs 恢复
    @Transient var isCollect: Int = 0
    /**
     * Gson skips transient fields, so this map is empty after parsing and changes only through
     * setAnswer.
     */
    @Transient private var answers: MutableMap<PracticeMode, String> = mutableMapOf()

    /**
     * Base64.decode throws IllegalArgumentException on malformed input, so a bad field shows up
     * only when it is decoded, not when it is parsed.
     */
    private fun decode(s: String) = String(Base64.decode(s, Base64.DEFAULT), Charsets.UTF_8)

    fun decodedTopic() = decode(topic)
    fun decodedTopicImg() = decode(topicImg)
    fun decodedStandardAnswer() = decode(standardAnswer)

    // 选项标签依次为 A、B、C…
    fun decodedOptions(): List<Pair<String, String>> =
        options.mapIndexed { i, o -> ('A' + i).toString() to decode(o) }

    fun judgeOptions() = listOf("A" to "正确", "B" to "错误")

    fun getAnswer(mode: PracticeMode): String = answers[mode] ?: ""

    fun setAnswer(mode: PracticeMode, answer: String) {
        // An empty answer means "not answered": the entry is removed, and getAnswer returns "" in
        // both cases.
        if (answer.isEmpty()) answers.remove(mode) else answers[mode] = answer
    }

    // 判断题的作答为 A/B，标准答案为 对/错；多选作答为排好序的逗号列表
    fun isCorrectAnswer(answer: String): Boolean {
        // For example, a judge answer of "B" becomes "错" and matches a standard answer of "错".
        // Answers to other question types are compared unchanged.
        val given = if (topicType == 1) when (answer) { "A" -> "对"; "B" -> "错"; else -> answer } else answer
        return given == decodedStandardAnswer()
    }
}
