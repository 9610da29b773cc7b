// Bridges Kotlin's shortened intrinsics: eb.g_2.t = areEqual (==), eb.g_2.H = stringPlus (string + value).
package eb

object g_2 {
    @JvmStatic fun t(first: Any?, second: Any?): Boolean = first == second

    /** [text] followed by [other]; a null text reads "null", as string templates do. */
    @JvmStatic fun H(text: String?, other: Any?): String = "$text$other"
}
