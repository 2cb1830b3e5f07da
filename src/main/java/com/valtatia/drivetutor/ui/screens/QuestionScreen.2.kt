/*
 * Runs a question-by-question practice session whose state lives in Compose MutableState and
 * MutableIntState holders that the caller creates and passes in, so every function reads and
 * writes the same shared holders. Moving between questions follows one order: save the current
 * question's state, change the index, clear the answer fields, then call loadCurrentState to
 * restore whatever answer the new question already holds. submitAnswer grades the answer and
 * updates the counters. It then records the answer through TopicService and on the question
 * itself, persists per-question state and overall progress through AnswerStateManager, and emits
 * an EventBus event. restartPractice and continuePractice reset or restore the counters, and
 * registerListeners binds jump and restart events to these functions while its effect is active.
 */
package com.valtatia.drivetutor.ui.screens

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.navigation.NavController
import com.valtatia.drivetutor.data.model.TopicForm
import com.valtatia.drivetutor.service.AnswerState
import com.valtatia.drivetutor.service.AnswerStateManager
import com.valtatia.drivetutor.service.PracticeProgress
import com.valtatia.drivetutor.service.PracticeProgressStats
import com.valtatia.drivetutor.service.TopicService
import com.valtatia.drivetutor.util.EventBus
import com.valtatia.drivetutor.viewmodel.SubjectViewModel

/**
 * Thin accessors that read or set a holder's value; the MutableIntState ones go through intValue,
 * which avoids boxing the Int.
 */
fun getQuestions(state: MutableState<List<TopicForm>>): List<TopicForm> = state.value

private fun isLoading(state: MutableState<Boolean>): Boolean = state.value

