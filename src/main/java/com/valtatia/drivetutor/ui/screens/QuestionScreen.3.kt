/*
 * Backs a question-practice screen. Public wrappers forward Compose state holders unchanged to
 * private handlers. A practice-type string keys loadQuestions, modeOf, questionLimitFor and
 * titleOf, which return the SubjectViewModel topic list, a PracticeMode, a count cap and a
 * heading. Unknown types fall back to ordered practice, mode ORDER, cap 100 and the heading "练习",
 * and a cap of -1 marks types with no cap. "single", "multi" and "judge" take the first 20 ordered
 * topics of topicType 2, 3 and 1, and "image" the first 20 with an image. "daily", "case20" and
 * "random20" take a slice fixed for the current day.
 */
package com.valtatia.drivetutor.ui.screens

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.navigation.NavController
import com.valtatia.drivetutor.data.model.PracticeMode
import com.valtatia.drivetutor.data.model.TopicForm
import com.valtatia.drivetutor.viewmodel.SubjectViewModel

/**
 * Forwards every argument in the same order; value is passed on untyped, so its meaning is set by
 * onQuestionItemEvent.
 */
fun itemAction(subjectType: Int, practiceType: String, title: String, showHint: MutableState<Boolean>, selectedIndex: MutableIntState, isAnswered: MutableState<Boolean>, showSheet: MutableState<Boolean>, answerShown: MutableState<Boolean>, showExit: MutableState<Boolean>, correctCount: MutableIntState, totalCount: MutableIntState, currentIndex: MutableIntState, isCollected: MutableState<Boolean>, hasAnswer: MutableState<Boolean>, value: Any) {
    onQuestionItemEvent(subjectType, practiceType, title, showHint, selectedIndex, isAnswered, showSheet, answerShown, showExit, correctCount, totalCount, currentIndex, isCollected, hasAnswer, value)
}

/**
 * Pure pass-through to onProgressItemClick; no state is read or written here.
 */
fun navigateAction(controller: NavController, showHint: MutableState<Boolean>, practiceType: String, currentIndex: MutableIntState, isAnswered: MutableState<Boolean>, showSheet: MutableState<Boolean>, showExit: MutableState<Boolean>, correctCount: MutableIntState, totalCount: MutableIntState, selectedIndex: MutableIntState) {
    onProgressItemClick(controller, showHint, practiceType, currentIndex, isAnswered, showSheet, showExit, correctCount, totalCount, selectedIndex)
}

/**
 * Reaches goToPrev through onPrevClick, which also only forwards, so the two layers add no
 * behaviour of their own.
 */
fun prevAction(currentIndex: MutableIntState, answerShown: MutableState<Boolean>, practiceType: String, isAnswered: MutableState<Boolean>, showSheet: MutableState<Boolean>, showExit: MutableState<Boolean>, correctCount: MutableIntState, totalCount: MutableIntState, selectedIndex: MutableIntState, showHint: MutableState<Boolean>, title: String, isCollected: MutableState<Boolean>, hasAnswer: MutableState<Boolean>) {
    onPrevClick(currentIndex, answerShown, practiceType, isAnswered, showSheet, showExit, correctCount, totalCount, selectedIndex, showHint, title, isCollected, hasAnswer)
}

/**
 * Entry point for the next button; the answer-first check in onNextClick runs before anything
 * moves.
 */
