/*
 * Shows a three-page introduction carousel and, when the user leaves it, records that the intro
 * has been seen and moves to the home route. A single pager state drives everything else on
 * screen: the page counter, the progress segments, and whether the corner skip link or the
 * full-width enter button appears. Both exits go through the same local finish function, so the
 * preference write and the back-stack change always happen together. Tapping a progress segment
 * animates the pager through a coroutine scope tied to this composition.
 */
package com.valtatia.drivetutor.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.valtatia.drivetutor.R
import com.valtatia.drivetutor.ui.theme.primary
import com.valtatia.drivetutor.util.Prefs
import kotlinx.coroutines.launch

@Composable
fun OnboardingScreen(navController: NavController) {
    // onboardingPage draws each entry by index. The list's size also sets the pager page count and
    // the number of progress segments, so adding an entry grows all three together.
    val pages = listOf(
        Page("科一科四", "全真题库同步", "顺序 · 章节 · 精选500"),
        Page("路考实战", "科二科三辅助", "视频 · 标志图鉴 · 项目讲解"),
        Page("智能复盘", "错题与模考", "错题本 · 密卷 · 全真模拟"),
    )
    // pageCount is a lambda that reads pages.size. That gives 3 pages, with indices 0 to 2.
    val state = rememberPagerState(pageCount = { pages.size })
    // animateScrollToPage is a suspend call, so segment clicks must launch it in this scope. The
    // scope is cancelled when the screen leaves composition.
    val scope = rememberCoroutineScope()

    // The flag is written before navigating. popUpTo with inclusive also removes the onboarding
    // entry itself, so pressing Back from home does not return here.
    fun finish() {
        Prefs.putBoolean("first_launch", false)
        navController.navigate("home") { popUpTo("onboarding") { inclusive = true } }
    }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(
                Brush.linearGradient(listOf(
                    Color(0xFFFFF8F2), Color(0xFFFFE0C8), Color(0xFFF5F5F5)
                ))
            )
    ) {
        // 非末页时右上角显示「跳过」；末页由下方主按钮进入首页
        if (state.currentPage < pages.lastIndex) {
            // statusBarsPadding comes before padding, so the 16.dp inset is measured from below
            // the status bar rather than from the screen edge.
            Text(
                "跳过",
                color = Color(0xFF996633),
                fontSize = 15.sp,
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .statusBarsPadding()
                    .padding(16.dp)
                    .clickable { finish() },
            )
        }

        // 从上往下排，剩余空间由 Pager weight(1f) 填满
        Column(
            Modifier
                .fillMaxSize()
                .statusBarsPadding()
                .padding(horizontal = 24.dp),
        ) {
            Spacer(Modifier.height(24.dp))
            // Header row: a 72.dp white circle frames a 56.dp rounded logo, leaving an 8.dp ring
            // on each side. The app name and tagline sit beside it.
            Row(verticalAlignment = Alignment.CenterVertically) {
                Box(
                    Modifier
                        .size(72.dp)
                        .clip(CircleShape)
                        .background(Color.White),
                    contentAlignment = Alignment.Center,
                ) {
                    Image(
                        painter = painterResource(id = R.drawable.icon_app_logo),
                        contentDescription = null,
                        modifier = Modifier
                            .size(56.dp)
                            .clip(RoundedCornerShape(14.dp)),
                    )
                }
                Spacer(Modifier.width(14.dp))
                Column {
                    Text(
                        stringResource(R.string.app_name),
                        fontSize = 22.sp,
                        fontWeight = FontWeight.Bold,
                    )
                    Text(
                        "知路更简单",
                        color = primary,
                        fontSize = 13.sp,
                    )
                }
            }
            Spacer(Modifier.height(20.dp))
            // weight(1f) gives the pager whatever height remains after the header, counter, bottom
            // control and spacers. This keeps the bottom controls at the same position on every
            // page.
            HorizontalPager(
                state = state,
                modifier = Modifier.weight(1f),
            ) { page -> onboardingPage(pages, page) }

            // currentPage is zero-based, hence the +1; on the first page this reads "1 / 3".
            Text(
                "${state.currentPage + 1} / ${pages.size}",
                color = Color(0xFF999999),
                fontSize = 14.sp,
                modifier = Modifier.align(Alignment.CenterHorizontally),
            )
            Spacer(Modifier.height(12.dp))
            // 仅末页出现主按钮，其余页显示可点击的进度条
            if (state.currentPage == pages.lastIndex) {
                // This branch is reached only on index 2, the one page where the skip link is
                // hidden. So exactly one exit control is visible at any time.
                Button(
                    onClick = { finish() },
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(50.dp),
                    shape = RoundedCornerShape(12.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = primary),
                ) { Text("进入首页", fontSize = 16.sp) }
            } else {
                Row(
                    Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(6.dp),
                ) {
                    for (i in 0 until pages.size) {
                        // Segments up to and including the current page are filled. On index 1,
                        // segments 0 and 1 use primary and segment 2 stays grey. weight(1f) gives
                        // each segment an equal share of the row width.
                        Box(
                            Modifier
                                .weight(1f)
                                .height(4.dp)
                                .clip(RoundedCornerShape(2.dp))
                                .background(
                                    if (i <= state.currentPage) primary
                                    else Color(0xFFE0E0E0)
                                )
                                .clickable { scope.launch { state.animateScrollToPage(i) } },
                        )
                    }
                }
            }
            Spacer(Modifier.height(28.dp))
        }
    }
}

// 引导页的一页：大标题、副标题与功能要点
data class Page(val title: String, val subtitle: String, val features: String)

@Composable
fun onboardingPage(pages: List<Page>, page: Int) {
    val p = pages[page]
    Column(
        Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(p.title, fontSize = 34.sp, fontWeight = FontWeight.Bold, color = Color(0xFF1A1A1A))
        Spacer(Modifier.height(12.dp))
        Text(p.subtitle, fontSize = 20.sp, color = primary)
        Spacer(Modifier.height(20.dp))
        Text(p.features, fontSize = 15.sp, color = Color(0xFF666666))
    }
}
