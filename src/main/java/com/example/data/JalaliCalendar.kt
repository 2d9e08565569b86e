package com.example.data

/**
 * A Jalali (Solar Hijri) date. toString gives year/month/day with month and day in two digits.
 */
data class JalaliCalendar(val year: Int, val month: Int, val day: Int) {
    override fun toString(): String = "$year/${"%02d".format(month)}/${"%02d".format(day)}"

    companion object {
        private val gregorianDaysBeforeMonth = intArrayOf(0, 31, 59, 90, 120, 151, 181, 212, 243, 273, 304, 334)

        /**
         * Leap years of the 33-year arithmetic cycle (1399, 1403, 1408, ...), in which Esfand has 30 days.
         */
        fun isLeapYear(year: Int): Boolean = (25 * year + 11) % 33 < 8

        /**
         * Counts days on the same 33-year cycle: 12053 days a cycle, 1461 every four years, then
         * Farvardin to Shahrivar of 31 days and the later months of 30.
         */
        fun gregorianToJalali(year: Int, month: Int, day: Int): JalaliCalendar {
            // The leap day is counted only from March on, so the leap-year term uses the following
            // year for March to December.
            val yearOfMarch = if (month > 2) year + 1 else year
            var days = 355666 + 365 * year + (yearOfMarch + 3) / 4 - (yearOfMarch + 99) / 100 +
                (yearOfMarch + 399) / 400 + day + gregorianDaysBeforeMonth[month - 1]
            // Worked example for 2024-03-20: days is 1094997, giving 90 whole cycles, so the year
            // is 1375 with 10227 days left.
            var jYear = -1595 + 33 * (days / 12053)
            days %= 12053
            // 10227 is exactly 7 × 1461, so the year becomes 1403 and days becomes 0, which is
            // 1403/01/01.
            jYear += 4 * (days / 1461)
            days %= 1461
            // The first year of each four-year block has 366 days (0 to 365). Day 365 stays in it
            // as Esfand 30; day 366 moves to the next year as day 0.
            if (days > 365) {
                jYear += (days - 1) / 365
                days = (days - 1) % 365
            }
            // The first six months of 31 days cover days 0 to 185.
            return if (days < 186) {
                JalaliCalendar(jYear, 1 + days / 31, 1 + days % 31)
            } else {
                JalaliCalendar(jYear, 7 + (days - 186) / 30, 1 + (days - 186) % 30)
            }
        }
    }
}
