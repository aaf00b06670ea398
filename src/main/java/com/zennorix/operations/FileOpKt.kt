@file:JvmName("FileOpKt")

package com.zennorix.operations

import com.zennorix.Logcat
import java.io.File

fun File.getFileExtension(): String?{
    var s: String? = null
    try {
        // With no dot, lastIndexOf gives -1, so "README" yields "README".
        s = name.substring(name.lastIndexOf(".") + 1)
    }catch (e: Throwable) {
        Logcat.e(e)
    }
    return s
}

fun File.ensureExist(): Boolean {
    return exists() || mkdirs()
}
