/*
 * Runs one practice session as a single-question quiz screen, drawing on the question store, the
 * session cache in SubjectViewModel and the saved-progress store in AnswerStateManager. On first
 * entry a LaunchedEffect loads and caps the question list, caches it and either offers to resume
 * saved progress or opens the first question. When the screen is recreated, it reuses the cached
 * list, or after the process was killed rebuilds it from the saved question ids, so that indices
 * stay valid. All state is held in hoisted MutableState objects that are
 * passed to the helper functions, which read and write them directly. Navigation, answering,
 * collecting and resuming all go through those helpers.
 */
package com.valtatia.drivetutor.ui.screens

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.valtatia.drivetutor.R
import com.valtatia.drivetutor.data.model.PracticeMode
import com.valtatia.drivetutor.data.model.TopicForm
import com.valtatia.drivetutor.service.AnswerState
import com.valtatia.drivetutor.service.AnswerStateManager
import com.valtatia.drivetutor.service.PracticeProgress
import com.valtatia.drivetutor.service.PracticeProgressStats
import com.valtatia.drivetutor.service.TopicService
import com.valtatia.drivetutor.ui.theme.primary
import com.valtatia.drivetutor.ui.theme.textSecondary
import com.valtatia.drivetutor.util.EventBus
import com.valtatia.drivetutor.viewmodel.SubjectViewModel
import kotlinx.coroutines.delay

