package com.example.data

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A course of articles to read; studyDays holds the chosen weekday names joined by commas.
 */
@Entity(tableName = "courses")
data class Course(
    @PrimaryKey(autoGenerate = true) val id: Int = 0,
    val name: String,
    val totalArticles: Int,
    val completedArticles: Int,
    val studyDays: String,
    val isCompleted: Boolean,
    val isKurdish: Boolean = false,
    val isFav: Boolean = false
)
