/*
 * Sums articlesRead by dayOfWeek for each emitted list of logs and passes the map downstream, with
 * all seven listed days preset to zero.
 */
package com.example.ui

import com.example.data.StudyLog
import kotlinx.coroutines.flow.FlowCollector

class WeeklyCountCollector(
    private val collector: FlowCollector<Map<String, Int>>
) : FlowCollector<List<StudyLog>> {
    override suspend fun emit(value: List<StudyLog>) {
        val orderedDays = listOf(
            "شنبه", "یکشنبه", "دوشنبه", "سه شنبه", "چهارشنبه", "پنجشنبه", "جمعه"
        )
        // Initialize map with 0 for all 7 days
        val base = orderedDays.associateWithTo(mutableMapOf()) { 0 }
        for (log in value) {
            // A day name outside the seven still gets its own entry, starting from 0.
            val current = base[log.dayOfWeek] ?: 0
            base[log.dayOfWeek] = current + log.articlesRead
        }
        collector.emit(base)
    }
}
