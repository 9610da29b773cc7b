// Bridges Kotlin's shortened collection functions: oa.j_2.f = first(), oa.j_2.w = toMutableList().
package oa

object j_2 {
    /** First element; throws NoSuchElementException when empty. */
    @JvmStatic fun <T> f(items: Iterable<T>): T = items.first()

    /** A new mutable copy. */
    @JvmStatic fun <T> w(items: Collection<T>): MutableList<T> = items.toMutableList()
}