fun nextAction(strict: Boolean, context: Context, mustAnswerFirst: MutableState<Boolean>, answered: MutableState<Boolean>, controller: NavController, practiceType: String, subjectType: Int, title: String, selectedIndex: MutableIntState, isAnswered: MutableState<Boolean>, showSheet: MutableState<Boolean>, correctCount: MutableIntState, totalCount: MutableIntState, currentIndex: MutableIntState, showExit: MutableState<Boolean>, showHintFlag: MutableState<Boolean>, isCollected: MutableState<Boolean>) {
    onNextClick(strict, context, mustAnswerFirst, answered, controller, practiceType, subjectType, title, selectedIndex, isAnswered, showSheet, correctCount, totalCount, currentIndex, showExit, showHintFlag, isCollected)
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
 * QuestionItemContent reads and writes the same objects as the rest of the screen.
 */
private fun addQuestionItem(form: TopicForm, list: List<TopicForm>, currentIndex: MutableIntState, correctCount: MutableIntState, totalCount: MutableIntState, practiceType: String, subjectType: Int, title: String, selectedIndex: MutableIntState, label: String, strict: Boolean, note: String, expanded: Boolean, answerShown: MutableState<Boolean>, isAnswered: MutableState<Boolean>, isCollected: MutableState<Boolean>, showSheet: MutableState<Boolean>, showExit: MutableState<Boolean>, showHint: MutableState<Boolean>, lazyColumn: LazyListScope) {
    lazyColumn.item {
        QuestionItemContent(form, list, currentIndex, correctCount, totalCount, practiceType, subjectType, title, selectedIndex, label, strict, note, expanded, answerShown, isAnswered, isCollected, showSheet, showExit, showHint)
    }
}

private fun toggleCollect(form: TopicForm, context: Context, isCollected: MutableState<Boolean>) {
    // The returned flag is taken as the status after toggling and drives the three updates below.
    val toggled = SubjectViewModel.toggleCollectStatus(form.id)
    setCollected(isCollected, toggled)
    // Mirrors the status onto the in-memory form as 1 or 0, so this TopicForm agrees with the flag
    // without reloading.
    form.collect = if (toggled) 1 else 0
    // Shows the success toast when the topic is now collected and the removal toast otherwise.
    Toast.makeText(context, if (toggled) "收藏成功" else "取消收藏", Toast.LENGTH_SHORT).show()
}

private fun onPrevClick(currentIndex: MutableIntState, answerShown: MutableState<Boolean>, practiceType: String, isAnswered: MutableState<Boolean>, showSheet: MutableState<Boolean>, showExit: MutableState<Boolean>, correctCount: MutableIntState, totalCount: MutableIntState, selectedIndex: MutableIntState, showHint: MutableState<Boolean>, title: String, isCollected: MutableState<Boolean>, hasAnswer: MutableState<Boolean>) {
    goToPrev(currentIndex, answerShown, practiceType, isAnswered, showSheet, showExit, correctCount, totalCount, selectedIndex, showHint, title, isCollected, hasAnswer)
}

// 下一题：要求先作答而本题尚未作答时只提示，不翻页
private fun onNextClick(strict: Boolean, context: Context, mustAnswerFirst: MutableState<Boolean>, answered: MutableState<Boolean>, controller: NavController, practiceType: String, subjectType: Int, title: String, selectedIndex: MutableIntState, isAnswered: MutableState<Boolean>, showSheet: MutableState<Boolean>, correctCount: MutableIntState, totalCount: MutableIntState, currentIndex: MutableIntState, showExit: MutableState<Boolean>, showHintFlag: MutableState<Boolean>, isCollected: MutableState<Boolean>) {
    // The guard reads answered, not the isAnswered state, which is only forwarded to goToNext;
    // when the guard fails, nothing is navigated or changed.
    if (mustAnswer(mustAnswerFirst) && !isAnswered(answered)) {
        Toast.makeText(context, "请先答题", Toast.LENGTH_SHORT).show()
    } else {
        // strict is not checked here; it only travels on to goToNext.
        goToNext(controller, practiceType, subjectType, mustAnswerFirst, title, selectedIndex, isAnswered, answered, showSheet, correctCount, totalCount, currentIndex, showExit, showHintFlag, isCollected, strict)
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
private fun loadQuestions(practiceType: String, subjectType: Int): List<TopicForm> =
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
private fun modeOf(practiceType: String): PracticeMode = when (practiceType) {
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
private fun titleOf(practiceType: String): String = when (practiceType) {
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
    val count = limit
    // Consecutive days move the window by limit positions; e.g. 50 topics, limit 20 and a day
    // value ending in 3 give start 60 % 50 = 10, so topics 10–29.
    val start = (day * count) % list.size
    // Indices wrap around: start 40 with 50 topics yields 40–49 then 0–9; when the pool holds
    // fewer topics than limit, topics repeat in the result.
    return List(count) { list[(start + it) % list.size] }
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
    val part = when (practiceType) {
        "secrecy_a" -> pool.take(segment)
        "secrecy_b" -> pool.drop(segment).take(segment).ifEmpty { pool }
        else -> pool.drop(segment * 2).ifEmpty { pool.takeLast(segment.coerceAtMost(pool.size)) }
    }
    return part
}
