/*
 * Turns a timestamp string into a zero-padded 24-hour "HH:mm" text, reading its hour and minute in
 * the default time zone. A parse failure is logged and yields an empty string.
 */
package app.net

import android.annotation.SuppressLint
import logging.Logger
import java.text.SimpleDateFormat
import java.util.Calendar

object DateFormatter {
  @SuppressLint("SimpleDateFormat")
  fun formatTime(rawDate: String): String {
    try {
      val date = SimpleDateFormat("yyyy-MM-dd'T'HH:mm").parse(rawDate)
      if (date != null) {
        val calendar = Calendar.getInstance()
        calendar.setTime(date)
        // Single digits get a leading zero, so hour 7 and minute 5 give "07:05".
        val minutes = if (calendar.get(Calendar.MINUTE) < 10)
          "0${calendar.get(Calendar.MINUTE)}"
        else
          calendar.get(Calendar.MINUTE).toString()
        val hours = if (calendar.get(Calendar.HOUR_OF_DAY) < 10)
          "0${calendar.get(Calendar.HOUR_OF_DAY)}"
        else
          calendar.get(Calendar.HOUR_OF_DAY).toString()
        return "$hours:$minutes"
      }
    } catch (e: Exception) {
      Logger.d(e)
    }
    return ""
  }
}
