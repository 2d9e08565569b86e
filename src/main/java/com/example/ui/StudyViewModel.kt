/*
 * Holds the screen state for a study tracker: Room-backed courses and study logs exposed as
 * StateFlows, plus daily routines, step/calorie/active-time figures and per-routine countdown
 * timers kept in SharedPreferences under string keys built from routine id, weekday name and
 * Jalali date. Most mutators write to prefs and then call loadRoutines, which rebuilds the
 * RoutineInfo list and the english/kurdish mirror flows from prefs and from the in-memory timer
 * maps. Those maps must be updated before loadRoutines runs, or the list will not show the new
 * running state. Starting a timer stops every other one, and selecting a day or clearing logs
 * stops them all.
 */
package com.example.ui

import android.app.Application
import android.content.Context
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.example.data.AppDatabase
import com.example.data.Course
import com.example.data.JalaliCalendar
import com.example.data.SettingsStore
import com.example.data.StudyLog
import com.example.data.StudyRepository
import java.util.Calendar
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/**
 * Jobs launched in viewModelScope are cancelled when the ViewModel is cleared, so running timers
 * and pending IO work end with it.
 */
class StudyViewModel(application: Application) : AndroidViewModel(application) {

    private val db = AppDatabase.getDatabase(application, viewModelScope)
    internal val repository = StudyRepository(db.courseDao(), db.studyLogDao())
    private val settingsStore = SettingsStore(application)

    // App state flows
    val fontState: StateFlow<String> = settingsStore.fontState
    val colorState: StateFlow<String> = settingsStore.colorState
    val darkModeState: StateFlow<Boolean> = settingsStore.darkModeState

