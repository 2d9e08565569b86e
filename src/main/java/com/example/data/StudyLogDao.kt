/*
 * Room access to study_logs. The Flow queries re-emit whenever the table changes, highest id
 * first. The suspend calls look up, write or wipe rows.
 */
package com.example.data

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update

import kotlinx.coroutines.flow.Flow

@Dao
interface StudyLogDao {
    @Query("SELECT * FROM study_logs ORDER BY id DESC")
    fun getAllLogs(): Flow<List<StudyLog>>

    @Query("SELECT * FROM study_logs WHERE dateString = :dateString ORDER BY id DESC")
    fun getLogsForDate(dateString: String): Flow<List<StudyLog>>

    /**
     * Returns null when nothing matches. Without ORDER BY, the row that LIMIT 1 keeps among
     * duplicates is unspecified.
     */
    @Query("SELECT * FROM study_logs WHERE dateString = :dateString AND courseId = :courseId LIMIT 1")
    suspend fun getLogForDateAndCourse(dateString: String, courseId: Int): StudyLog?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertLog(log: StudyLog)

    @Update
    suspend fun updateLog(log: StudyLog)

    /**
     * Removes every row in the table.
     */
    @Query("DELETE FROM study_logs")
    suspend fun clearAllLogs()
}
