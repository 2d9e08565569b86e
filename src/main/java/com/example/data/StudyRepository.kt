package com.example.data

import kotlinx.coroutines.flow.Flow

class StudyRepository(
    private val courseDao: CourseDao,
    private val studyLogDao: StudyLogDao
) {
    val allCourses: Flow<List<Course>> = courseDao.getAllCourses()
    val allLogs: Flow<List<StudyLog>> = studyLogDao.getAllLogs()

    suspend fun insertCourse(course: Course): Long {
        return courseDao.insertCourse(course)
    }

    suspend fun addCourse(courseName: String, totalArticles: Int, daysOfWeek: List<String>, isKurdish: Boolean, isFav: Boolean): Long {
        return courseDao.insertCourse(
            Course(
                name = courseName,
                totalArticles = totalArticles,
                completedArticles = 0,
                studyDays = daysOfWeek.joinToString(","),
                isCompleted = false,
                isKurdish = isKurdish,
                isFav = isFav
            )
        )
    }

    suspend fun updateCourse(course: Course) {
        courseDao.updateCourse(course)
    }

    suspend fun deleteCourse(course: Course) {
        courseDao.deleteCourse(course)
    }

    suspend fun deleteCourseById(id: Int) {
        courseDao.deleteCourseById(id)
    }

    suspend fun getCourseById(id: Int): Course? {
        return courseDao.getCourseById(id)
    }

    suspend fun logStudyProgress(
        courseId: Int,
        dateString: String,
        dayOfWeek: String,
        deltaArticlesRead: Int
    ) {
        // Fetch the course attached to this id
        val course = courseDao.getCourseById(courseId) ?: return

        // Calculate updated value (ensure between 0 and totalArticles)
        val nextReadValue = (course.completedArticles + deltaArticlesRead).coerceIn(0, course.totalArticles)
        // Delta after clamping; for example completedArticles 8, totalArticles 10, delta +5 gives
        // nextReadValue 10 and actualDelta 2.
        val actualDelta = nextReadValue - course.completedArticles
        // Returning early leaves both the course and the log untouched when clamping absorbed the
        // whole change.
        if (actualDelta == 0) return // No change (e.g., already at max)

        // Update course progress
        val updatedCourse = course.copy(completedArticles = nextReadValue)
        // The course is written before the log, so a failure on the log step leaves progress
        // updated without a matching log change.
        courseDao.updateCourse(updatedCourse)

        // Update or insert corresponding study log record for the given date
        val existingLog = studyLogDao.getLogForDateAndCourse(dateString, courseId)
        // A negative actualDelta can take the day's count below zero; it is floored at 0 rather
        // than carried into the log.
        if (existingLog != null) {
            val newLogValue = existingLog.articlesRead + actualDelta
            if (newLogValue > 0) {
                studyLogDao.updateLog(existingLog.copy(articlesRead = newLogValue))
            } else {
                // If reduced below zero, set it to 0
                studyLogDao.updateLog(existingLog.copy(articlesRead = newLogValue.coerceAtLeast(0)))
            }
        } else {
            // New log insertion (negative changes are recorded as 0)
            val newLog = StudyLog(
                dateString = dateString,
                dayOfWeek = dayOfWeek,
                courseId = courseId,
                courseName = course.name,
                articlesRead = actualDelta.coerceAtLeast(0)
            )
            // A first entry for the day with a negative delta is still inserted, recording 0
            // articles.
            studyLogDao.insertLog(newLog)
        }
    }

    suspend fun clearLogs() {
        studyLogDao.clearAllLogs()
    }
}
