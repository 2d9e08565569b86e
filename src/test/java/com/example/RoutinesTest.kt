/*
 * Robolectric tests of StudyViewModel's routines, English progress, timer, step figures and
 * charts. Routine state lives in the "vekalat_routine" shared preferences, which the tests read
 * directly and a new view model reads back. Timer ticks are driven by advancing the main looper's
 * clock. Chart data comes from the shared Room database.
 */
package com.example

import android.content.Context
import android.os.Looper
import androidx.lifecycle.viewModelScope
import com.example.data.AppDatabase
import com.example.data.JalaliCalendar
import com.example.data.StudyLog
import com.example.ui.StudyViewModel
import com.example.ui.WeeklyCountFlow
import com.example.ui.todayEnglishArticles
import com.example.ui.weeklyTotalEnglishArticles
import java.time.Duration
import java.time.LocalDate
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class RoutinesTest {
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * This is the same preferences file the view model writes its routine id list to, under the
     * "routine_ids" key.
     */
    private val prefs get() = app.getSharedPreferences("vekalat_routine", Context.MODE_PRIVATE)
    private lateinit var vm: StudyViewModel
    private val sat = "شنبه"
    private val sun = "یکشنبه"

    @Before
    fun start() {
        vm = StudyViewModel(app)
    }

    private fun routine(name: String) = vm.routinesList.value.firstOrNull { it.name == name }
    /**
     * The built-in routine has id "english", and first throws if it is missing.
     */
    private fun english() = vm.routinesList.value.first { it.id == "english" }
    private fun today() = LocalDate.now().let { JalaliCalendar.gregorianToJalali(it.year, it.monthValue, it.dayOfMonth) }
    /**
     * idleFor moves the main looper's clock forward, running any delayed posts due in that time,
     * such as timer ticks.
     */
    private fun seconds(n: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(n))

    @Test
    fun listsTheDefaultRoutineWithItsDayWeekAndMonth() {
        vm.saveEnglishProgress(sat, 20)
        vm.saveEnglishProgress(sun, 15)
        vm.selectDay(sat)
        // The test waits for englishProgress to show Saturday's 20 before reading the routine.
        waitUntil { vm.englishProgress.value == 20 }

        val english = vm.routinesList.value.single()
        // Expected values: target 80, 20 minutes for the selected Saturday, a week of 20 + 15 =
        // 35, and a month total of 15.
        assertEquals(listOf("english", "زبان انگلیسی", "80", "20", "35", "15"),
            with(english) { listOf(id, name, "$targetMinutes", "$currentMinutes", "$weeklyTotal", "$monthlyTotal") })
        assertEquals(35, vm.weeklyEnglishTotal.value)
        assertEquals(20, runBlocking { vm.todayEnglishArticles.first() })
        assertEquals(35, runBlocking { vm.weeklyTotalEnglishArticles.first() })
    }

    @Test
    fun addsCustomRoutinesByBothFormsButNotBlankOrTargetless() {
        // The arguments are name, current minutes, then target, so the trimmed "Reading" gets
        // target 45 with 10 minutes already done.
        vm.addCustomRoutine("  Reading ", 10, 45)
        Thread.sleep(2) // ids come from the clock
        // The two-argument form sets the target to 30 and starts at 0 minutes.
        vm.addCustomRoutine("Gym", 30)
        // A blank name and a zero target are both refused, so the list keeps three routines.
        vm.addCustomRoutine("  ", 30)
        vm.addCustomRoutine("Chess", 0)

        assertEquals(listOf("english", "Reading", "Gym"), vm.routinesList.value.map { if (it.id == "english") it.id else it.name })
        assertEquals(listOf(45, 10), routine("Reading")!!.let { listOf(it.targetMinutes, it.currentMinutes) })
        assertEquals(listOf(30, 0), routine("Gym")!!.let { listOf(it.targetMinutes, it.currentMinutes) })
    }

    @Test
    fun deletesACustomRoutine() {
        vm.addCustomRoutine("Gym", 30)
        val id = routine("Gym")!!.id
        vm.deleteCustomRoutine(id)
        assertEquals(null, routine("Gym"))
        // Deleting also rewrites the stored id list, leaving only "english".
        assertEquals("english", prefs.getString("routine_ids", null))
    }

    @Test
    fun savedMinutesMoveTheDayTheWeekAndTheMonth() {
        vm.addCustomRoutine("Gym", 30)
        val id = routine("Gym")!!.id
        // Saving updates the day and the week at once, with no wait.
        vm.saveRoutineProgress(id, vm.selectedDay.value, 25)
        assertEquals(listOf(25, 25), routine("Gym")!!.let { listOf(it.currentMinutes, it.weeklyTotal) })

        val month = vm.getMonthlyRoutineLogs(id)
        val date = today()
        // Jalali month lengths: months 1 to 6 have 31 days, 7 to 11 have 30, and the last month
        // has 30 in a leap year and 29 otherwise.
        val length = if (date.month <= 6) 31 else if (date.month <= 11) 30 else if (JalaliCalendar.isLeapYear(date.year)) 30 else 29
        assertEquals((1..length).toList(), month.keys.toList())
        assertEquals(mapOf(date.day to 25), month.filterValues { it != 0 })
    }

    @Test
    fun dropsTheLegacyKurdishRoutineAtStart() {
        // commit writes synchronously, so the stored list holds "kurdish" before the view model
        // starts and removes it.
        prefs.edit().putString("routine_ids", "english,kurdish").commit()
        val started = StudyViewModel(app)
        assertEquals("english", prefs.getString("routine_ids", null))
        assertEquals(listOf("english"), started.routinesList.value.map { it.id })
    }

    @Test
    fun routineTimerCountsDownSavesMinutesAndStopsOthers() {
        val day = vm.selectedDay.value
        vm.addCustomRoutine("Run", 0, 2)
        val id = routine("Run")!!.id
        vm.startRoutineTimer(id, day)
        assertTrue(routine("Run")!!.isTimerRunning)
        // After 61 of the 120 seconds, one whole minute has been credited and 59 seconds remain.
        seconds(61)
        assertEquals(listOf(1, 59), routine("Run")!!.let { listOf(it.currentMinutes, it.secondsLeft) })

        vm.startRoutineTimer("english", day) // stops the running one
        assertFalse(routine("Run")!!.isTimerRunning)
        assertTrue(english().isTimerRunning)
        vm.startRoutineTimer("english", day) // a second start stops it
        assertFalse(english().isTimerRunning)
        // With no timer running, two minutes of clock time add nothing.
        seconds(120)
        assertEquals(1, routine("Run")!!.currentMinutes)

        vm.startRoutineTimer(id, day)
        // 30 seconds is less than a minute, so stopping here credits nothing.
        seconds(30)
        vm.stopRoutineTimer(id)
        assertEquals(1, routine("Run")!!.currentMinutes)

        vm.startRoutineTimer(id, day)
        // Sixty more seconds reach the 2-minute target, after which the timer stops by itself.
        seconds(60)
        assertEquals(listOf(2, 0), routine("Run")!!.let { listOf(it.currentMinutes, it.secondsLeft) })
        assertFalse(routine("Run")!!.isTimerRunning)
    }

    @Test
    fun stepsGiveTheDayTheWeekAndTheChart() {
        // The arguments are day, steps, calories and active minutes, and the day figures then show
        // the last saved day.
        vm.saveStepDetails(sat, 5000, 200, 40)
        vm.saveStepDetails(sun, 3000, 100, 20)
        assertEquals(listOf(3000, 100, 20), listOf(vm.stepCount.value, vm.calories.value, vm.activeTime.value))
        assertEquals(listOf(8000, 300, 60), listOf(vm.weeklyStepsTotal.value, vm.weeklyCaloriesTotal.value, vm.weeklyActiveTimeTotal.value))
        // The seven weekly slots start with Saturday, then Sunday.
        assertEquals(listOf(5000, 3000, 0, 0, 0, 0, 0), vm.weeklyStepsData.value.values.toList())

        vm.selectDay(sat)
        assertEquals(listOf(5000, 200, 40), listOf(vm.stepCount.value, vm.calories.value, vm.activeTime.value))
        // loadRoutineForDay switches the day figures just as selectDay does.
        vm.loadRoutineForDay(sun)
        assertEquals(listOf(3000, 100, 20), listOf(vm.stepCount.value, vm.calories.value, vm.activeTime.value))
    }

    @Test
    fun chartsSumArticlesPerDateAndPerWeekday() {
        // Twelve Law logs for 1404-01-01 to 1404-01-12 with 1 to 12 articles, plus a Tax log of 5
        // on the 12th.
        val logs = (1..12).map { StudyLog(dateString = "1404-01-%02d".format(it), dayOfWeek = sat, courseId = 1, courseName = "Law", articlesRead = it) } +
            StudyLog(dateString = "1404-01-12", dayOfWeek = sun, courseId = 2, courseName = "Tax", articlesRead = 5)
        runBlocking {
            // This is the same process-wide database the view model reads, cleared first so that
            // only these rows count.
            val dao = AppDatabase.getDatabase(app, vm.viewModelScope).studyLogDao()
            dao.clearAllLogs()
            logs.forEach { dao.insertLog(it) }
        }
        // Collected so that chartData produces values for the test to read.
        vm.viewModelScope.launch { vm.chartData.collect {} }
        waitUntil { vm.chartData.value.size == 10 }
        // Only the latest ten dates are kept, 03 to 12, and the 12th sums both courses: 12 + 5 =
        // 17.
        assertEquals((3..12).map { "1404-01-%02d".format(it) }, vm.chartData.value.keys.toList())
        assertEquals(listOf(3, 17), listOf(vm.chartData.value["1404-01-03"], vm.chartData.value["1404-01-12"]))

        // WeeklyCountFlow is fed the list directly, so Saturday gets 1 + 2 + … + 12 = 78 and
        // Sunday gets 5.
        val week = runBlocking { WeeklyCountFlow(flowOf(logs)).first() }
        assertEquals(listOf(78, 5, 0, 0, 0, 0, 0), week.values.toList())
    }

    @Test
    fun clearAllLogsWipesRoutineMinutesStepsAndTheMonth() {
        vm.saveEnglishProgress(vm.selectedDay.value, 30)
        vm.saveStepDetails(sat, 5000, 200, 40)
        // clearAllLogs also resets routine minutes, steps and the month map, not only the study
        // logs.
        vm.clearAllLogs()
        waitUntil { vm.englishProgress.value == 0 }
        assertEquals(listOf(0, 0, 0), with(english()) { listOf(currentMinutes, weeklyTotal, monthlyTotal) })
        assertEquals(listOf(0, 0, 0), listOf(vm.stepCount.value, vm.weeklyStepsTotal.value, vm.weeklyCaloriesTotal.value))
        assertTrue(vm.getMonthlyRoutineLogs("english").values.all { it == 0 })
    }
}
