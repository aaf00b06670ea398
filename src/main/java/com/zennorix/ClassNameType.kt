/*
 * Classifies a class name as APP or MY_LIBRARIES by package substring, with APP checked first.
 * Logcat classes, names ending in an underscore, and anything else give null.
 */
package com.zennorix

internal enum class ClassNameType {
    APP,
    MY_LIBRARIES;

    companion object {
        operator fun get(className: String): ClassNameType? {
            if (className.contains((Logcat::class.java).name))
                return null
            else if (className.matches(".*_$".toRegex()))
                return null
            else if (className.contains(appPackage))
                return ClassNameType.APP
            else if (className.contains(MY_PACKAGE))
                return ClassNameType.MY_LIBRARIES

            return null
        }
    }
}
