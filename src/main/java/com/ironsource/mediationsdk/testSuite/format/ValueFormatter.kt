/*
 * Turns values into comma-separated text, quoting strings and putting nested lists in brackets;
 * joinValues hands each element to formatValue or toBracketString.
 */
package com.ironsource.mediationsdk.testSuite.format

object ValueFormatter {

    /**
     * A null value falls to the else branch and becomes null.
     */
    fun formatValue(value: Any?): String = when (value) {
        is String -> "'$value'"
        else -> value.toString()
    }

    // Nested lists are written in brackets, one level deep
    fun joinValues(values: List<Any?>): String {
        var result = ""
        for (value in values) {
            // For example, the list of "a", 1 and a list of 2 and "b" gives 'a',1,[2,'b'].
            result += (if (value is List<*>) toBracketString(value) else formatValue(value)) + ","
        }
        // Only the last comma is dropped, and an empty list gives an empty string.
        return result.removeSuffix(",")
    }

    fun asList(vararg values: Any?): List<Any?> = listOf(*values)

    fun toBracketString(values: List<*>): String {
        var result = "["
        for (value in values) {
            result += formatValue(value) + ","
        }
        // An empty list gives [].
        return result.removeSuffix(",") + "]"
    }

}
