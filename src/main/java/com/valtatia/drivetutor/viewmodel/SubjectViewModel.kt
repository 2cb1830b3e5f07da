/*
 * Selects question lists from TopicService's loaded bank by subject, order, tag, chapter, stored
 * answers or collect flag, and keeps per-subject secrecy counters in Prefs. Every selector
 * refilters the bank on each call, so results reflect the latest answers and flags.
 */
package com.valtatia.drivetutor.viewmodel

import com.valtatia.drivetutor.data.model.PracticeMode
import com.valtatia.drivetutor.data.model.TopicForm
import com.valtatia.drivetutor.service.TopicService
import com.valtatia.drivetutor.util.Prefs

/**
 * 各练习的题目列表选择，以及当前练习的题目缓存（答题页重建后沿用同一列表）。
 */
object SubjectViewModel {
    /**
     * Callers set and read this; nothing in this object changes it.
     */
    var currentPracticeQuestions: List<TopicForm> = emptyList()

    private fun subjectTopics(subjectType: Int) = TopicService.topics.filter { it.subject == subjectType }

    /**
     * Sorted by ascending id; the tag and chapter selectors build on this order.
     */
    fun getOrderPracticeTopics(subjectType: Int): List<TopicForm> = subjectTopics(subjectType).sortedBy { it.id }

    /**
     * Returns a fresh random order on every call.
     */
    fun selectSprintTopicLists(subjectType: Int): List<TopicForm> = subjectTopics(subjectType).shuffled()

    // 按标签（choice、sprint、fallibility、high）选出的题目
    fun selectChoice500TopicLists(subjectType: Int, tag: String): List<TopicForm> =
        getOrderPracticeTopics(subjectType).filter { tag in it.tags }

    /**
     * The secrecy list is the topics tagged secrecy, in id order.
     */
    fun selectSecrecyTopicLists(subjectType: Int): List<TopicForm> = selectChoice500TopicLists(subjectType, "secrecy")

    // 模拟考试：科一最多 100 题，科四最多 50 题，随机抽取
    fun getExamTopics(subjectType: Int): List<TopicForm> =
        subjectTopics(subjectType).shuffled().take(if (subjectType == 4) 50 else 100)

    /**
     * distinct keeps the first appearance, so chapters come out in order of their lowest id.
     */
    fun getChapters(subjectType: Int): List<String> = getOrderPracticeTopics(subjectType).map { it.chapter }.distinct()

    fun getChapterTopics(subjectType: Int, chapter: String): List<TopicForm> =
        getOrderPracticeTopics(subjectType).filter { it.chapter == chapter }

    // 任一模式下保存的作答不正确的题
    fun getAllWrongPracticeTopics(): List<TopicForm> = TopicService.topics.filter { t ->
        PracticeMode.values().any { t.getAnswer(it).isNotEmpty() && !t.isCorrectAnswer(t.getAnswer(it)) }
    }

    fun getAllCollectedTopics(): List<TopicForm> = TopicService.topics.filter { it.isCollect == 1 }

    // 切换收藏，返回切换后的状态
    fun toggleCollectStatus(id: Int): Boolean {
        // An unknown id gives null, which differs from 1, so the call sets and reports the topic
        // as collected.
        val collected = TopicService.find(id)?.isCollect != 1
        TopicService.setCollect(id, collected)
        return collected
    }

    // 考前密卷累计：已答题数与答对题数（按科目保存）
    fun updateSecrecyStats(subjectType: Int, id: Int, answer: String, correct: Boolean) {
        // Each call adds one to answered and, only when correct, one to right; e.g. 4 answered and
        // 3 right become 5 and 3 after a wrong answer.
        val (answered, right) = secrecyStats(subjectType)
        Prefs.putInt("practice_secrecy_answered_$subjectType", answered + 1)
        Prefs.putInt("practice_secrecy_correct_$subjectType", right + if (correct) 1 else 0)
    }

    fun secrecyStats(subjectType: Int): Pair<Int, Int> =
        Prefs.getInt("practice_secrecy_answered_$subjectType", 0) to Prefs.getInt("practice_secrecy_correct_$subjectType", 0)
}
