/*
 * Robolectric tests of StudyViewModel's course and study-log operations against its Room database.
 * Writes land in the background, so each test calls a view-model method and then polls with
 * waitUntil until the collected allCourses and allLogs values show the result.
 */
package com.example

import androidx.lifecycle.viewModelScope
import com.example.data.JalaliCalendar
import com.example.ui.StudyViewModel
import com.example.ui.addCustomCourse
import java.time.LocalDate
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class CoursesTest {
    private lateinit var vm: StudyViewModel

    @Before
    fun start() {
        vm = StudyViewModel(RuntimeEnvironment.getApplication())
        // Observed as a screen observes them: both flows share only while subscribed
        vm.viewModelScope.launch { vm.allCourses.collect {} }
        vm.viewModelScope.launch { vm.allLogs.collect {} }
    }

    /**
     * Reads the latest emitted list, which is null until the insert has reached the flow.
     */
    private fun course(name: String) = vm.allCourses.value.firstOrNull { it.name == name }

    /**
     * Adds a course with one study day, waits for its row and returns the id Room generated for
     * it.
     */
    private fun addCourse(name: String, total: Int): Int {
        vm.addCustomCourse(name, total, listOf("شنبه"))
        waitUntil { course(name) != null }
        return course(name)!!.id
    }

    @Test
    fun addsCoursesByBothFormsAndDeletesOne() {
        // The padded name must come back as "Law", and the two days are stored joined by a comma
        // in the given order.
        vm.addCustomCourse(" Law ", 12, listOf("شنبه", "دوشنبه"))
        // The second form takes the days before the article total.
        vm.addCustomCourse("History", listOf("جمعه"), 5)
        waitUntil { course("Law") != null && course("History") != null }
        val law = course("Law")!!
        assertEquals(listOf("شنبه,دوشنبه", "12", "0"), listOf(law.studyDays, "${law.totalArticles}", "${law.completedArticles}"))
        assertEquals("جمعه", course("History")!!.studyDays)
        assertEquals(0, course("History")!!.completedArticles)

        vm.deleteCourse(law)
        waitUntil { course("Law") == null }
    }

    @Test
    fun logsProgressWithinTheCourseOneRowPerDate() {
        val id = addCourse("Civil", 10)
        val rows = { vm.allLogs.value.filter { it.courseId == id }.map { it.articlesRead } }

        vm.logProgress(id, 4)
        waitUntil { course("Civil")!!.completedArticles == 4 && rows() == listOf(4) }
        // 4 + 9 = 13 is capped at the total of 10, and the day's log row is updated to 10 rather
        // than a second row being added.
        vm.logProgress(id, 9)
        waitUntil { course("Civil")!!.completedArticles == 10 && rows() == listOf(10) }

        vm.logProgress(id, 1) // at the cap: nothing changes
        // With no change expected there is nothing to wait on, so the sleep lets any stray write
        // land and a single idle delivers it to the flows.
        Thread.sleep(200)
        waitUntil { true }
        assertEquals(10, course("Civil")!!.completedArticles)
        assertEquals(listOf(10), rows())

        vm.logProgress(id, -15) // held at 0, and so is the day's row
        waitUntil { course("Civil")!!.completedArticles == 0 && rows() == listOf(0) }
    }

    @Test
    fun clearAllLogsEmptiesTheLogsAndResetsEveryCourse() {
        val id = addCourse("Tax", 8)
        vm.logProgress(id, 3)
        waitUntil { course("Tax")!!.completedArticles == 3 && vm.allLogs.value.isNotEmpty() }

        vm.clearAllLogs()
        // Clearing logs must also reset completedArticles on every course, not just empty the log
        // table.
        waitUntil { vm.allLogs.value.isEmpty() && vm.allCourses.value.all { it.completedArticles == 0 } }
    }

    @Test
    fun givesTodayAndConvertsDatesToJalali() {
        val today = LocalDate.now()
        val names = listOf("دوشنبه", "سه شنبه", "چهارشنبه", "پنجشنبه", "جمعه", "شنبه", "یکشنبه")
        // DayOfWeek numbers Monday as 1, so the list starts with Monday's name.
        assertEquals(names[today.dayOfWeek.value - 1], vm.getCurrentPersianDayOfWeek())
        assertEquals(
            JalaliCalendar.gregorianToJalali(today.year, today.monthValue, today.dayOfMonth).toString(),
            vm.getCurrentPersianDateString()
        )

        // Fixed dates: 20 March 2025 still falls on day 30 of the last month of 1403, a leap year,
        // and the new year starts on 21 March.
        assertEquals("1403/01/01", JalaliCalendar.gregorianToJalali(2024, 3, 20).toString())
        assertEquals("1403/12/30", JalaliCalendar.gregorianToJalali(2025, 3, 20).toString())
        assertEquals("1404/01/01", JalaliCalendar.gregorianToJalali(2025, 3, 21).toString())
        assertEquals("1405/09/21", JalaliCalendar.gregorianToJalali(2026, 12, 12).toString())
    }
}
