package com.valtatia.drivetutor.data.model

// 作答记录按练习模式分开保存
enum class PracticeMode { ORDER, SPRINT, HIGH, FALLIBILITY, SECRECY }
