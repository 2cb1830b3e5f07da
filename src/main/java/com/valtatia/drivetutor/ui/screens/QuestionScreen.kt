/*
 * Runs one practice session as a single-question quiz screen, drawing on the question store, the
 * session cache in SubjectViewModel and the saved-progress store in AnswerStateManager. On first
 * entry a LaunchedEffect loads and caps the question list, caches it and either offers to resume
 * saved progress or opens the first question. When the screen is recreated, it reuses the cached
 * list so that indices stay valid. All state is held in hoisted MutableState objects that are
 * passed to the helper functions, which read and write them directly. Navigation, answering,
 * collecting and resuming all go through those helpers.
 */
package com.valtatia.drivetutor.ui.screens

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
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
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
import com.valtatia.drivetutor.data.model.TopicForm
import com.valtatia.drivetutor.service.AnswerStateManager
import com.valtatia.drivetutor.ui.theme.primary
import com.valtatia.drivetutor.ui.theme.textSecondary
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
    // from the SubjectViewModel cache.
    val questionsState = remember { mutableStateOf<List<TopicForm>>(emptyList()) }
    var questions by questionsState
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
    // Holds the option keys picked so far on a multiple-choice question, stored as a read-only
    // Set; helpers replace the whole set instead of mutating it.
    val multiSelectedState = remember { mutableStateOf<Set<String>>(mutableSetOf()) }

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
            Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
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
                        currentIndexState, practiceType, subjectType, correctCountState,
                        wrongCountState, elapsedSecondsState, pendingContinueIndexState,
                        questionsState, showContinueDialogState, selectedAnswerState,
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