private fun setLoading(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun getCurrentIndex(state: MutableIntState): Int = state.intValue

private fun getCorrectCount(state: MutableIntState): Int = state.intValue

private fun getWrongCount(state: MutableIntState): Int = state.intValue

private fun getElapsedTime(state: MutableIntState): Int = state.intValue

private fun isShowingResult(state: MutableState<Boolean>): Boolean = state.value

private fun setShowingResult(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

fun getAnswerText(state: MutableState<String>): String = state.value

fun isSubmitted(state: MutableState<Boolean>): Boolean = state.value

fun setSubmitted(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

fun isCorrect(state: MutableState<Boolean>): Boolean = state.value

private fun setCorrect(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

fun getSelectedOptions(state: MutableState<MutableSet<String>>): MutableSet<String> = state.value

fun hasSubmission(state: MutableState<Boolean>): Boolean = state.value

private fun setHasSubmission(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun isRevealed(state: MutableState<Boolean>): Boolean = state.value

fun setRevealed(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun isCollected(state: MutableState<Boolean>): Boolean = state.value

private fun setCollected(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun isTimerRunning(state: MutableState<Boolean>): Boolean = state.value

private fun setTimerRunning(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun getSavedIndex(state: MutableIntState): Int = state.intValue

// Restores the answer and collect flag stored on the current question
fun loadCurrentState(
    practiceType: String,
    questions: MutableState<List<TopicForm>>,
    currentIndex: MutableIntState,
    currentAnswer: MutableState<String>,
    isSubmitted: MutableState<Boolean>,
    isCorrect: MutableState<Boolean>,
    isCollected: MutableState<Boolean>
) {
    // An empty list returns before indexing and leaves every holder as it was; a non-empty list
    // still needs currentIndex to be in range already.
    if (questions.value.isEmpty()) return
    val currentQuestion = questions.value[currentIndex.intValue]
    // The stored answer is looked up under the mode derived from practiceType, the same key that
    // submitAnswer writes with setAnswer.
    val existingAnswer = currentQuestion.getAnswer(modeOf(practiceType))

    // A non-empty stored answer marks the question as submitted and grades it again; in the else
    // branch isCorrect keeps whatever value it had.
    if (existingAnswer.isNotEmpty()) {
        currentAnswer.value = existingAnswer
        isSubmitted.value = true
        isCorrect.value = currentQuestion.isCorrectAnswer(existingAnswer)
    } else {
        currentAnswer.value = ""
        isSubmitted.value = false
    }

    // isCollect is an Int flag, and only the value 1 counts as collected.
    isCollected.value = currentQuestion.isCollect == 1
}

fun saveCurrentState(
    stateKey: String,
    currentIndex: MutableIntState,
    currentAnswer: MutableState<String>,
    isSubmitted: MutableState<Boolean>,
    isCorrect: MutableState<Boolean>,
    correctCount: MutableIntState,
    wrongCount: MutableIntState,
    elapsedTime: MutableIntState
) {
    // Both isAnswered and isSubmitted take the submitted flag, and questionId is filled with the
    // current list index; the counters and elapsed time are copied too, so each save is a snapshot
    // of the whole session.
    AnswerStateManager.saveAnswerState(stateKey, AnswerState(
        questionId = currentIndex.intValue,
        currentAnswer = currentAnswer.value,
        isAnswered = isSubmitted.value,
        isSubmitted = isSubmitted.value,
        isCorrect = isCorrect.value,
        correctCount = correctCount.intValue,
        wrongCount = wrongCount.intValue,
        timeSpent = elapsedTime.intValue
    ))
}

private fun saveProgress(
    practiceType: String,
    subjectType: Int,
    correctCount: MutableIntState,
    wrongCount: MutableIntState,
    questions: MutableState<List<TopicForm>>
) {
    // Progress is keyed by practice type and subject, separately from stateKey, which the caller
    // supplies for per-question state.
    val progressStateKey = AnswerStateManager.generatePracticeProgressKey(practiceType, subjectType)
    // done counts graded submissions rather than list size; accuracy is a truncated integer
    // percent, e.g. 7 correct and 2 wrong gives 700 / 9 = 77, and with no submissions it is 0
    // instead of a division by zero.
    val total = correctCount.intValue + wrongCount.intValue
    AnswerStateManager.savePracticeProgress(progressStateKey, PracticeProgress(
        correctCount = correctCount.intValue,
        wrongCount = wrongCount.intValue,
        stats = PracticeProgressStats(
            totalQuestions = questions.value.size,
            done = total,
            correct = correctCount.intValue,
            wrong = wrongCount.intValue,
            accuracy = if (total > 0) correctCount.intValue * 100 / total else 0
        )
    ))
    // Subscribers receive the answered total under "answeredCount" together with the subject and
    // practice type, so they can tell which practice changed.
    EventBus.emit("practice_progress_updated", mapOf(
        "subjectType" to subjectType,
        "practiceType" to practiceType,
        "answeredCount" to total
    ))
}

fun submitAnswer(
    practiceType: String,
    subjectType: Int,
    currentAnswer: MutableState<String>,
    questions: MutableState<List<TopicForm>>,
    currentIndex: MutableIntState,
    isCorrect: MutableState<Boolean>,
    isSubmitted: MutableState<Boolean>,
    correctCount: MutableIntState,
    wrongCount: MutableIntState,
    stateKey: String,
    elapsedTime: MutableIntState
) {
    // Nothing is graded without an answer or without questions, so an empty submit never moves the
    // counters.
    if (currentAnswer.value.isEmpty() || questions.value.isEmpty()) return
    val currentQuestion = questions.value[currentIndex.intValue]
    val correct = currentQuestion.isCorrectAnswer(currentAnswer.value)

    isCorrect.value = correct
    isSubmitted.value = true
    // Exactly one counter grows on each graded call.
    if (correct) { correctCount.intValue++ } else { wrongCount.intValue++ }

    // The answer goes to TopicService and is also written onto the in-memory question, so
    // loadCurrentState finds it when the user returns to this index.
    TopicService.submitAnswer(currentQuestion.id, modeOf(practiceType), currentAnswer.value)

    currentQuestion.setAnswer(modeOf(practiceType), currentAnswer.value)

    // Only the "secrecy" practice type passes the question id, the answer and the outcome on to
    // the view model's extra stats.
    if (practiceType == "secrecy") {
        SubjectViewModel.updateSecrecyStats(subjectType, currentQuestion.id, currentAnswer.value, correct)
    }

    // Per-question state is saved before the progress totals, and both run after the counters
    // change, so they include this answer.
    saveCurrentState(stateKey, currentIndex, currentAnswer, isSubmitted, isCorrect, correctCount, wrongCount, elapsedTime)
    saveProgress(practiceType, subjectType, correctCount, wrongCount, questions)
}

// On the last question opens the result screen, otherwise moves one question forward
private fun goToNext(
    navController: NavController,
    practiceType: String,
    subjectType: Int,
    hasSubmission: MutableState<Boolean>,
    stateKey: String,
    currentIndex: MutableIntState,
    currentAnswer: MutableState<String>,
    isSubmitted: MutableState<Boolean>,
    isCorrect: MutableState<Boolean>,
    correctCount: MutableIntState,
    wrongCount: MutableIntState,
    elapsedTime: MutableIntState,
    questions: MutableState<List<TopicForm>>,
    selectedOptions: MutableState<MutableSet<String>>,
    isCollected: MutableState<Boolean>,
    isLastQuestion: Boolean
) {
    // hasSubmission gates every save when leaving a question, so leaving without a submission
    // writes no stored state.
    if (hasSubmission.value) {
        saveCurrentState(stateKey, currentIndex, currentAnswer, isSubmitted, isCorrect, correctCount, wrongCount, elapsedTime)
    }

    // On the last question with no submission neither branch runs, and the screen stays where it
    // is.
    if (isLastQuestion && hasSubmission.value) {
        saveProgress(practiceType, subjectType, correctCount, wrongCount, questions)
        // The route packs the totals as path segments, e.g.
        // practice_result/secrecy/1/50/40/10/600; popping up to "question" inclusive removes this
        // screen from the back stack.
        navController.navigate("practice_result/$practiceType/$subjectType/${questions.value.size}/${correctCount.intValue}/${wrongCount.intValue}/${elapsedTime.intValue}") {
            popUpTo("question") { inclusive = true }
        }
    } else if (!isLastQuestion) {
        // The answer and selection are cleared before loadCurrentState, so a question with no
        // stored answer starts blank; selectedOptions is emptied in place, so the holder keeps the
        // same set instance.
        currentIndex.intValue++
        currentAnswer.value = ""
        selectedOptions.value.clear()
        isSubmitted.value = false
        loadCurrentState(practiceType, questions, currentIndex, currentAnswer, isSubmitted, isCorrect, isCollected)
    }
}

private fun goToPrev(
    currentIndex: MutableIntState,
    hasSubmission: MutableState<Boolean>,
    stateKey: String,
    currentAnswer: MutableState<String>,
    isSubmitted: MutableState<Boolean>,
    isCorrect: MutableState<Boolean>,
    correctCount: MutableIntState,
    wrongCount: MutableIntState,
    elapsedTime: MutableIntState,
    selectedOptions: MutableState<MutableSet<String>>,
    practiceType: String,
    questions: MutableState<List<TopicForm>>,
    isCollected: MutableState<Boolean>
) {
    // At index 0 nothing happens, not even a save.
    if (currentIndex.intValue > 0) {
        if (hasSubmission.value) {
            saveCurrentState(stateKey, currentIndex, currentAnswer, isSubmitted, isCorrect, correctCount, wrongCount, elapsedTime)
        }
        currentIndex.intValue--
        currentAnswer.value = ""
        selectedOptions.value.clear()
        isSubmitted.value = false
        loadCurrentState(practiceType, questions, currentIndex, currentAnswer, isSubmitted, isCorrect, isCollected)
    }
}

private fun restartPractice(
    subjectType: Int,
    practiceType: String,
    stateKey: String,
    questions: MutableState<List<TopicForm>>,
    currentIndex: MutableIntState,
    currentAnswer: MutableState<String>,
    selectedOptions: MutableState<MutableSet<String>>,
    isSubmitted: MutableState<Boolean>,
    isCorrect: MutableState<Boolean>,
    correctCount: MutableIntState,
    wrongCount: MutableIntState,
    elapsedTime: MutableIntState,
    isTimerRunning: MutableState<Boolean>,
    isCollected: MutableState<Boolean>
) {
    // Saved answers for this subject and mode are cleared, then as many per-question states as the
    // old list has, then progress is reset to an empty PracticeProgress; all of this runs before
    // the question list is replaced, so the old size is the one used.
    TopicService.clearPracticeAnswers(subjectType, modeOf(practiceType))
    AnswerStateManager.clearAllQuestionStates(stateKey, questions.value.size)
    val progressStateKey = AnswerStateManager.generatePracticeProgressKey(practiceType, subjectType)
    AnswerStateManager.savePracticeProgress(progressStateKey, PracticeProgress())

    val practiceQuestions = loadQuestions(practiceType, subjectType)

    // A positive limit draws that many questions at random when there are more
    val questionLimit = questionLimitFor(practiceType)
    // e.g. a limit of 100 with 500 questions gives 100 shuffled picks; with 80 questions, or a
    // limit of 0, the full list keeps its order.
    val selectedQuestions = if (questionLimit > 0 && practiceQuestions.size > questionLimit) {
        practiceQuestions.shuffled().take(questionLimit)
    } else {
        practiceQuestions
    }
    questions.value = selectedQuestions
    // The view model is handed the same list the screen now holds.
    SubjectViewModel.setCurrentPracticeQuestions(questions.value)

    // Counters and elapsed time go back to zero with the timer stopped, and loadCurrentState then
    // shows whatever answer index 0 still holds.
    currentIndex.intValue = 0
    correctCount.intValue = 0
    wrongCount.intValue = 0
    elapsedTime.intValue = 0
    isTimerRunning.value = false
    currentAnswer.value = ""
    selectedOptions.value.clear()
    isSubmitted.value = false
    isCorrect.value = false

    loadCurrentState(practiceType, questions, currentIndex, currentAnswer, isSubmitted, isCorrect, isCollected)
}

fun continuePractice(
    practiceType: String,
    subjectType: Int,
    savedIndex: MutableIntState,
    questions: MutableState<List<TopicForm>>,
    currentIndex: MutableIntState,
    correctCount: MutableIntState,
    wrongCount: MutableIntState,
    elapsedTime: MutableIntState,
    isTimerRunning: MutableState<Boolean>,
    currentAnswer: MutableState<String>,
    isSubmitted: MutableState<Boolean>,
    isCorrect: MutableState<Boolean>,
    isCollected: MutableState<Boolean>
) {
    // The saved index is clamped into the list, e.g. 120 with 100 questions becomes 99.
    currentIndex.intValue = savedIndex.intValue.coerceIn(0, questions.value.size - 1)
    // Progress is read under the practice-type and subject key that saveProgress writes, so the
    // counts resume from the last save.
    val stateKey = AnswerStateManager.generatePracticeProgressKey(practiceType, subjectType)
    val progress = AnswerStateManager.loadPracticeProgress(stateKey)
    // With no saved progress the counters keep their current values; otherwise totalTimeSpent is
    // narrowed to Int for the elapsed time.
    if (progress != null) {
        correctCount.intValue = progress.correctCount
        wrongCount.intValue = progress.wrongCount
        elapsedTime.intValue = progress.totalTimeSpent.toInt()
    }
    // The timer is left stopped whatever its earlier state, and the answer shown comes from the
    // question at the restored index.
    isTimerRunning.value = false
    loadCurrentState(practiceType, questions, currentIndex, currentAnswer, isSubmitted, isCorrect, isCollected)
}

// Listens for jump and restart events while the screen is shown
private fun DisposableEffectScope.registerListeners(
    questionsRef: MutableState<List<TopicForm>>,
    hasSubmissionRef: MutableState<Boolean>,
    stateKey: String,
    currentIndexState: MutableIntState,
    currentAnswerRef: MutableState<String>,
    isSubmittedRef: MutableState<Boolean>,
    isCorrectRef: MutableState<Boolean>,
    correctCountRef: MutableIntState,
    wrongCountRef: MutableIntState,
    elapsedTimeRef: MutableIntState,
    selectedOptionsRef: MutableState<MutableSet<String>>,
    practiceType: String,
    isCollectedRef: MutableState<Boolean>,
    subjectType: Int,
    isTimerRunningRef: MutableState<Boolean>
): DisposableEffectResult {
    // The payload must be an Int inside the list's indices; a null, a non-Int or an out-of-range
    // value is ignored.
    val jumpToQuestionHandler: (Any?) -> Unit = { data ->
        val index = data as? Int
        if (index != null && questionsRef.value.isNotEmpty() && index in questionsRef.value.indices) {
            if (hasSubmissionRef.value) {
                saveCurrentState(stateKey, currentIndexState, currentAnswerRef, isSubmittedRef,
                    isCorrectRef, correctCountRef, wrongCountRef, elapsedTimeRef)
            }
            // Follows the same order as goToNext: save if submitted, set the index, clear the
            // fields, then restore the target question's stored answer.
            currentIndexState.intValue = index
            currentAnswerRef.value = ""
            selectedOptionsRef.value.clear()
            isSubmittedRef.value = false
            loadCurrentState(practiceType, questionsRef, currentIndexState,
                currentAnswerRef, isSubmittedRef, isCorrectRef, isCollectedRef)
        }
    }

    // The payload is ignored, and every restart event reruns restartPractice with the holders
    // captured here.
    val restartPracticeHandler: (Any?) -> Unit = {
        restartPractice(
            subjectType, practiceType, stateKey, questionsRef,
            currentIndexState, currentAnswerRef, selectedOptionsRef, isSubmittedRef,
            isCorrectRef, correctCountRef, wrongCountRef, elapsedTimeRef,
            isTimerRunningRef, isCollectedRef
        )
    }

    // The same lambda references are later passed to off, so removal matches the registered
    // handlers.
    EventBus.on("jump_to_question", jumpToQuestionHandler)
    EventBus.on("restart_practice", restartPracticeHandler)

    // Both handlers are unregistered on dispose, so events that arrive after the effect leaves no
    // longer touch these holders.
    return onDispose {
        EventBus.off("jump_to_question", jumpToQuestionHandler)
        EventBus.off("restart_practice", restartPracticeHandler)
    }
}

/**
 * Saves the current question only when there is a submission, then pops one back-stack entry.
 */
private fun handleBackPress(
    navController: NavController,
    hasSubmissionRef: MutableState<Boolean>,
    stateKey: String,
    currentIndexState: MutableIntState,
    currentAnswerRef: MutableState<String>,
    isSubmittedRef: MutableState<Boolean>,
    isCorrectRef: MutableState<Boolean>,
    correctCountRef: MutableIntState,
    wrongCountRef: MutableIntState,
    elapsedTimeRef: MutableIntState
) {
    val saveStateAndNavigate = {
        if (hasSubmissionRef.value) {
            saveCurrentState(stateKey, currentIndexState, currentAnswerRef, isSubmittedRef,
                isCorrectRef, correctCountRef, wrongCountRef, elapsedTimeRef)
        }
        navController.popBackStack()
    }
    saveStateAndNavigate()
}