    // List of courses and study logs
    val allCourses: StateFlow<List<Course>> = repository.allCourses.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())
    /**
     * chartData collects this flow, so subscribing to chartData keeps this one active as well.
     */
    val allLogs: StateFlow<List<StudyLog>> = repository.allLogs.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    // Custom Weekly Routine Tracking
    private val _selectedDay = MutableStateFlow(getCurrentPersianDayOfWeek())
    /**
     * Starts at today's weekday name and changes only in selectDay. Reloads after saves, adds and
     * deletes read this value rather than any day passed in.
     */
    val selectedDay: StateFlow<String> = _selectedDay

    /**
     * Key scheme: "routine_ids" holds a comma-separated id list. Per id there are name and target
     * keys, "routine_progress_<id>_<weekday>" and "routine_log_<id>_<jYear>_<jMonth>_<jDay>". The
     * english and kurdish ids also use "routine_<id>_<weekday>" keys, which take precedence when
     * present. Steps, calories and time are stored per weekday.
     */
    internal val routinePrefs = application.getSharedPreferences("vekalat_routine", Context.MODE_PRIVATE)

    /**
     * Snapshot built by loadRoutines. currentMinutes is for the day that was loaded, weeklyTotal
     * sums the seven weekday slots, and monthlyTotal sums the current Jalali month's logs.
     */
    data class RoutineInfo(
        val id: String,
        val name: String,
        val targetMinutes: Int,
        val currentMinutes: Int,
        val weeklyTotal: Int,
        val monthlyTotal: Int,
        val isTimerRunning: Boolean,
        val secondsLeft: Int
    )

    /**
     * Written only by loadRoutines. The four Eagerly-started flows below derive from it.
     */
    internal val _routinesList = MutableStateFlow<List<RoutineInfo>>(emptyList())
    val routinesList: StateFlow<List<RoutineInfo>> = _routinesList

    // Multi-routine timer tracking
    private val routineJobs = mutableMapOf<String, Job>()
    /**
     * Keyed by routine id and never persisted, so after a restart every routine reads as not
     * running.
     */
    internal val _isTimerRunningMap = MutableStateFlow<Map<String, Boolean>>(emptyMap())
    /**
     * loadRoutines reads an entry here only while the id's running flag is true, so an entry left
     * over after a stop has no effect.
     */
    internal val _secondsLeftMap = MutableStateFlow<Map<String, Int>>(emptyMap())

    // Step & calories trackers (corresponding to daily steps section)
    private val _stepCount = MutableStateFlow(0)
    val stepCount: StateFlow<Int> = _stepCount

    private val _calories = MutableStateFlow(0)
    val calories: StateFlow<Int> = _calories

    private val _activeTime = MutableStateFlow(0)
    val activeTime: StateFlow<Int> = _activeTime

    // Totals for Weekly Statistics
    private val _weeklyStepsTotal = MutableStateFlow(0)
    val weeklyStepsTotal: StateFlow<Int> = _weeklyStepsTotal

    private val _weeklyCaloriesTotal = MutableStateFlow(0)
    val weeklyCaloriesTotal: StateFlow<Int> = _weeklyCaloriesTotal

    private val _weeklyActiveTimeTotal = MutableStateFlow(0)
    val weeklyActiveTimeTotal: StateFlow<Int> = _weeklyActiveTimeTotal

    // Active steps mapping for the chart
    private val _weeklyStepsData = MutableStateFlow<Map<String, Int>>(emptyMap())
    val weeklyStepsData: StateFlow<Map<String, Int>> = _weeklyStepsData

    // Sync state for Routine 1 (english)
    val englishProgress: StateFlow<Int> = _routinesList.map { routines ->
        routines.firstOrNull { it.id == "english" }?.currentMinutes ?: 0
    }.stateIn(viewModelScope, SharingStarted.Eagerly, 0)

    // Sync state for Routine 2 (kurdish)
    val kurdishProgress: StateFlow<Int> = _routinesList.map { routines ->
        routines.firstOrNull { it.id == "kurdish" }?.currentMinutes ?: 0
    }.stateIn(viewModelScope, SharingStarted.Eagerly, 0)

    // Weekly totals of the english and kurdish routines
    val weeklyEnglishTotal: StateFlow<Int> = _routinesList.map { routines ->
        routines.firstOrNull { it.id == "english" }?.weeklyTotal ?: 0
    }.stateIn(viewModelScope, SharingStarted.Eagerly, 0)

    /**
     * Eagerly starts collecting at construction, so this value and the three above stay current
     * without subscribers. The kurdish flows stay 0 while routine_ids lacks that id, and init
     * strips it.
     */
    val weeklyKurdishTotal: StateFlow<Int> = _routinesList.map { routines ->
        routines.firstOrNull { it.id == "kurdish" }?.weeklyTotal ?: 0
    }.stateIn(viewModelScope, SharingStarted.Eagerly, 0)

    // English Timer State
    private val _isEnglishTimerRunning = MutableStateFlow(false)
    /**
     * Mirror of the english routine's RoutineInfo, refreshed at the end of each loadRoutines.
     */
    val isEnglishTimerRunning: StateFlow<Boolean> = _isEnglishTimerRunning

    /**
     * 80 * 60 is also the value loadRoutines falls back to when no english routine is in the list.
     */
    private val _englishSecondsLeft = MutableStateFlow(80 * 60)
    val englishSecondsLeft: StateFlow<Int> = _englishSecondsLeft

    // Kurdish Timer State
    private val _isKurdishTimerRunning = MutableStateFlow(false)
    /**
     * Mirror of the kurdish routine's running flag, set by loadRoutines.
     */
    val isKurdishTimerRunning: StateFlow<Boolean> = _isKurdishTimerRunning

    /**
     * 40 * 60 is the fallback loadRoutines uses when no kurdish routine is listed.
     */
    private val _kurdishSecondsLeft = MutableStateFlow(40 * 60)
    val kurdishSecondsLeft: StateFlow<Int> = _kurdishSecondsLeft

    /**
     * Sums articlesRead per date string and keeps the ten latest dates in sorted key order.
     */
    val chartData: StateFlow<Map<String, Int>> = allLogs.map { logs ->
        logs.groupBy { it.dateString }
            .mapValues { entry -> entry.value.sumOf { it.articlesRead } }
            .toSortedMap()
            .toList()
            .takeLast(10)
            .toMap()
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyMap())

    /**
     * The id rewrite must happen before loadRoutines so the first list built already excludes
     * kurdish.
     */
    init {
        // Remove the legacy "kurdish" routine from the stored routine ids
        val idsStr = routinePrefs.getString("routine_ids", "english") ?: "english"
        // contains matches a substring, but only entries exactly equal to "kurdish" are dropped.
        // The rewrite also drops blank entries, so "english,kurdish,,routine_5" becomes
        // "english,routine_5".
        if (idsStr.contains("kurdish")) {
            val updated = idsStr.split(",").filter { it != "kurdish" && it.isNotBlank() }.joinToString(",")
            // apply updates the in-memory prefs at once and writes to disk in the background, so
            // the loadRoutines call below already sees the new list.
            routinePrefs.edit().putString("routine_ids", updated).apply()
        }
        // Load today's routines and the weekly step totals
        loadRoutines(getCurrentPersianDayOfWeek())
        updateWeeklyStepTotals()
    }

    /**
     * Sums the steps, calories and time stored under each of the seven weekday names, counting
     * missing keys as 0. It then copies each day's steps into the chart map.
     */
    fun updateWeeklyStepTotals() {
        val allDays = listOf("شنبه", "یکشنبه", "دوشنبه", "سه شنبه", "چهارشنبه", "پنجشنبه", "جمعه")
        var totalSteps = 0
        for (day in allDays) {
            totalSteps += routinePrefs.getInt("routine_steps_$day", 0)
        }
        _weeklyStepsTotal.value = totalSteps

        var totalCalories = 0
        for (day in allDays) {
            totalCalories += routinePrefs.getInt("routine_calories_$day", 0)
        }
        _weeklyCaloriesTotal.value = totalCalories

        var totalTime = 0
        for (day in allDays) {
            totalTime += routinePrefs.getInt("routine_time_$day", 0)
        }
        _weeklyActiveTimeTotal.value = totalTime

        // mutableMapOf keeps insertion order, so the chart map runs in the order of allDays. This
        // local shadows the chartData property.
        val chartData = mutableMapOf<String, Int>()
        for (day in allDays) {
            chartData[day] = routinePrefs.getInt("routine_steps_$day", 0)
        }
        _weeklyStepsData.value = chartData
    }

    /**
     * Reloads only the routine list for the selected day. The step totals come from
     * updateWeeklyStepTotals instead.
     */
    fun updateWeeklyTotals() {
        loadRoutines(_selectedDay.value)
    }

    /**
     * Does not change _selectedDay. A later saveRoutineProgress still reloads the selected day,
     * replacing what this loaded for another day.
     */
    fun loadRoutineForDay(day: String) {
        _stepCount.value = routinePrefs.getInt("routine_steps_$day", 0)
        _calories.value = routinePrefs.getInt("routine_calories_$day", 0)
        _activeTime.value = routinePrefs.getInt("routine_time_$day", 0)
        loadRoutines(day)
    }

    /**
     * Rebuilds every RoutineInfo from prefs for the given weekday name. It also overwrites the
     * three step flows with that day's stored values.
     */
    fun loadRoutines(day: String) {
        val idsStr = routinePrefs.getString("routine_ids", "english") ?: "english"
        // A missing key yields ["english"], an empty string yields no routines, and
        // "english,routine_17" yields two routines.
        val ids = if (idsStr.isBlank()) emptyList() else idsStr.split(",")

        val routines = ids.map { id ->
            val defaultNameStr = if (id == "english") "زبان انگلیسی" else "فعالیت جدید"
            // Non-english ids without a stored target default to 60 minutes.
            val defaultTarget = if (id == "english") 80 else 60

            val name = routinePrefs.getString("routine_name_$id", defaultNameStr) ?: defaultNameStr
            val target = routinePrefs.getInt("routine_target_$id", defaultTarget)

            val dailyKey = if (id == "english") "routine_english_$day" else if (id == "kurdish") "routine_kurdish_$day" else null
            // contains is checked rather than the value, so a stored 0 under the dedicated english
            // or kurdish key still wins over the generic progress key.
            val current = if (dailyKey != null && routinePrefs.contains(dailyKey)) {
                routinePrefs.getInt(dailyKey, 0)
            } else {
                routinePrefs.getInt("routine_progress_${id}_${day}", 0)
            }

            // Weekly total across the 7 days
            var wTotal = 0
            val weekDays = listOf("شنبه", "یکشنبه", "دوشنبه", "سه شنبه", "چهارشنبه", "پنجشنبه", "جمعه")
            for (d in weekDays) {
                val weeklyKey = if (id == "english") "routine_english_$d" else if (id == "kurdish") "routine_kurdish_$d" else null
                // The same precedence is applied to each weekday, so the weekly total and
                // currentMinutes read the same key for any given day.
                wTotal += if (weeklyKey != null && routinePrefs.contains(weeklyKey)) {
                    routinePrefs.getInt(weeklyKey, 0)
                } else {
                    routinePrefs.getInt("routine_progress_${id}_${d}", 0)
                }
            }

            // Monthly Jalali total
            var mTotal = 0
            // The month comes from today's date, not from the day argument, so every weekday shows
            // the same monthly total.
            val cal = Calendar.getInstance()
            val jCal = JalaliCalendar.gregorianToJalali(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DAY_OF_MONTH))
            val currentJYear = jCal.year
            val currentJMonth = jCal.month
            // Month length follows the Jalali scheme of 31, 30 and 29 days. Month 12 has 30 in a
            // leap year, so a 30th-day log then counts in the total.
            val daysInJMonth = when {
                currentJMonth in 1..6 -> 31
                currentJMonth in 7..11 -> 30
                JalaliCalendar.isLeapYear(currentJYear) -> 30
                else -> 29
            }
            // Days with no log add 0, so a month with no logs totals 0.
            for (dInt in 1..daysInJMonth) {
                val logKey = "routine_log_${id}_${currentJYear}_${currentJMonth}_$dInt"
                mTotal += routinePrefs.getInt(logKey, 0)
            }

            // Ids absent from the map, such as routines added before a restart, count as not
            // running.
            val isRunning = _isTimerRunningMap.value[id] ?: false
            // While the timer runs, its value in the map beats the derived one. Otherwise the
            // remaining time is (target - current) minutes in seconds, floored at 0. Example:
            // target 60, current 75 gives 0.
            val secondsRem = (if (isRunning) _secondsLeftMap.value[id] else null) ?: (target * 60 - current * 60).coerceAtLeast(0)

            RoutineInfo(
                id = id,
                name = name,
                targetMinutes = target,
                currentMinutes = current,
                weeklyTotal = wTotal,
                monthlyTotal = mTotal,
                isTimerRunning = isRunning,
                secondsLeft = secondsRem
            )
        }
        // Publishing here pushes new values into the four Eagerly-derived flows.
        _routinesList.value = routines

        // Update the english and kurdish timer flows
        val english = routines.firstOrNull { it.id == "english" }
        _isEnglishTimerRunning.value = english?.isTimerRunning ?: false
        // With no english routine listed, the mirror resets to not running with 80 minutes left.
        _englishSecondsLeft.value = english?.secondsLeft ?: (80 * 60)

        val kurdish = routines.firstOrNull { it.id == "kurdish" }
        _isKurdishTimerRunning.value = kurdish?.isTimerRunning ?: false
        _kurdishSecondsLeft.value = kurdish?.secondsLeft ?: (40 * 60)

        // Map Step & Calories trackers
        _stepCount.value = routinePrefs.getInt("routine_steps_$day", 0)
        // Because of these writes, any reload also resets the step fields to the stored values for
        // that day.
        _calories.value = routinePrefs.getInt("routine_calories_$day", 0)
        _activeTime.value = routinePrefs.getInt("routine_time_$day", 0)
    }

    fun saveEnglishProgress(day: String, minutes: Int) {
        // Shortcut that saves under the english id.
        saveRoutineProgress("english", day, minutes)
    }

    fun saveKurdishProgress(day: String, minutes: Int) {
        // Shortcut that saves under the kurdish id.
        saveRoutineProgress("kurdish", day, minutes)
    }

    /**
     * Overwrites rather than adds: the minutes replace the stored progress for that weekday and
     * the log value for today's Jalali date.
     */
    fun saveRoutineProgress(id: String, day: String, minutes: Int) {
        val dailyKey = if (id == "english") "routine_english_$day" else if (id == "kurdish") "routine_kurdish_$day" else null
        // All puts share one editor, so they land together on the single apply below.
        routinePrefs.edit().apply {
            if (dailyKey != null) putInt(dailyKey, minutes)
            putInt("routine_progress_${id}_$day", minutes)

            // Store history/logs
            val cal = Calendar.getInstance()
            val jCal = JalaliCalendar.gregorianToJalali(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DAY_OF_MONTH))
            // The log key always uses today's date, so saving for another weekday still writes
            // today's monthly log entry.
            val logKey = "routine_log_${id}_${jCal.year}_${jCal.month}_${jCal.day}"
            putInt(logKey, minutes)
            apply()
        }
        // Refresh view list
        loadRoutines(_selectedDay.value)
    }

    /**
     * Returns without any effect when the trimmed name is blank or targetMinutes is 0 or less.
     */
    fun addCustomRoutine(name: String, currentMinutes: Int, targetMinutes: Int) {
        val cleanName = name.trim()
        if (cleanName.isNotBlank() && targetMinutes > 0) {
            val id = "routine_" + System.currentTimeMillis()
            routinePrefs.edit().apply {
                putString("routine_name_$id", cleanName)
                putInt("routine_target_$id", targetMinutes)

                // Add to ids list
                val idsStr = routinePrefs.getString("routine_ids", "english") ?: "english"
                // A blank list starts empty, so adding routine_123 gives "routine_123" rather than
                // ",routine_123".
                val ids = if (idsStr.isBlank()) mutableListOf() else idsStr.split(",").toMutableList()
                ids.add(id)
                putString("routine_ids", ids.joinToString(","))

                // Initialize progress for current day
                val day = _selectedDay.value
                // Starting minutes are recorded only for the selected weekday and for today's log.
                putInt("routine_progress_${id}_$day", currentMinutes)

                // Record today's calendar log
                val cal = Calendar.getInstance()
                val jCal = JalaliCalendar.gregorianToJalali(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DAY_OF_MONTH))
                val logKey = "routine_log_${id}_${jCal.year}_${jCal.month}_${jCal.day}"
                putInt(logKey, currentMinutes)

                apply()
            }

            // Initialize timer state for the new routine
            _secondsLeftMap.value = _secondsLeftMap.value + (id to ((targetMinutes * 60) - (currentMinutes * 60)).coerceAtLeast(0))

            // The seeded seconds entry equals what loadRoutines derives while the timer is
            // stopped: target 60 and current 20 give 2400.
            _isTimerRunningMap.value = _isTimerRunningMap.value + (id to false)

            loadRoutines(_selectedDay.value)
        }
    }

    fun addCustomRoutine(name: String, targetMinutes: Int) {
        // Overload that starts the new routine at 0 minutes.
        addCustomRoutine(name, 0, targetMinutes)
    }

    fun deleteCustomRoutine(id: String) {
        // Stopping first cancels the job, so it cannot call saveRoutineProgress for this id after
        // its keys are removed.
        stopRoutineTimer(id)
        routinePrefs.edit().apply {
            remove("routine_name_$id")
            remove("routine_target_$id")

            // Clear daily settings
            val allDays = listOf("شنبه", "یکشنبه", "دوشنبه", "سه شنبه", "چهارشنبه", "پنجشنبه", "جمعه")
            for (d in allDays) {
                remove("routine_progress_${id}_$d")
                remove("routine_english_$d")
                remove("routine_kurdish_$d")
            }

            // Filter from list
            val idsStr = routinePrefs.getString("routine_ids", "english") ?: "english"
            val ids = if (idsStr.isBlank()) mutableListOf() else idsStr.split(",").toMutableList()
            // remove drops only the first matching entry in the list.
            ids.remove(id)
            putString("routine_ids", ids.joinToString(","))
            apply()
        }

        // Timer entries for the id are dropped so a later routine with the same id starts clean.
        val updatedSec = _secondsLeftMap.value.toMutableMap()
        updatedSec.remove(id)
        _secondsLeftMap.value = updatedSec

        val updatedRun = _isTimerRunningMap.value.toMutableMap()
        updatedRun.remove(id)
        _isTimerRunningMap.value = updatedRun

        loadRoutines(_selectedDay.value)
    }

    /**
     * Returns day of month to logged minutes for the current Jalali month, with every day present
     * (0 when not logged). Month 12 in a non-leap year gives keys 1..29.
     */
    fun getMonthlyRoutineLogs(id: String): Map<Int, Int> {
        val mapping = mutableMapOf<Int, Int>()
        val cal = Calendar.getInstance()
        val jCal = JalaliCalendar.gregorianToJalali(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DAY_OF_MONTH))
        val currentJYear = jCal.year
        val currentJMonth = jCal.month
        val daysInJMonth = when {
            currentJMonth in 1..6 -> 31
            currentJMonth in 7..11 -> 30
            JalaliCalendar.isLeapYear(currentJYear) -> 30
            else -> 29
        }
        for (dInt in 1..daysInJMonth) {
            val logKey = "routine_log_${id}_${currentJYear}_${currentJMonth}_$dInt"
            val loggedMins = routinePrefs.getInt(logKey, 0)
            mapping[dInt] = loggedMins
        }
        return mapping
    }

    fun startRoutineTimer(id: String, day: String) {
        // Acts as a toggle: a second call for an id whose job is still active stops it and
        // returns.
        val jobActive = routineJobs[id]?.isActive ?: false
        if (jobActive) {
            stopRoutineTimer(id)
            return
        }

        // Stop all OTHER running timers!
        for (key in routineJobs.keys.toList()) {
            if (key != id) {
                stopRoutineTimer(key)
            }
        }

        // Uses the last loaded list, so the id must be in it. Otherwise the method returns after
        // the other timers were already stopped.
        val routine = _routinesList.value.find { it.id == id } ?: return
        val targetMins = routine.targetMinutes
        val currentMins = routine.currentMinutes
        val targetSeconds = targetMins * 60
        val currentSeconds = currentMins * 60

        // When progress already meets the target, remaining is 0, and the job below skips its loop
        // and marks the timer stopped at once.
        val remaining = (targetSeconds - currentSeconds).coerceAtLeast(0)

        // Both maps are set before loadRoutines so the rebuilt list shows the timer running with
        // the seeded seconds.
        _isTimerRunningMap.value = _isTimerRunningMap.value + (id to true)

        _secondsLeftMap.value = _secondsLeftMap.value + (id to remaining)
        loadRoutines(day) // also syncs globals

        // viewModelScope runs on the main dispatcher, so each tick's state updates and prefs edits
        // happen on the main thread.
        val job = viewModelScope.launch {
            // Count down once per second and store the elapsed minutes as progress
            var left = remaining
            while (left > 0) {
                // delay is cancellable, so stopRoutineTimer's cancel ends the loop at the next
                // wait.
                delay(1000L)
                left--
                _secondsLeftMap.value = _secondsLeftMap.value + (id to left)
                // Elapsed time is measured from zero, not from the progress saved before this run.
                // Example: target 80, current 30 gives remaining 3000; after 60 ticks left is 2940
                // and elapsed 1860, so 31 minutes is saved.
                val elapsedSeconds = targetSeconds - left
                // Progress is saved on each whole elapsed minute and on the last tick, capped at
                // the target. Other ticks only reload the list to show the new seconds.
                if (elapsedSeconds % 60 == 0 || left == 0) {
                    saveRoutineProgress(id, day, (elapsedSeconds / 60).coerceAtMost(targetMins))
                } else {
                    loadRoutines(day)
                }
            }
            // Reached only when the countdown finishes. On cancellation, stopRoutineTimer does
            // this cleanup instead.
            routineJobs.remove(id)
            _isTimerRunningMap.value = _isTimerRunningMap.value + (id to false)
            loadRoutines(day)
        }
        routineJobs[id] = job
    }

    fun stopRoutineTimer(id: String) {
        // Works for ids without a job: the id is still recorded as not running and the list
        // reloads.
        routineJobs[id]?.cancel()
        routineJobs.remove(id)

        _isTimerRunningMap.value = _isTimerRunningMap.value + (id to false)

        // Reloads the selected day, not the day the timer was started with.
        loadRoutines(_selectedDay.value) // sync UI globals
    }

    // Timer shortcuts for the english and kurdish routines
    fun startEnglishTimer(day: String) = startRoutineTimer("english", day)
    /**
     * Shortcut that stops the english timer.
     */
    fun stopEnglishTimer() = stopRoutineTimer("english")
    fun startKurdishTimer(day: String) = startRoutineTimer("kurdish", day)
    /**
     * Shortcut that stops the kurdish timer.
     */
    fun stopKurdishTimer() = stopRoutineTimer("kurdish")

    // Save Steps Section details
    fun saveStepDetails(day: String, steps: Int, cal: Int, minutes: Int) {
        // Writes the three values for the weekday, updates the live flows directly without
        // loadRoutines, and then recomputes the weekly totals and chart map.
        routinePrefs.edit().apply {
            putInt("routine_steps_$day", steps)
            putInt("routine_calories_$day", cal)
            putInt("routine_time_$day", minutes)
            apply()
        }

        _stepCount.value = steps
        _calories.value = cal
        _activeTime.value = minutes
        updateWeeklyStepTotals()
    }

    /**
     * Delegates to settingsStore, whose state flows are exposed above.
     */
    fun setFont(font: String) = settingsStore.setFont(font)
    fun setColor(color: String) = settingsStore.setColor(color)
    fun setDarkMode(enabled: Boolean) = settingsStore.setDarkMode(enabled)

    /**
     * Stopping timers before the switch keeps a running job from saving minutes to the previous
     * day while the new day is shown.
     */
    fun selectDay(day: String) {
        // Stop all currently running timers when switching days
        for (key in routineJobs.keys.toList()) {
            stopRoutineTimer(key)
        }
        _selectedDay.value = day
        // Each stop above reloaded the old day, so the new day is loaded after the switch.
        loadRoutines(day)
        updateWeeklyStepTotals()
    }

    /**
     * Runs on Dispatchers.IO. The date and the selected weekday are read when the coroutine runs.
     */
    fun logProgress(courseId: Int, delta: Int) {
        viewModelScope.launch(Dispatchers.IO) {
            val calendar = Calendar.getInstance()
            val jalaliCal = JalaliCalendar.gregorianToJalali(
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH) + 1,
                calendar.get(Calendar.DAY_OF_MONTH)
            )
            // Zero padding lets chartData's sorted string keys follow calendar order: year 1402,
            // month 7, day 5 gives "1402-07-05".
            val dateStr = "${jalaliCal.year}-${String.format("%02d", jalaliCal.month)}-${String.format("%02d", jalaliCal.day)}"
            repository.logStudyProgress(courseId, dateStr, _selectedDay.value, delta)
        }
    }

    /**
     * Courses added here always get isKurdish and isFav set to false. The name is trimmed before
     * insert.
     */
    fun addCustomCourse(name: String, totalArticles: Int, studyDays: List<String>) {
        viewModelScope.launch(Dispatchers.IO) {
            repository.addCourse(
                courseName = name.trim(),
                totalArticles = totalArticles,
                daysOfWeek = studyDays,
                isKurdish = false,
                isFav = false
            )
        }
    }

    /**
     * Deletion runs on the IO dispatcher.
     */
    fun deleteCourse(course: Course) {
        viewModelScope.launch(Dispatchers.IO) {
            repository.deleteCourse(course)
        }
    }

    /**
     * Timers are stopped first so no job writes progress back after the wipe.
     */
    fun clearAllLogs() {
        val allDays = listOf("شنبه", "یکشنبه", "دوشنبه", "سه شنبه", "چهارشنبه", "پنجشنبه", "جمعه")
        for (key in routineJobs.keys.toList()) {
            stopRoutineTimer(key)
        }
        routinePrefs.edit().apply {
            // Wipe main steps trackers
            for (day in allDays) {
                remove("routine_steps_$day")
                remove("routine_calories_$day")
                remove("routine_time_$day")
            }

            // Wipe all general active routines tracking keys
            val idsStr = routinePrefs.getString("routine_ids", "english") ?: "english"
            val ids = if (idsStr.isBlank()) emptyList() else idsStr.split(",")
            for (id in ids) {
                for (d in allDays) {
                    remove("routine_progress_${id}_$d")
                    remove("routine_english_$d")
                    remove("routine_kurdish_$d")
                }
                // Clear monthly logs keys
                val cal = Calendar.getInstance()
                val jCal = JalaliCalendar.gregorianToJalali(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DAY_OF_MONTH))
                // Only the current Jalali month's logs are removed. Using 1..31 covers every month
                // length.
                for (dInt in 1..31) {
                    remove("routine_log_${id}_${jCal.year}_${jCal.month}_$dInt")
                }
            }

            apply()
        }

        // Re-sync the UI observables to complete zeroing
        _stepCount.value = 0
        _calories.value = 0
        _activeTime.value = 0
        // The flows are zeroed before the reload, and loadRoutines then reads the now-empty keys.
        loadRoutines(_selectedDay.value)
        updateWeeklyStepTotals()

        // Clear Room database records and reset program items
        viewModelScope.launch(Dispatchers.IO) {
            // The Room work runs after the prefs wipe, on the IO dispatcher.
            repository.clearLogs()
            // Reset every single course's total completed articles to 0
            for (c in allCourses.value) {
                // Resets only the courses held in allCourses at that moment.
                repository.updateCourse(c.copy(completedArticles = 0))
            }
        }
    }

    /**
     * Calendar.DAY_OF_WEEK always returns one of the seven constants, so the else branch only
     * satisfies exhaustiveness.
     */
    fun getCurrentPersianDayOfWeek(): String {
        val cal = Calendar.getInstance()
        val dayOfWeek = cal.get(Calendar.DAY_OF_WEEK)
        return when (dayOfWeek) {
            Calendar.SATURDAY -> "شنبه"
            Calendar.SUNDAY -> "یکشنبه"
            Calendar.MONDAY -> "دوشنبه"
            Calendar.TUESDAY -> "سه شنبه"
            Calendar.WEDNESDAY -> "چهارشنبه"
            Calendar.THURSDAY -> "پنجشنبه"
            Calendar.FRIDAY -> "جمعه"
            else -> "شنبه"
        }
    }

    fun getCurrentPersianDateString(): String {
        val calendar = Calendar.getInstance()
        val jalaliCal = JalaliCalendar.gregorianToJalali(
            calendar.get(Calendar.YEAR),
            calendar.get(Calendar.MONTH) + 1,
            calendar.get(Calendar.DAY_OF_MONTH)
        )
        // The format is whatever JalaliCalendar's toString produces, which may differ from
        // logProgress's padded date.
        return jalaliCal.toString()
    }
}