@Composable
fun QuestionScreen(
    navController: NavController,
    practiceType: String,
    subjectType: Int
) {
    val context = LocalContext.current
    // Not saveable, so after recreation the list is empty until the LaunchedEffect fills it again
    // from the SubjectViewModel cache, or from the saved ids when the process was killed.
    val questionsState = remember { mutableStateOf<List<TopicForm>>(emptyList()) }
    var questions by questionsState
    var questionIds by rememberSaveable { mutableStateOf(IntArray(0)) }
    LaunchedEffect(questions) { if (questions.isNotEmpty()) questionIds = questions.map { it.id }.toIntArray() }
    // Starts true so the spinner shows, and nothing indexes into questions, until the first
    // LaunchedEffect has set the list.
    val isLoadingState = remember { mutableStateOf(true) }
    var isLoading by isLoadingState

    val currentIndexState = rememberSaveable { mutableIntStateOf(0) }
    var currentIndex by currentIndexState
    // The correct and wrong counters are only read in this body; they change through the helpers
    // that receive their State objects.
    val correctCountState = rememberSaveable { mutableIntStateOf(0) }
    val correctCount by correctCountState
    val wrongCountState = rememberSaveable { mutableIntStateOf(0) }
    val wrongCount by wrongCountState
    val elapsedSecondsState = rememberSaveable { mutableIntStateOf(0) }
    var elapsedSeconds by elapsedSecondsState
    // Saveable so that a recreated screen takes the cached branch of the effect instead of
    // building a new random selection.
    val isInitializedState = rememberSaveable { mutableStateOf(false) } // 标记是否已初始化题目
    var isInitialized by isInitializedState

    // Per-question answer state lives only in memory; loadCurrentState refills it from the current
    // question, so losing it on recreation is covered by the call in the cached branch.
    val selectedAnswerState = remember { mutableStateOf("") }
    val showResultState = remember { mutableStateOf(false) }
    val isCorrectState = remember { mutableStateOf(false) }
    // Holds the option keys picked so far on a multiple-choice question; the helpers and
    // QuestionScreenItem add, remove and clear keys in this same set.
    val multiSelectedState = remember { mutableStateOf<MutableSet<String>>(mutableSetOf()) }

    // True means the answering mode and false means the recite mode; the header toggle flips it
    // and several helpers read it.
    val answerModeState = remember { mutableStateOf(true) }
    var answerMode by answerModeState
    val showQuestionListState = remember { mutableStateOf(false) }
    var showQuestionList by showQuestionListState
    val collectedState = remember { mutableStateOf(false) }
    val collected by collectedState

    // 继续答题对话框
    val showContinueDialogState = remember { mutableStateOf(false) }
    var showContinueDialog by showContinueDialogState

    // 待恢复的题目索引（首次进入时检测到需要继续时保存）
    val pendingContinueIndexState = remember { mutableIntStateOf(0) }
    var pendingContinueIndex by pendingContinueIndexState

    // Recomputed on every recomposition, but it depends only on practiceType and subjectType, so
    // it stays the same for the whole session and is used to look up and write saved progress.
    val stateKey = AnswerStateManager.generatePracticeStateKey(practiceType, subjectType)

    // The Unit key runs this once per entry into composition, and it runs again after recreation;
    // the isInitialized check separates those two cases.
    LaunchedEffect(Unit) { // 使用 Unit 确保只初始化一次
        if (isInitialized) {
            // 已经初始化过，直接使用缓存的题目列表（从 SubjectViewModel 获取）
            // 这样可以确保题目列表是一致的
            val cachedQuestions = SubjectViewModel.currentPracticeQuestions

            // The cached list keeps the order from the first load, which keeps the saved
            // currentIndex pointing at the same question.
            if (cachedQuestions.isNotEmpty()) {
                questions = cachedQuestions
            } else if (questionIds.isNotEmpty()) {
                // 进程被回收后缓存为空：按保存的题号重建同一列表，保存的索引仍指向同一题
                questions = questionIds.toList().mapNotNull { TopicService.find(it) }
                SubjectViewModel.currentPracticeQuestions = questions
            } else {
                // 缓存为空时重新生成
                val raw = loadQuestions(practiceType, subjectType)
                val limit = questionLimitFor(practiceType)
                questions = if (limit > 0 && raw.size > limit) raw.shuffled().take(limit) else raw
                SubjectViewModel.currentPracticeQuestions = questions
            }

            isLoading = false
            // Restores the selection, result and collected flags for the saved currentIndex;
            // questions must already be set, so this has to come after the assignment.
            loadCurrentState(practiceType, questionsState, currentIndexState,
                selectedAnswerState, showResultState, isCorrectState, collectedState)
            return@LaunchedEffect
        }

        // Set before loading, so any later run of this effect takes the cached branch.
        isInitialized = true

        val raw = loadQuestions(practiceType, subjectType)
        val limit = questionLimitFor(practiceType)

        // 如果题目数超过限制，优先保留已作答的题目，
        // 然后从剩余题目中随机抽取，凑满限制数量。
        val finalQuestions = if (limit > 0 && raw.size > limit) {
            val mode = modeOf(practiceType)
            val answered = raw.filter { it.getAnswer(mode).isNotEmpty() }
            val unanswered = raw.filter { it.getAnswer(mode).isEmpty() }.shuffled()
            (answered + unanswered).take(limit)
        } else {
            raw
        }

        questions = finalQuestions
        // 同步更新缓存
        SubjectViewModel.currentPracticeQuestions = finalQuestions
        isLoading = false

        // 首次进入时检查是否需要恢复或继续
        if (questions.isNotEmpty()) {
            val savedProgress = AnswerStateManager.checkContinuePractice(stateKey)
            // Progress of 0 means there is nothing to resume, and a value at or beyond the size
            // does not fit the current list. Example: size 100 with saved 37 shows the dialog
            // offering question 38.
            if (savedProgress != null && savedProgress > 0 && savedProgress < questions.size) {
                // 有保存的进度，显示提示对话框
                pendingContinueIndex = savedProgress
                // The index is not moved yet; continuePractice or restartPractice decides once the
                // user answers the dialog.
                showContinueDialog = true
            } else {
                // 没有保存的进度，从第一题开始，重置索引为0
                currentIndex = 0
                loadCurrentState(practiceType, questionsState, currentIndexState,
                    selectedAnswerState, showResultState, isCorrectState, collectedState)
            }
        }
    }

    // 计时器
    LaunchedEffect(Unit) {
        // Counts whole seconds while the screen is in composition, including while dialogs are
        // open; leaving composition cancels the loop, and the saveable value lets counting carry
        // on after recreation.
        while (true) {
            delay(1000L)
            elapsedSeconds++
        }
    }

    // The lambda of DisposableEffect must end in a DisposableEffectResult, so the value returned
    // by observeQuestionState is what gets run on dispose.
    DisposableEffect(Unit) {
        observeQuestionState(
            questionsState, answerModeState, stateKey, currentIndexState,
            selectedAnswerState, showResultState, isCorrectState,
            correctCountState, wrongCountState, elapsedSecondsState,
            multiSelectedState, practiceType, collectedState, subjectType,
            showContinueDialogState
        )
    }

    // Returning early keeps everything below, including both dialogs, out of composition until
    // loading ends.
    if (isLoading) {
        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            CircularProgressIndicator(color = primary)
        }
        return
    }

    // With no questions, the effect never checks saved progress, so only the back button is
    // offered.
    if (questions.isEmpty()) {
        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                Text("暂无题目", color = textSecondary, fontSize = 16.sp)
                Spacer(Modifier.height(12.dp))
                Button(onClick = { navController.popBackStack() }) { Text("返回") }
            }
        }
        return
    }

    // Reached only with a non-empty list; currentIndex is reset or restored by the effect and the
    // helpers, and it must be in range here.
    val form = questions[currentIndex]
    // topicType 3 is treated as multiple choice, 1 as true/false, and any other value as single
    // choice.
    val isMulti = form.topicType == 3
    val isJudge = form.topicType == 1

    // True/false questions use their own fixed option list, and other questions use the decoded
    // option text.
    val options = if (isJudge) form.judgeOptions() else form.decodedOptions()
    val isLast = currentIndex == questions.size - 1
    val standardAnswer = form.decodedStandardAnswer()
    // Fraction for the progress bar counted from one. Example: index 4 of 20 gives 5/20 = 0.25, so
    // a quarter of the bar is filled.
    val progress = (currentIndex + 1).toFloat() / questions.size

    // 题型角标文字：单选 / 多选 / 判断
    val typeLabel = when {
        isMulti -> "多选"
        isJudge -> "判断"
        else -> "单选"
    }

    Column(
        Modifier
            .fillMaxSize()
            .background(Color.White)
    ) {
        // ===== 白色头部 =====
        // 返回箭头 + 居中的答题/背题切换
        Row(
            Modifier.fillMaxWidth().statusBarsPadding().padding(horizontal = 4.dp, vertical = 8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The back arrow goes through exitPractice with the index, answer and counter states
            // and stateKey, rather than popping the back stack directly.
            Text(
                "‹",
                Modifier.size(42.dp).clickable {
                    exitPractice(
                        navController, answerModeState, stateKey, currentIndexState,
                        selectedAnswerState, showResultState, isCorrectState,
                        correctCountState, wrongCountState, elapsedSecondsState
                    )
                },
                color = Color(0xFF1A1A1A),
                fontSize = 32.sp,
                textAlign = TextAlign.Center
            )
            // Equal weights on both sides plus the 42dp spacer on the right mirror the 42dp back
            // arrow, so the mode toggle stays centred.
            Spacer(Modifier.weight(1f))
            Box(
                Modifier
                    .clip(RoundedCornerShape(24.dp))
                    .border(1.5.dp, primary, RoundedCornerShape(24.dp))
                    .background(Color.White)
            ) {
                Row {
                    // Inner radii of 22dp sit inside the 24dp outer outline, so the filled half
                    // does not cover the 1.5dp border.
                    Box(
                        Modifier
                            .clip(RoundedCornerShape(topStart = 22.dp, bottomStart = 22.dp))
                            .background(if (answerMode) primary else Color.White)
                            .clickable { answerMode = true }
                            .padding(horizontal = 32.dp, vertical = 9.dp),
                        contentAlignment = Alignment.Center
                    ) {
                        Text(
                            "答题",
                            color = if (answerMode) Color.White else primary,
                            fontSize = 16.sp,
                            fontWeight = FontWeight.Bold
                        )
                    }
                    // Shows the same pattern mirrored for the recite half: filled when answerMode
                    // is false.
                    Box(
                        Modifier
                            .clip(RoundedCornerShape(topEnd = 22.dp, bottomEnd = 22.dp))
                            .background(if (!answerMode) primary else Color.White)
                            .clickable { answerMode = false }
                            .padding(horizontal = 32.dp, vertical = 9.dp),
                        contentAlignment = Alignment.Center
                    ) {
                        Text(
                            "背题",
                            color = if (!answerMode) Color.White else primary,
                            fontSize = 16.sp,
                            fontWeight = FontWeight.Bold
                        )
                    }
                }
            }
            Spacer(Modifier.weight(1f))
            Spacer(Modifier.width(42.dp))
        }

        Column(Modifier.fillMaxWidth().padding(horizontal = 20.dp)) {
            // 答题进度
            Row(Modifier.fillMaxWidth().clickable { showQuestionList = true }, verticalAlignment = Alignment.CenterVertically) {
                Text("答题进度", color = Color(0xFF999999), fontSize = 16.sp)
                Spacer(Modifier.width(8.dp))
                Text(
                    (currentIndex + 1).toString(),
                    color = Color(0xFF1A1A1A),
                    fontSize = 32.sp,
                    fontWeight = FontWeight.Bold
                )
                Text("/${questions.size}", color = Color(0xFF999999), fontSize = 20.sp)
                Spacer(Modifier.weight(1f))
                Text(
                    "查看答题进度 >>",
                    Modifier.clickable {
                        // openProgress receives the index state as well as the practice keys, so
                        // it can work with the current position.
                        openProgress(navController, practiceType, subjectType, currentIndexState)
                    },
                    color = primary,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Medium
                )
            }

            Spacer(Modifier.height(10.dp))

            // 进度条
            Box(
                Modifier.fillMaxWidth().height(8.dp).clip(RoundedCornerShape(4.dp))
                    .background(Color(0xFFE0E0E0))
            ) {
                // fillMaxWidth(progress) scales the filled bar to the fraction computed above,
                // inside the grey track.
                Box(
                    Modifier.fillMaxHeight().fillMaxWidth(progress).clip(RoundedCornerShape(4.dp))
                        .background(primary)
                )
            }
        }

        Spacer(Modifier.height(20.dp))

        LazyColumn(
            Modifier.weight(1f).fillMaxWidth(),
            contentPadding = PaddingValues(horizontal = 20.dp)
        ) {
            // Adds the items for the current question to this LazyColumn, and passes every state
            // it may need to update when an answer is chosen.
            questionContent(
                form, options, currentIndexState, correctCountState, wrongCountState,
                practiceType, subjectType, stateKey, elapsedSecondsState, typeLabel,
                isJudge, standardAnswer, isMulti, answerModeState, selectedAnswerState,
                showResultState, isCorrectState, multiSelectedState, questionsState
            )
        }

        // 底部操作栏：收藏 / 上一题 / 正确数 / 错误数 / 下一题
        Row(
            Modifier.fillMaxWidth().navigationBarsPadding().background(Color.White)
                .padding(horizontal = 12.dp, vertical = 8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Taps go to onCollectClicked with the current form and the collected state; the icon
            // below reflects that state.
            Column(
                Modifier.weight(1f).clickable { onCollectClicked(form, context, collectedState) }
                    .padding(vertical = 4.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Image(
                    painterResource(if (collected) R.drawable.ic_collect else R.drawable.ic_un_collect),
                    "收藏",
                    Modifier.size(28.dp),
                    contentScale = ContentScale.Fit
                )
                Spacer(Modifier.height(4.dp))
                Text("收藏", color = Color(0xFF666666), fontSize = 13.sp)
            }

            Column(
                Modifier.weight(1f).clickable {
                    // goToPrevious gets the full set of per-question states, so it can reload them
                    // for the question it moves to.
                    goToPrevious(
                        currentIndexState, answerModeState, stateKey, selectedAnswerState,
                        showResultState, isCorrectState, correctCountState, wrongCountState,
                        elapsedSecondsState, multiSelectedState, practiceType, questionsState,
                        collectedState
                    )
                }.padding(vertical = 4.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Image(
                    painterResource(R.drawable.ic_prev_question),
                    "上一题",
                    Modifier.size(28.dp),
                    contentScale = ContentScale.Fit
                )
                Spacer(Modifier.height(4.dp))
                Text("上一题", color = Color(0xFF666666), fontSize = 13.sp)
            }

            // The correct and wrong tallies are display only and are not clickable.
            Column(
                Modifier.weight(1f).padding(vertical = 4.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Image(
                        painterResource(R.drawable.ic_correct_badge),
                        "正确",
                        Modifier.size(24.dp),
                        contentScale = ContentScale.Fit
                    )
                    Spacer(Modifier.width(4.dp))
                    Text(
                        correctCount.toString(),
                        color = Color(0xFF333333),
                        fontSize = 18.sp,
                        fontWeight = FontWeight.Bold
                    )
                }
            }

            Column(
                Modifier.weight(1f).padding(vertical = 4.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Image(
                        painterResource(R.drawable.ic_wrong_badge),
                        "错误",
                        Modifier.size(24.dp),
                        contentScale = ContentScale.Fit
                    )
                    Spacer(Modifier.width(4.dp))
                    Text(
                        wrongCount.toString(),
                        color = Color(0xFF333333),
                        fontSize = 18.sp,
                        fontWeight = FontWeight.Bold
                    )
                }
            }

            Column(
                Modifier.weight(1f).clickable {
                    // isLast is captured from this composition; goToNext receives it with
                    // navController and context to tell the last question apart from a normal
                    // step.
                    goToNext(
                        isLast, context, answerModeState, showResultState, navController,
                        practiceType, subjectType, stateKey, currentIndexState,
                        selectedAnswerState, isCorrectState, correctCountState,
                        wrongCountState, elapsedSecondsState, questionsState,
                        multiSelectedState, collectedState
                    )
                }.padding(vertical = 4.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Image(
                    painterResource(R.drawable.ic_next_question),
                    "下一题",
                    Modifier.size(28.dp),
                    contentScale = ContentScale.Fit
                )
                Spacer(Modifier.height(4.dp))
                Text("下一题", color = Color(0xFF666666), fontSize = 13.sp)
            }
        }
    }

    // Dismissing by tapping outside only hides the dialog, and neither continuePractice nor
    // restartPractice runs.
    if (showContinueDialog) {
        AlertDialog(
            onDismissRequest = { showContinueDialog = false },
            confirmButton = {
                TextButton(onClick = {
                    continuePractice(
                        practiceType, subjectType, pendingContinueIndexState, questionsState,
                        currentIndexState, correctCountState, wrongCountState, elapsedSecondsState,
                        showContinueDialogState, selectedAnswerState,
                        showResultState, isCorrectState, collectedState
                    )
                }) { Text("继续") }
            },
            dismissButton = {
                TextButton(onClick = {
                    restartPractice(
                        subjectType, practiceType, stateKey, questionsState, currentIndexState,
                        selectedAnswerState, multiSelectedState, showResultState, isCorrectState,
                        correctCountState, wrongCountState, elapsedSecondsState,
                        showContinueDialogState, collectedState
                    )
                }) { Text("重新开始") }
            },
            title = { Text("提示") },
            text = {
                Text("检测到您上次练习到第${pendingContinueIndex + 1}题，是否继续上次的练习？")
            }
        )
    }

    // Shows each question index through QuestionListItem, which receives showQuestionListState
    // along with the navigation and answer states.
    if (showQuestionList) {
        AlertDialog(
            onDismissRequest = { showQuestionList = false },
            confirmButton = {
                TextButton(onClick = { showQuestionList = false }) { Text("关闭") }
            },
            title = { Text("题目列表") },
            text = {
                LazyColumn(Modifier.height(400.dp)) {
                    // The list is built from indices, so each item refers to its question by
                    // position in the current list.
                    val indices = questions.indices.toList()
                    items(indices) { index ->
                        QuestionListItem(
                            index, practiceType, stateKey, currentIndexState, correctCountState,
                            wrongCountState, elapsedSecondsState, questionsState, answerModeState,
                            selectedAnswerState, showResultState, isCorrectState,
                            multiSelectedState, showQuestionListState, collectedState
                        )
                    }
                }
            }
        )
    }
}

/*
 * Runs a question-by-question practice session whose state lives in Compose MutableState and
 * MutableIntState holders that the caller creates and passes in, so every function reads and
 * writes the same shared holders. Moving between questions follows one order: save the current
 * question's state, change the index, clear the answer fields, then call loadCurrentState to
 * restore whatever answer the new question already holds. submitAnswer grades the answer and
 * updates the counters. It then records the answer through TopicService and on the question
 * itself, persists per-question state and overall progress through AnswerStateManager, and emits
 * an EventBus event. restartPractice and continuePractice reset or restore the counters, and
 * observeQuestionState binds jump and restart events to these functions while its effect is active.
 */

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
    answerMode: MutableState<Boolean>,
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
    // answerMode gates every save when leaving a question, so leaving in recite mode writes no
    // stored state.
    if (answerMode.value) {
        saveCurrentState(stateKey, currentIndex, currentAnswer, isSubmitted, isCorrect, correctCount, wrongCount, elapsedTime)
    }

    // On the last question in recite mode neither branch runs, and the screen stays where it is.
    if (isLastQuestion && answerMode.value) {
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

private fun goToPrevious(
    currentIndex: MutableIntState,
    answerMode: MutableState<Boolean>,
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
        if (answerMode.value) {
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
    showContinueDialog: MutableState<Boolean>,
    isCollected: MutableState<Boolean>
) {
    // Saved answers for this subject and mode are cleared, then as many per-question states as the
    // old list has, then progress is reset to an empty PracticeProgress; all of this runs before
    // the question list is replaced, so the old size is the one used.
    resetPracticeRecords(subjectType, practiceType, stateKey, questions.value.size)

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
    SubjectViewModel.currentPracticeQuestions = questions.value

    // Counters and elapsed time go back to zero with the continue dialog closed, and
    // loadCurrentState then shows whatever answer index 0 still holds.
    currentIndex.intValue = 0
    correctCount.intValue = 0
    wrongCount.intValue = 0
    elapsedTime.intValue = 0
    showContinueDialog.value = false
    currentAnswer.value = ""
    selectedOptions.value.clear()
    isSubmitted.value = false
    isCorrect.value = false

    loadCurrentState(practiceType, questions, currentIndex, currentAnswer, isSubmitted, isCorrect, isCollected)
}

// Clears a practice's stored answers, its first count per-question states and its progress
fun resetPracticeRecords(subjectType: Int, practiceType: String, stateKey: String, count: Int) {
    TopicService.clearPracticeAnswers(subjectType, modeOf(practiceType))
    AnswerStateManager.clearAllQuestionStates(stateKey, count)
    val progressStateKey = AnswerStateManager.generatePracticeProgressKey(practiceType, subjectType)
    AnswerStateManager.savePracticeProgress(progressStateKey, PracticeProgress())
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
    showContinueDialog: MutableState<Boolean>,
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
    // The continue dialog is closed, and the answer shown comes from the question at the restored
    // index.
    showContinueDialog.value = false
    loadCurrentState(practiceType, questions, currentIndex, currentAnswer, isSubmitted, isCorrect, isCollected)
}

// Listens for jump and restart events while the screen is shown
private fun DisposableEffectScope.observeQuestionState(
    questionsRef: MutableState<List<TopicForm>>,
    answerModeRef: MutableState<Boolean>,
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
    showContinueDialogRef: MutableState<Boolean>
): DisposableEffectResult {
    // The payload must be an Int inside the list's indices; a null, a non-Int or an out-of-range
    // value is ignored.
    val jumpToQuestionHandler: (Any?) -> Unit = { data ->
        val index = data as? Int
        if (index != null && questionsRef.value.isNotEmpty() && index in questionsRef.value.indices) {
            jumpToQuestion(index, questionsRef, answerModeRef, stateKey, currentIndexState,
                currentAnswerRef, isSubmittedRef, isCorrectRef, correctCountRef, wrongCountRef,
                elapsedTimeRef, selectedOptionsRef, practiceType, isCollectedRef)
        }
    }

    // The payload is ignored, and every restart event reruns restartPractice with the holders
    // captured here.
    val restartPracticeHandler: (Any?) -> Unit = {
        restartPractice(
            subjectType, practiceType, stateKey, questionsRef,
            currentIndexState, currentAnswerRef, selectedOptionsRef, isSubmittedRef,
            isCorrectRef, correctCountRef, wrongCountRef, elapsedTimeRef,
            showContinueDialogRef, isCollectedRef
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

// Moves to question index, used by the jump_to_question handler and by the question list dialog
private fun jumpToQuestion(
    index: Int,
    questionsRef: MutableState<List<TopicForm>>,
    answerModeRef: MutableState<Boolean>,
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
    isCollectedRef: MutableState<Boolean>
) {
    if (answerModeRef.value) {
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

// 题目列表中的一行：题号与本练习的作答情况，点选后跳到该题并关闭列表
@Composable
private fun QuestionListItem(
    index: Int,
    practiceType: String,
    stateKey: String,
    currentIndex: MutableIntState,
    correctCount: MutableIntState,
    wrongCount: MutableIntState,
    elapsedTime: MutableIntState,
    questions: MutableState<List<TopicForm>>,
    answerMode: MutableState<Boolean>,
    currentAnswer: MutableState<String>,
    isSubmitted: MutableState<Boolean>,
    isCorrect: MutableState<Boolean>,
    selectedOptions: MutableState<MutableSet<String>>,
    showQuestionList: MutableState<Boolean>,
    isCollected: MutableState<Boolean>
) {
    val question = questions.value[index]
    val answer = question.getAnswer(modeOf(practiceType))
    val status = when {
        answer.isEmpty() -> "未答"
        question.isCorrectAnswer(answer) -> "答对"
        else -> "答错"
    }
    Text(
        "第${index + 1}题  $status",
        Modifier.fillMaxWidth().clickable {
            jumpToQuestion(index, questions, answerMode, stateKey, currentIndex, currentAnswer,
                isSubmitted, isCorrect, correctCount, wrongCount, elapsedTime, selectedOptions,
                practiceType, isCollected)
            showQuestionList.value = false
        }.padding(vertical = 10.dp),
        color = if (index == currentIndex.intValue) primary else Color(0xFF333333),
        fontSize = 16.sp
    )
}

// 题目列表选中一题的事件：交给 jump_to_question 的处理器跳到 value 所指的题
private fun onQuestionItemEvent(subjectType: Int, practiceType: String, title: String, showHint: MutableState<Boolean>, selectedIndex: MutableIntState, isAnswered: MutableState<Boolean>, showSheet: MutableState<Boolean>, answerShown: MutableState<Boolean>, showExit: MutableState<Boolean>, correctCount: MutableIntState, totalCount: MutableIntState, currentIndex: MutableIntState, isCollected: MutableState<Boolean>, hasAnswer: MutableState<Boolean>, value: Any) {
    EventBus.emit("jump_to_question", value)
}

/**
 * Saves the current question only in answer mode, then pops one back-stack entry.
 */
private fun exitPractice(
    navController: NavController,
    answerModeRef: MutableState<Boolean>,
    stateKey: String,
    currentIndexState: MutableIntState,
    currentAnswerRef: MutableState<String>,
    isSubmittedRef: MutableState<Boolean>,
    isCorrectRef: MutableState<Boolean>,
    correctCountRef: MutableIntState,
    wrongCountRef: MutableIntState,
    elapsedTimeRef: MutableIntState
) {
    if (answerModeRef.value) {
        saveCurrentState(stateKey, currentIndexState, currentAnswerRef, isSubmittedRef,
            isCorrectRef, correctCountRef, wrongCountRef, elapsedTimeRef)
    }
    navController.popBackStack()
}

/*
 * Backs a question-practice screen. Public wrappers forward Compose state holders unchanged to
 * private handlers. A practice-type string keys loadQuestions, modeOf, questionLimitFor and
 * titleOf, which return the SubjectViewModel topic list, a PracticeMode, a count cap and a
 * heading. Unknown types fall back to ordered practice, mode ORDER, cap 100 and the heading "练习",
 * and a cap of -1 marks types with no cap. "single", "multi" and "judge" take the first 20 ordered
 * topics of topicType 2, 3 and 1, and "image" the first 20 with an image. "daily", "case20" and
 * "random20" take a slice fixed for the current day.
 */

/**
 * Forwards every argument in the same order; value is passed on untyped, so its meaning is set by
 * onQuestionItemEvent.
 */
fun itemAction(subjectType: Int, practiceType: String, title: String, showHint: MutableState<Boolean>, selectedIndex: MutableIntState, isAnswered: MutableState<Boolean>, showSheet: MutableState<Boolean>, answerShown: MutableState<Boolean>, showExit: MutableState<Boolean>, correctCount: MutableIntState, totalCount: MutableIntState, currentIndex: MutableIntState, isCollected: MutableState<Boolean>, hasAnswer: MutableState<Boolean>, value: Any) {
    onQuestionItemEvent(subjectType, practiceType, title, showHint, selectedIndex, isAnswered, showSheet, answerShown, showExit, correctCount, totalCount, currentIndex, isCollected, hasAnswer, value)
}

/**
 * Pure pass-through to exitPractice; no state is read or written here.
 */
fun navigateAction(controller: NavController, answerMode: MutableState<Boolean>, stateKey: String, currentIndex: MutableIntState, currentAnswer: MutableState<String>, isSubmitted: MutableState<Boolean>, isCorrect: MutableState<Boolean>, correctCount: MutableIntState, wrongCount: MutableIntState, elapsedTime: MutableIntState) {
    exitPractice(controller, answerMode, stateKey, currentIndex, currentAnswer, isSubmitted, isCorrect, correctCount, wrongCount, elapsedTime)
}

/**
 * Reaches goToPrevious through onPrevClick, which also only forwards, so the two layers add no
 * behaviour of their own.
 */
fun prevAction(currentIndex: MutableIntState, answerMode: MutableState<Boolean>, stateKey: String, currentAnswer: MutableState<String>, isSubmitted: MutableState<Boolean>, isCorrect: MutableState<Boolean>, correctCount: MutableIntState, wrongCount: MutableIntState, elapsedTime: MutableIntState, selectedOptions: MutableState<MutableSet<String>>, practiceType: String, questions: MutableState<List<TopicForm>>, isCollected: MutableState<Boolean>) {
    onPrevClick(currentIndex, answerMode, stateKey, currentAnswer, isSubmitted, isCorrect, correctCount, wrongCount, elapsedTime, selectedOptions, practiceType, questions, isCollected)
}

/**
 * Entry point for the next button; the answer-first check in goToNext runs before anything
 * moves.
 */
fun nextAction(isLastQuestion: Boolean, context: Context, answerMode: MutableState<Boolean>, showResult: MutableState<Boolean>, controller: NavController, practiceType: String, subjectType: Int, stateKey: String, currentIndex: MutableIntState, currentAnswer: MutableState<String>, isCorrect: MutableState<Boolean>, correctCount: MutableIntState, wrongCount: MutableIntState, elapsedTime: MutableIntState, questions: MutableState<List<TopicForm>>, selectedOptions: MutableState<MutableSet<String>>, isCollected: MutableState<Boolean>) {
    goToNext(isLastQuestion, context, answerMode, showResult, controller, practiceType, subjectType, stateKey, currentIndex, currentAnswer, isCorrect, correctCount, wrongCount, elapsedTime, questions, selectedOptions, isCollected)
}

// 打开答题进度页，带上练习类型、科目和当前题号
private fun openProgress(controller: NavController, practiceType: String, subjectType: Int, currentIndex: MutableIntState) {
    // Builds the route as question_progress/type/subject/index, e.g. "order", subject 1 and index
    // 5 give "question_progress/order/1/5"; the index comes from getCurrentIndex rather than the
    // raw state.
    controller.navigate("question_progress/" + practiceType + "/" + subjectType + "/" + getCurrentIndex(currentIndex))
}

/**
 * Emits exactly one lazy item per call; the lambda captures the state holders, so
 * QuestionScreenItem reads and writes the same objects as the rest of the screen.
 */
fun LazyListScope.questionContent(form: TopicForm, options: List<Pair<String, String>>, currentIndex: MutableIntState, correctCount: MutableIntState, wrongCount: MutableIntState, practiceType: String, subjectType: Int, stateKey: String, elapsedSeconds: MutableIntState, typeLabel: String, isJudge: Boolean, standardAnswer: String, isMulti: Boolean, answerMode: MutableState<Boolean>, selectedAnswer: MutableState<String>, showResult: MutableState<Boolean>, isCorrect: MutableState<Boolean>, multiSelected: MutableState<MutableSet<String>>, questions: MutableState<List<TopicForm>>) {
    item {
        QuestionScreenItem(form, options, currentIndex, correctCount, wrongCount, practiceType, subjectType, stateKey, elapsedSeconds, typeLabel, isJudge, standardAnswer, isMulti, answerMode, selectedAnswer, showResult, isCorrect, multiSelected, questions)(this)
    }
}

private fun onCollectClicked(form: TopicForm, context: Context, isCollected: MutableState<Boolean>) {
    // The returned flag is taken as the status after toggling and drives the three updates below.
    val toggled = SubjectViewModel.toggleCollectStatus(form.id)
    setCollected(isCollected, toggled)
    // Mirrors the status onto the in-memory form as 1 or 0, so this TopicForm agrees with the flag
    // without reloading.
    form.isCollect = if (toggled) 1 else 0
    // Shows the success toast when the topic is now collected and the removal toast otherwise.
    Toast.makeText(context, if (toggled) "收藏成功" else "取消收藏", Toast.LENGTH_SHORT).show()
}

private fun onPrevClick(currentIndex: MutableIntState, answerMode: MutableState<Boolean>, stateKey: String, currentAnswer: MutableState<String>, isSubmitted: MutableState<Boolean>, isCorrect: MutableState<Boolean>, correctCount: MutableIntState, wrongCount: MutableIntState, elapsedTime: MutableIntState, selectedOptions: MutableState<MutableSet<String>>, practiceType: String, questions: MutableState<List<TopicForm>>, isCollected: MutableState<Boolean>) {
    goToPrevious(currentIndex, answerMode, stateKey, currentAnswer, isSubmitted, isCorrect, correctCount, wrongCount, elapsedTime, selectedOptions, practiceType, questions, isCollected)
}

// 下一题：要求先作答而本题尚未作答时只提示，不翻页
private fun goToNext(isLastQuestion: Boolean, context: Context, answerMode: MutableState<Boolean>, showResult: MutableState<Boolean>, controller: NavController, practiceType: String, subjectType: Int, stateKey: String, currentIndex: MutableIntState, currentAnswer: MutableState<String>, isCorrect: MutableState<Boolean>, correctCount: MutableIntState, wrongCount: MutableIntState, elapsedTime: MutableIntState, questions: MutableState<List<TopicForm>>, selectedOptions: MutableState<MutableSet<String>>, isCollected: MutableState<Boolean>) {
    // The guard reads showResult, not the currentAnswer state, which is only forwarded to
    // goToNext; when the guard fails, nothing is navigated or changed.
    if (hasSubmission(answerMode) && !isSubmitted(showResult)) {
        Toast.makeText(context, "请先答题", Toast.LENGTH_SHORT).show()
    } else {
        // isLastQuestion is not checked here; it only travels on to goToNext.
        goToNext(controller, practiceType, subjectType, answerMode, stateKey, currentIndex, currentAnswer, showResult, isCorrect, correctCount, wrongCount, elapsedTime, questions, selectedOptions, isCollected, isLastQuestion)
    }
}

/**
 * These setters write intValue or value directly; any composable reading the same state recomposes
 * after the write.
 */
private fun setCurrentIndex(state: MutableIntState, i: Int) { state.intValue = i }

private fun setCorrectCount(state: MutableIntState, i: Int) { state.intValue = i }

private fun setWrongCount(state: MutableIntState, i: Int) { state.intValue = i }

private fun setSelectedIndex(state: MutableIntState, i: Int) { state.intValue = i }

private fun setLastIndex(state: MutableIntState, i: Int) { state.intValue = i }

private fun setQuestions(state: MutableState<List<TopicForm>>, list: List<TopicForm>) { state.value = list }

private fun setSelectedOptions(state: MutableState<Set<String>>, set: Set<String>) { state.value = set }

private fun setSelectedAnswer(state: MutableState<String>, s: String) { state.value = s }

// 按练习类型加载题目
fun loadQuestions(practiceType: String, subjectType: Int): List<TopicForm> =
    when (practiceType) {
        "sprint" -> SubjectViewModel.selectChoice500TopicLists(subjectType, "sprint")
        "fallibility" -> SubjectViewModel.selectChoice500TopicLists(subjectType, "fallibility")
        "case20" -> datedSlice(subjectType, 20, shuffle = false)
        "high" -> SubjectViewModel.selectChoice500TopicLists(subjectType, "high")
        "simulation" -> SubjectViewModel.getExamTopics(subjectType)
        "order" -> SubjectViewModel.getOrderPracticeTopics(subjectType)
        "wrong" -> SubjectViewModel.getAllWrongPracticeTopics()
        "collect" -> SubjectViewModel.getAllCollectedTopics()
        // 未做题：顺序练习中还没有作答记录的题
        "undone" -> SubjectViewModel.getOrderPracticeTopics(subjectType).filter { it.getAnswer(PracticeMode.ORDER).isEmpty() }
        "secrecy" -> SubjectViewModel.selectSecrecyTopicLists(subjectType)
        "secrecy_a", "secrecy_b", "secrecy_c" -> secrecyPart(subjectType, practiceType)
        "daily" -> datedSlice(subjectType, 10, shuffle = false)
        "single" -> byType(subjectType, 2, 20)
        "multi" -> byType(subjectType, 3, 20)
        "judge" -> byType(subjectType, 1, 20)
        "image" -> SubjectViewModel.getOrderPracticeTopics(subjectType).filter { it.topicImg.isNotEmpty() }.take(20)
        "random20" -> datedSlice(subjectType, 20, shuffle = true)
        "random" -> SubjectViewModel.selectSprintTopicLists(subjectType)
        "choice" -> SubjectViewModel.selectChoice500TopicLists(subjectType, "choice")
        else -> SubjectViewModel.getOrderPracticeTopics(subjectType)
    }

// 将练习模式标识映射到 PracticeMode
fun modeOf(practiceType: String): PracticeMode = when (practiceType) {
    "single" -> PracticeMode.ORDER
    "multi" -> PracticeMode.ORDER
    "judge" -> PracticeMode.ORDER
    "image" -> PracticeMode.ORDER
    "case20" -> PracticeMode.ORDER
    "random20" -> PracticeMode.ORDER
    "daily" -> PracticeMode.ORDER
    "order", "wrong", "collect", "undone" -> PracticeMode.ORDER
    "sprint" -> PracticeMode.SPRINT
    "random" -> PracticeMode.SPRINT
    "choice" -> PracticeMode.HIGH
    "high" -> PracticeMode.HIGH
    "fallibility" -> PracticeMode.FALLIBILITY
    "secrecy", "secrecy_a", "secrecy_b", "secrecy_c" -> PracticeMode.SECRECY
    else -> PracticeMode.ORDER
}

// 每种练习的题数上限
private fun questionLimitFor(practiceType: String): Int = when (practiceType) {
    "case20", "single" -> 20
    "choice", "high" -> 300
    "daily" -> 10
    "random20", "judge", "multi", "image" -> 20
    "undone", "order", "secrecy_a", "secrecy_b", "secrecy_c" -> -1
    else -> 100
}

// 根据练习模式生成标题
fun titleOf(practiceType: String): String = when (practiceType) {
    "sprint" -> "冲刺练习"
    "fallibility" -> "易错练习"
    "case20" -> "案例二十题"
    "high" -> "高频易错"
    "choice" -> "精选500题"
    "order" -> "顺序练习"
    "single" -> "单选题"
    "multi" -> "多选题"
    "judge" -> "判断题"
    "random" -> "随机练习"
    "simulation" -> "模拟考试"
    "daily" -> "今日十题"
    "undone" -> "未做题"
    "wrong" -> "错题练习"
    "collect" -> "收藏练习"
    "image" -> "图题"
    "random20" -> "随机二十题"
    "secrecy" -> "考前密卷"
    "secrecy_a" -> "套卷甲"
    "secrecy_b" -> "套卷乙"
    "secrecy_c" -> "套卷丙"
    else -> "练习"
}

// 按题型抽取题目（topicType: 1判断/2单选/3多选）
private fun byType(subjectType: Int, topicType: Int, limit: Int): List<TopicForm> =
    SubjectViewModel.getOrderPracticeTopics(subjectType).filter { it.topicType == topicType }.take(limit)

// 一天序号（年*400+一年中的天），用于每日固定种/每日偏移
private fun dayIndex(): Int {
    // Calendar.getInstance uses the default time zone, so the day value changes at local midnight.
    val cal = java.util.Calendar.getInstance()
    // Day of year never exceeds 366, so multiplying the year by 400 keeps different years apart;
    // within a year the value rises by one per day, and at a new year it jumps by 36, or 35 after
    // a leap year.
    return cal.get(java.util.Calendar.YEAR) * 400 + cal.get(java.util.Calendar.DAY_OF_YEAR)
}

// 按日期从顺序题库中循环取 limit 道题；shuffle 时先以日期为种子打乱，同一天结果不变
private fun datedSlice(subjectType: Int, limit: Int, shuffle: Boolean): List<TopicForm> {
    // The pool is the same ordered list that "order" practice uses.
    val all = SubjectViewModel.getOrderPracticeTopics(subjectType)
    // An empty pool returns early, which also keeps the modulo below from dividing by zero.
    if (all.isEmpty()) return emptyList()
    val day = dayIndex()
    // Seeding Random with the day value gives the same permutation all day for the same input
    // order, and a different one the next day.
    val list = if (shuffle) all.shuffled(kotlin.random.Random(day)) else all
    // Consecutive days move the window by limit positions; e.g. 50 topics, limit 20 and a day
    // value ending in 3 give start 60 % 50 = 10, so topics 10–29.
    val start = (day * limit) % list.size
    // Indices wrap around: start 40 with 50 topics yields 40–49 then 0–9; when the pool holds
    // fewer topics than limit, topics repeat in the result.
    return List(limit) { list[(start + it) % list.size] }
}

// 考前密卷按三等分切成甲/乙/丙三套，段为空时回退
private fun secrecyPart(subjectType: Int, practiceType: String): List<TopicForm> {
    // All three sets are cut from the same list that "secrecy" loads whole.
    val pool = SubjectViewModel.selectSecrecyTopicLists(subjectType)
    // An empty pool is returned as is, so every set is empty.
    if (pool.isEmpty()) return pool
    // Floor division raised to at least 1: 10 topics give a segment of 3, and 2 topics give 1.
    val segment = (pool.size / 3).coerceAtLeast(1)
    // With 10 topics, a gets 0–2, b gets 3–5 and any other type gets the rest, 6–9, so the last
    // set absorbs the remainder. With 2 topics, a gets the first, while b and c get the second.
    // With 1 topic, all three get that topic, because b falls back to the whole pool and c to its
    // last segment.
    return when (practiceType) {
        "secrecy_a" -> pool.take(segment)
        "secrecy_b" -> pool.drop(segment).take(segment).ifEmpty { pool }
        else -> pool.drop(segment * 2).ifEmpty { pool.takeLast(segment.coerceAtMost(pool.size)) }
    }
}
