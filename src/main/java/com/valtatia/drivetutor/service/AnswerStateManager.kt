/*
 * Persists in-progress practice sessions in Prefs as Gson JSON. A state key of the form
 * practice_state_<type>_<subject> prefixes one entry per question plus a _last marker. A progress
 * key stores one PracticeProgress object per practice type and subject. Every key begins with
 * practice_, and TopicService.clearAllRecords relies on that prefix to wipe records.
 */
package com.valtatia.drivetutor.service

import com.google.gson.Gson
import com.valtatia.drivetutor.util.Prefs

// 一道题的作答快照，连同当时的计数与用时
data class AnswerState(
    val questionId: Int = 0,
    val currentAnswer: String = "",
    val isAnswered: Boolean = false,
    val isSubmitted: Boolean = false,
    val isCorrect: Boolean = false,
    val correctCount: Int = 0,
    val wrongCount: Int = 0,
    val timeSpent: Int = 0
)

data class PracticeProgressStats(
    val totalQuestions: Int = 0,
    val done: Int = 0,
    val correct: Int = 0,
    val wrong: Int = 0,
    val accuracy: Int = 0
)

data class PracticeProgress(
    val correctCount: Int = 0,
    val wrongCount: Int = 0,
    val totalTimeSpent: Long = 0,
    val stats: PracticeProgressStats = PracticeProgressStats()
)

/**
 * 保存练习中每道题的作答状态（状态键 + 题目序号）、最后保存的序号，以及每种练习的进度（进度键）。
 */
object AnswerStateManager {
    private val gson = Gson()

    fun generatePracticeStateKey(practiceType: String, subjectType: Int) = "practice_state_${practiceType}_$subjectType"

    fun generatePracticeProgressKey(practiceType: String, subjectType: Int) = "practice_progress_${practiceType}_$subjectType"

    /**
     * For example, state key practice_state_order_1 with questionId 5 writes
     * practice_state_order_1_5 and sets practice_state_order_1_last to 5, so the most recent save
     * always becomes the resume point.
     */
    fun saveAnswerState(stateKey: String, state: AnswerState) {
        Prefs.putString("${stateKey}_${state.questionId}", gson.toJson(state))
        Prefs.putInt("${stateKey}_last", state.questionId)
    }

    // 上次保存到的题目序号，没有记录时为 null
    fun checkContinuePractice(stateKey: String): Int? =
        Prefs.getInt("${stateKey}_last", -1).takeIf { it >= 0 }

    /**
     * Removes only the suffixes 0 until count, so question ids are expected to be positions in the
     * practice list, the same numbers checkContinuePractice returns.
     */
    fun clearAllQuestionStates(stateKey: String, count: Int) {
        for (i in 0 until count) Prefs.remove("${stateKey}_$i")
        Prefs.remove("${stateKey}_last")
    }

    fun savePracticeProgress(progressKey: String, progress: PracticeProgress) =
        Prefs.putString(progressKey, gson.toJson(progress))

    /**
     * Returns null when Prefs has nothing under the key; a stored string that is not valid JSON
     * makes Gson throw.
     */
    fun loadPracticeProgress(progressKey: String): PracticeProgress? =
        Prefs.getString(progressKey)?.let { gson.fromJson(it, PracticeProgress::class.java) }
}
