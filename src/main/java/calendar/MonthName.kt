package calendar

import androidx.annotation.StringRes
import com.gartebex.client.millenium.R

/** Month names as a date reads them ("5 January"). */
enum class MonthName(@StringRes val monthStringResourceWithEnding: Int) {
    JANUARY(R.string.core_month_1), FEBRUARY(R.string.core_month_2), MARCH(R.string.core_month_3),
    APRIL(R.string.core_month_4), MAY(R.string.core_month_5), JUNE(R.string.core_month_6),
    JULY(R.string.core_month_7), AUGUST(R.string.core_month_8), SEPTEMBER(R.string.core_month_9),
    OCTOBER(R.string.core_month_10), NOVEMBER(R.string.core_month_11), DECEMBER(R.string.core_month_12);

    companion object {
        /** The month of a "yyyy-MM-dd…" date (characters 5-6); January when they are not a month. */
        fun fromDate(date: String): MonthName =
            values().getOrElse((date.substring(5, 7).toIntOrNull() ?: 1) - 1) { JANUARY }
    }
}
