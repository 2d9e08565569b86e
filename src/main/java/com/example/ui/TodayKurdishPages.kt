/*
 * Emits the "kurdish" routine's currentMinutes on each routinesList update, or 0 if that routine
 * is missing.
 */
package com.example.ui

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

val StudyViewModel.todayKurdishPages: Flow<Int>
    get() = routinesList.map { data -> data.find { it.id == "kurdish" }?.currentMinutes ?: 0 }
