/*
 * Wraps a flow of log lists so that collecting it yields per-day article counts through
 * WeeklyCountCollector.
 */
package com.example.ui

import com.example.data.StudyLog
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class WeeklyCountFlow(private val flow: Flow<List<StudyLog>>) : Flow<Map<String, Int>> {
    override suspend fun collect(collector: FlowCollector<Map<String, Int>>) {
        flow.collect(WeeklyCountCollector(collector))
    }
}
