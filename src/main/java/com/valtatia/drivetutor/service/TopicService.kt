/*
 * Keeps the parsed question list in memory and mirrors every answer and collect change into Prefs,
 * so memory and storage stay in step. load must run after Prefs.init and before any screen reads
 * topics. Answers are stored under practice_answer_<MODE>_<id> and collect flags under
 * collect_<id>. As a result, the practice_ prefix wipe in clearAllRecords leaves collections
 * untouched.
 */
package com.valtatia.drivetutor.service

import android.content.Context
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.valtatia.drivetutor.data.model.PracticeMode
import com.valtatia.drivetutor.data.model.TopicForm
import com.valtatia.drivetutor.util.Prefs

/**
 * 题库：从 assets/topics.json 加载，作答（按练习模式）与收藏标记保存在 Prefs 中，重启后恢复。
 */
object TopicService {
    var topics: List<TopicForm> = emptyList()
        private set

    private fun answerKey(id: Int, mode: PracticeMode) = "practice_answer_${mode.name}_$id"

    fun load(context: Context) {
        val json = context.assets.open("topics.json").bufferedReader().use { it.readText() }
        topics = Gson().fromJson(json, object : TypeToken<List<TopicForm>>() {}.type)
        topics.forEach { t ->
            PracticeMode.values().forEach { m -> Prefs.getString(answerKey(t.id, m))?.let { t.setAnswer(m, it) } }
            t.isCollect = if (Prefs.getBoolean("collect_${t.id}", false)) 1 else 0
        }
    }

    /**
     * This is a linear scan on every call; if two topics share an id, the first one wins.
     */
    fun find(id: Int): TopicForm? = topics.firstOrNull { it.id == id }

    fun submitAnswer(id: Int, mode: PracticeMode, answer: String) {
        find(id)?.setAnswer(mode, answer)
        // Prefs is written even when no loaded topic has this id.
        Prefs.putString(answerKey(id, mode), answer)
    }

    fun setCollect(id: Int, collected: Boolean) {
        find(id)?.isCollect = if (collected) 1 else 0
        Prefs.putBoolean("collect_$id", collected)
    }

    fun clearPracticeAnswers(subjectType: Int, mode: PracticeMode) {
        // Only topics of the given subject are cleared, and only for this mode; other modes keep
        // their answers.
        topics.filter { it.subject == subjectType }.forEach {
            it.setAnswer(mode, "")
            Prefs.remove(answerKey(it.id, mode))
        }
    }

    // 清除全部练习记录：各科目各模式的作答、答题状态、练习进度与密卷统计（键都以 practice_ 开头）
    fun clearAllRecords() {
        // Memory is reset first because removeAll only touches Prefs; without this step, old
        // answers would still show until the next load.
        topics.forEach { t -> PracticeMode.values().forEach { t.setAnswer(it, "") } }
        Prefs.removeAll("practice_")
    }
}
