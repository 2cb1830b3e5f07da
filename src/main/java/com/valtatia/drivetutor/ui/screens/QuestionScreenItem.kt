/*
 * Renders one practice question inside a lazy list item: a type badge with the stem, an optional
 * remote image, tappable option rows, a submit button while answering, and a panel with the answer
 * and analysis. All interaction state lives in MutableState and MutableIntState holders supplied
 * by the caller, so reading their values here makes the item recompose when they change. In answer
 * mode, option taps write selectedAnswer (and multiSelected for multi-choice) until showResult
 * turns true. The submit button passes those same holders to submitAnswer. Outside answer mode the
 * standard answer is simply shown highlighted.
 */
package com.valtatia.drivetutor.ui.screens

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import coil.compose.rememberAsyncImagePainter

import com.valtatia.drivetutor.data.model.TopicForm
import com.valtatia.drivetutor.ui.theme.error
import com.valtatia.drivetutor.ui.theme.primary
import com.valtatia.drivetutor.ui.theme.success
import com.valtatia.drivetutor.ui.theme.textPrimary
import com.valtatia.drivetutor.ui.theme.textSecondary

/**
 * Holds one question's data together with state holders shared with the caller; invoke is called
 * once per list item to draw it.
 */
class QuestionScreenItem(
    private val topic: TopicForm,
    private val options: List<Pair<String, String>>,
    private val currentIndex: MutableIntState,
    private val correctCount: MutableIntState,
    private val wrongCount: MutableIntState,
    private val practiceType: String,
    private val subjectType: Int,
    private val stateKey: String,
    private val elapsedSeconds: MutableIntState,
    private val typeLabel: String,
    private val isJudge: Boolean,
    private val standardAnswer: String,
    private val isMulti: Boolean,
    private val answerMode: MutableState<Boolean>,
    private val selectedAnswer: MutableState<String>,
    private val showResult: MutableState<Boolean>,
    private val isCorrect: MutableState<Boolean>,
    private val multiSelected: MutableState<MutableSet<String>>,
    private val questions: MutableState<List<TopicForm>>
) {

    /**
     * Sections are drawn in a fixed order: header, image, options, then either the submit button
     * or the result panel, depending on answerMode and showResult.
     */
    @Composable
    operator fun invoke(itemScope: LazyItemScope) {
        Row(
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top,
            modifier = Modifier.fillMaxWidth(),
        ) {
            Box(
                Modifier.clip(RoundedCornerShape(6.dp)).background(primary).padding(horizontal = 10.dp, vertical = 4.dp),
                contentAlignment = Alignment.Center
            ) {
                Text(text = typeLabel, color = Color.White, fontSize = 14.sp, fontWeight = FontWeight.Bold)
            }
            Spacer(Modifier.width(10.dp))
            Text(
                text = topic.decodedTopic(),
                fontSize = 20.sp, fontWeight = FontWeight.Medium, color = Color(0xFF1A1A1A),
                lineHeight = 30.sp, modifier = Modifier.weight(1f)
            )
        }

        val imgUrl = topic.decodedTopicImg()
        // Only URLs starting with "http" are loaded, and anything else, including an empty string,
        // draws neither the image nor its spacer.
        if (imgUrl.isNotEmpty() && imgUrl.startsWith("http")) {
            Spacer(Modifier.height(14.dp))
            Image(
                painter = rememberAsyncImagePainter(imgUrl),
                contentDescription = null,
                modifier = Modifier.fillMaxWidth().height(200.dp)
                    .clip(RoundedCornerShape(10.dp)),
                contentScale = ContentScale.Fit
            )
        }

        Spacer(Modifier.height(24.dp))

        options.forEach { (label, text) ->
            // Judge questions store their answer as 对/错, while the options are labelled A/B
            val isStandard = if (isJudge) {
                // Labels other than A and B pass through unchanged, so for a judge question with
                // standardAnswer "对", label A is standard and label B is not.
                val jv = when (label) { "A" -> "对"; "B" -> "错"; else -> label }
                // Membership is checked on the comma-split list, so "A,C" marks both A and C,
                // while an empty standardAnswer yields [""] and matches no label.
                standardAnswer.split(",").contains(jv)
            } else standardAnswer.split(",").contains(label)

            // Outside answer mode, "selected" mirrors the standard answer, so the same highlight
            // and check logic shows the key; in answer mode a stored "A,C" selects C.
            val isSelected = if (!answerMode.value) isStandard else selectedAnswer.value.split(",").contains(label)

            // Outside answer mode the standard answer is highlighted; after submitting, the result is coloured
            val bgColor = if (!answerMode.value && isStandard) Color(0xFFE6F7EE)
            else if (!answerMode.value) Color(0xFFF7F8FA)
            else if (showResult.value && isSelected && isCorrect.value) success
            else if (showResult.value && isSelected && !isCorrect.value) error
            else if (showResult.value && !isSelected && isStandard) success
            else if (showResult.value) Color.White
            else if (isSelected) Color(0xFFE6F7EE)
            else Color(0xFFF7F8FA)

            // White text is used only on a selected option after the result, where the background
            // is the filled success or error colour.
            val contentColor = if (answerMode.value && showResult.value && isSelected) Color.White else Color(0xFF333333)
            // After submitting, missed standard options also get a check. For example, picking B
            // when the answer is A checks B in white on error and A on success.
            val showCheck = if (!answerMode.value) isStandard else isSelected || (showResult.value && !isSelected && isStandard)
            val checkColor = if (answerMode.value && showResult.value && isSelected) Color.White else primary

            // Keyed on isMulti and label only; the lambda reads the holders' values at tap time,
            // so it stays current without re-keying. Taps are ignored outside answer mode and once
            // the result is shown.
            val onOptionClick = remember(isMulti, label) { {
                if (answerMode.value && !showResult.value) {
                    if (isMulti) {
                        // The set is mutated in place, which does not notify Compose, so the
                        // sorted join into selectedAnswer is what triggers recomposition; tapping
                        // C then A yields "A,C".
                        if (multiSelected.value.contains(label)) multiSelected.value.remove(label) else multiSelected.value.add(label)
                        selectedAnswer.value = multiSelected.value.sorted().joinToString(",")
                    } else {
                        // A single-choice tap replaces any earlier choice.
                        selectedAnswer.value = label
                    }
                }
            }}

            // clickable comes after clip and background but before the inner padding, so the tap
            // area and ripple cover the whole rounded card, while the outer vertical padding stays
            // as a gap between cards.
            Row(
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically,
                modifier = Modifier
                    .fillMaxWidth().padding(horizontal = 0.dp, vertical = 6.dp)
                    .clip(RoundedCornerShape(14.dp)).background(bgColor)
                    .clickable(onClick = onOptionClick)
                    .padding(horizontal = 20.dp, vertical = 18.dp),
            ) {
                Text(text = label, color = contentColor, fontSize = 22.sp, fontWeight = FontWeight.Medium)
                Spacer(Modifier.width(16.dp))
                Text(text = text, color = contentColor, fontSize = 20.sp, modifier = Modifier.weight(1f))
                if (showCheck) Text("✓", fontSize = 24.sp, fontWeight = FontWeight.Bold, color = checkColor)
            }
        }

        Spacer(Modifier.height(28.dp))

        // The submit button exists only while answering and before a result is shown.
        if (answerMode.value && !showResult.value) {
            // Taps with nothing selected do nothing, which matches the grey background drawn
            // below.
            val onSubmit = remember(currentIndex, correctCount, wrongCount, practiceType, subjectType, stateKey, elapsedSeconds) {
                {
                    if (selectedAnswer.value.isNotEmpty()) {
                        submitAnswer(practiceType, subjectType, selectedAnswer, questions, currentIndex, isCorrect, showResult, correctCount, wrongCount, stateKey, elapsedSeconds)
                    }
                }
            }

            // The grey background signals that submit is inert until an option is chosen.
            Box(
                Modifier
                    .fillMaxWidth().height(56.dp)
                    .clip(RoundedCornerShape(28.dp))
                    .background(if (selectedAnswer.value.isNotEmpty()) primary else Color(0xFFCCCCCC))
                    .clickable(onClick = onSubmit),
                contentAlignment = Alignment.Center
            ) {
                Text("确认提交", color = Color.White, fontSize = 18.sp, fontWeight = FontWeight.Bold)
            }
        }

        // The panel appears in browse mode, or in answer mode once a result exists.
        if (!answerMode.value || (showResult.value && answerMode.value)) {
            Spacer(Modifier.height(20.dp))
            // The panel uses the wrong-answer tint only when answering and incorrect; browse mode
            // always gets the other tint.
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
                modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(12.dp)).background(Color(if (answerMode.value && !isCorrect.value) 0x1AF44336 else 0x1A25C27D)).padding(16.dp)
            ) {
                // The correct or wrong verdict is shown only in answer mode, because in browse
                // mode there is no submission to judge.
                if (answerMode.value) {
                    Text(if (isCorrect.value) "✓ 回答正确" else "✗ 回答错误", color = if (isCorrect.value) success else error, fontSize = 16.sp, fontWeight = FontWeight.Bold)
                    Spacer(Modifier.height(8.dp))
                }
                Text("正确答案：$standardAnswer", color = textPrimary, fontSize = 15.sp)
                // The analysis line and its spacer are omitted when the analysis text is empty.
                if (topic.analysis.isNotEmpty()) {
                    Spacer(Modifier.height(6.dp))
                    Text("解析：${topic.analysis}", color = textSecondary, fontSize = 14.sp, lineHeight = 22.sp)
                }
            }
        }

        Spacer(Modifier.height(24.dp))
    }
}
