/*
 * Room database holding the Course and StudyLog tables, built lazily once and shared by every
 * caller in the process.
 */
package com.example.data

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

import kotlinx.coroutines.CoroutineScope

@Database(entities = [Course::class, StudyLog::class], version = 1, exportSchema = false)
abstract class AppDatabase : RoomDatabase() {
    abstract fun courseDao(): CourseDao
    abstract fun studyLogDao(): StudyLogDao

    companion object {
        /**
         * Volatile makes one thread's write visible to the unsynchronized first check on other
         * threads.
         */
        @Volatile
        private var INSTANCE: AppDatabase? = null

        /**
         * One database for the whole process; the scope of the first caller is not kept.
         */
        @Suppress("UNUSED_PARAMETER")
        fun getDatabase(context: Context, scope: CoroutineScope): AppDatabase =
            INSTANCE ?: synchronized(this) {
                // The second check under the lock means two threads racing past the first check
                // still build only one database.
                INSTANCE ?: Room.databaseBuilder(context.applicationContext, AppDatabase::class.java, "vekalat_database")
                    .build()
                    .also { INSTANCE = it }
            }
    }
}
