/*
 * Saves a new, unstarted course through the view model's repository inside a coroutine, so the
 * caller returns before the insert finishes.
 */
package com.example.ui

import androidx.lifecycle.viewModelScope
import com.example.data.Course
import kotlinx.coroutines.launch

fun StudyViewModel.addCustomCourse(name: String, studyDays: List<String>, totalArticles: Int) {
    viewModelScope.launch {
        // Study days are stored as one comma-separated string
        val daysString = studyDays.joinToString(",")
        // Progress starts at zero and unfinished; days ["Mon", "Wed"] are stored as "Mon,Wed".
        val newCourse = Course(
            name = name,
            totalArticles = totalArticles,
            completedArticles = 0,
            studyDays = daysString,
            isCompleted = false
        )
        repository.insertCourse(newCourse)
    }
}
