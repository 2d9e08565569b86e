/*
 * Counts a routine's timer down once per second while its running flag stays true, and mirrors the
 * remaining seconds into the view model's seconds map and routine list. The countdown is finished
 * only when it reaches zero. Then it saves the full target, zeroes the count, clears the flag and
 * reloads the day's routines.
 */
package com.example.ui

import kotlinx.coroutines.delay

// Helper class for a running routine timer coroutine
internal class RoutineTimerJob(
    private val secondsLeft: Int,
    private val model: StudyViewModel,
    private val id: String,
    private val totalTargetSeconds: Int,
    private val day: String,
    private val target: Int
) {
    suspend fun run() {
        var sl = secondsLeft
        while (sl > 0 && model._isTimerRunningMap.value[id] == true) {
            delay(1000)
            sl--
            model._secondsLeftMap.value = model._secondsLeftMap.value.toMutableMap().apply {
                put(id, sl)
            }
            
            // Sync list
            model._routinesList.value = model._routinesList.value.map {
                if (it.id == id) it.copy(secondsLeft = sl) else it
            }
            
            // Save partial progress (truncated to whole minutes)
            val elapsedSeconds = totalTargetSeconds - sl
            // Integer division truncates: with 1500 target seconds and 1381 left, 119 elapsed
            // seconds give 1 minute.
            val elapsedMinutes = elapsedSeconds / 60
            val currentSaved = model.routinePrefs.getInt("routine_progress_${id}_$day", 0)
            // Writes only when the stored minute count differs, so a save happens when the minute
            // changes, not on every tick.
            if (elapsedMinutes != currentSaved) {
                model.saveRoutineProgress(id, day, elapsedMinutes)
            }
        }
        // A loop ended early by a cleared flag leaves sl above zero, so this block does nothing.
        if (sl <= 0) {
            // Timer finished
            model.saveRoutineProgress(id, day, target)
            model._secondsLeftMap.value = model._secondsLeftMap.value.toMutableMap().apply {
                put(id, 0)
            }
            model._isTimerRunningMap.value = model._isTimerRunningMap.value.toMutableMap().apply {
                put(id, false)
            }
            model.loadRoutines(day)
        }
    }
}
