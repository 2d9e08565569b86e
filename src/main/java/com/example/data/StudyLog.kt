/*
 * Room row recording how many articles of one course were read on one date.
 */
package com.example.data

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "study_logs")
data class StudyLog(
    @PrimaryKey(autoGenerate = true) val id: Int = 0,
    val dateString: String,
    val dayOfWeek: String,
    val courseId: Int,
    val courseName: String,      // Denormalized copy of the course name
    val articlesRead: Int
)
