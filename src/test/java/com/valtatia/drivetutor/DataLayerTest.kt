/*
 * Exercises the question bank, the selectors and the stored state under Robolectric, against the
 * bundled bank that TopicService loads. Tests write answers, collect flags and progress, then call
 * restart, which reloads the bank through TopicService.load, to check what persists.
 */
package com.valtatia.drivetutor

import androidx.test.core.app.ApplicationProvider
import com.valtatia.drivetutor.data.model.PracticeMode
import com.valtatia.drivetutor.service.AnswerState
import com.valtatia.drivetutor.service.AnswerStateManager
import com.valtatia.drivetutor.service.PracticeProgress
import com.valtatia.drivetutor.service.PracticeProgressStats
import com.valtatia.drivetutor.service.TopicService
import com.valtatia.drivetutor.ui.screens.choice500Types
import com.valtatia.drivetutor.ui.screens.loadQuestions
import com.valtatia.drivetutor.ui.screens.practiceTypes
import com.valtatia.drivetutor.ui.screens.secrecyTypes
import com.valtatia.drivetutor.viewmodel.SubjectViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DataLayerTest {
    /**
     * Throws a NullPointerException if the id is not in the bank.
     */
    private fun topic(id: Int) = TopicService.find(id)!!

    // A restart of the app: the bank is read again from its asset and the stored answers
    private fun restart() = TopicService.load(ApplicationProvider.getApplicationContext())

    @Test
    fun checksAnswersOfTheThreeTypes() {
        // decodedOptions yields label-and-text pairs; option A of topic 1 is checked exactly.
        assertEquals("A" to "6个月", topic(1).decodedOptions()[0])
        // Topic 1 accepts only B, so the later "A" answer for it counts as wrong.
        assertTrue(topic(1).isCorrectAnswer("B"))
        assertFalse(topic(1).isCorrectAnswer("A"))
        assertTrue(topic(2).isCorrectAnswer("A"))
        assertFalse(topic(2).isCorrectAnswer("B"))
        assertTrue(topic(5).isCorrectAnswer("B"))
        // Topic 4 needs the full comma list A,B,D, and the subset A,B fails.
        assertTrue(topic(4).isCorrectAnswer("A,B,D"))
        assertFalse(topic(4).isCorrectAnswer("A,B"))
        assertEquals("http://localhost:8765/sign_warning.png", topic(8).decodedTopicImg())
    }

    @Test
    fun selectorsPickTheSubjectsLists() {
        val order = SubjectViewModel.getOrderPracticeTopics(4)
        assertTrue(order.isNotEmpty() && order.all { it.subject == 4 })
        assertEquals(order.map { it.id }.sorted(), order.map { it.id })
        assertTrue(SubjectViewModel.selectChoice500TopicLists(1, "high").all { it.subject == 1 && "high" in it.tags })
        // getExamTopics takes at most 100 topics, so a set equal to the whole subject-1 bank means
        // subject 1 has no more than 100 topics; the size check rules out repeats.
        val exam = SubjectViewModel.getExamTopics(1)
        assertEquals(SubjectViewModel.getOrderPracticeTopics(1).toSet(), exam.toSet())
        assertEquals(exam.size, exam.distinct().size)
        // Type 3 is the multi-select type that the exam screen toggles.
        assertTrue(loadQuestions("multi", 1).all { it.topicType == 3 })
        (practiceTypes + choice500Types + secrecyTypes - "wrong" - "collect").forEach { type ->
            listOf(1, 4).forEach { assertTrue(type, loadQuestions(type, it).isNotEmpty()) }
        }
        // The three lettered parts, concatenated in order, must equal the secrecy-tag list
        // exactly, order included.
        val parts = listOf("secrecy_a", "secrecy_b", "secrecy_c").flatMap { loadQuestions(it, 1) }
        assertEquals(SubjectViewModel.selectSecrecyTopicLists(1), parts)
    }

    @Test
    fun answersAndCollectFlagsSurviveARestart() {
        // Topic 1 gets a wrong answer and topic 2 a right one, so after restart only topic 1 is a
        // wrong topic; topic 3 starts uncollected, so the toggle returns true.
        TopicService.submitAnswer(1, PracticeMode.ORDER, "A")
        TopicService.submitAnswer(2, PracticeMode.SPRINT, "A")
        assertTrue(SubjectViewModel.toggleCollectStatus(3))
        restart()
        assertEquals("A", topic(1).getAnswer(PracticeMode.ORDER))
        assertEquals(listOf(1), SubjectViewModel.getAllWrongPracticeTopics().map { it.id })
        assertEquals(listOf(3), SubjectViewModel.getAllCollectedTopics().map { it.id })
        // An answered topic drops out of the undone list.
        assertFalse(loadQuestions("undone", 1).any { it.id == 1 })
        // The second toggle uncollects topic 3, and the next restart shows that this is stored
        // too.
        assertFalse(SubjectViewModel.toggleCollectStatus(3))
        restart()
        assertTrue(SubjectViewModel.getAllCollectedTopics().isEmpty())
    }

    @Test
    fun clearingTouchesOnlyThatSubjectAndMode() {
        TopicService.submitAnswer(1, PracticeMode.ORDER, "A")
        TopicService.submitAnswer(1, PracticeMode.SPRINT, "A")
        TopicService.submitAnswer(21, PracticeMode.ORDER, "A")
        // Clearing ORDER answers for subject 1 must leave topic 1's SPRINT answer and topic 21's
        // ORDER answer, both checked after a restart.
        TopicService.clearPracticeAnswers(1, PracticeMode.ORDER)
        assertEquals("", topic(1).getAnswer(PracticeMode.ORDER))
        restart()
        assertEquals("", topic(1).getAnswer(PracticeMode.ORDER))
        assertEquals("A", topic(1).getAnswer(PracticeMode.SPRINT))
        assertEquals("A", topic(21).getAnswer(PracticeMode.ORDER))
    }

    @Test
    fun keepsTheLastSavedIndexAndTheProgress() {
        val key = AnswerStateManager.generatePracticeStateKey("order", 1)
        // A key with no saved state yields null rather than a default index.
        assertNull(AnswerStateManager.checkContinuePractice(key))
        AnswerStateManager.saveAnswerState(key, AnswerState(questionId = 3))
        AnswerStateManager.saveAnswerState(key, AnswerState(questionId = 5))
        // The later save replaces the earlier one.
        assertEquals(5, AnswerStateManager.checkContinuePractice(key))
        // Keys differ by subject, so the subject 4 key finds nothing.
        assertNull(AnswerStateManager.checkContinuePractice(AnswerStateManager.generatePracticeStateKey("order", 4)))
        AnswerStateManager.clearAllQuestionStates(key, 6)
        // Clearing removes the saved index.
        assertNull(AnswerStateManager.checkContinuePractice(key))
        val progressKey = AnswerStateManager.generatePracticeProgressKey("order", 1)
        val progress = PracticeProgress(2, 1, stats = PracticeProgressStats(20, 3, 2, 1, 66))
        AnswerStateManager.savePracticeProgress(progressKey, progress)
        // The saved progress must load back equal under data-class equality.
        assertEquals(progress, AnswerStateManager.loadPracticeProgress(progressKey))
    }
}
