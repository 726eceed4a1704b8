/*
 * Generic collection helpers. Each empty-collection function returns a new, independent mutable
 * instance.
 */
package pkg.com.master.ae.safevpn.utils

fun <T> emptyMutableList(): MutableList<T> {
    return emptyList<T>().toMutableList()
}

fun <T> emptyMutableSet(): MutableSet<T> {
    return emptySet<T>().toMutableSet()
}

fun <K, V> emptyMutableMap(): MutableMap<K, V> {
    return emptyMap<K, V>().toMutableMap()
}

fun <T : Long> Iterable<T>.toIntList() : List<Int> {
    val list = arrayListOf<Int>()
    forEach {
        // toInt keeps only the low 32 bits, so values outside the Int range wrap.
        list.add(it.toInt())
    }
    return list
}

/**
 * On an empty list the index is -1, and set throws IndexOutOfBoundsException.
 */
fun <T : Any> MutableList<T>.setLast(data: T) {
    set(size - 1, data)
}
