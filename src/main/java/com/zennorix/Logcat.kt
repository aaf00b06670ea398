/*
 * Writes debug logs to logcat and to files, and does nothing unless the app is debuggable or no
 * context exists yet. The public i, w, e and divider calls all go into the synchronized log(level,
 * ...). It takes a tag from the caller's stack frame, formats the exception text, message and
 * variables, and writes the result at the chosen level. It then expands a single container
 * argument element by element and prints stack frames filtered by ClassNameType. toFile formats
 * entries the same way but writes them to a file under the app's external files directory, and
 * init must run before appPackage is read.
 */
package com.zennorix

import android.content.pm.ApplicationInfo
import android.os.Bundle
import android.os.Looper
import android.os.SystemClock
import android.util.Log
import android.util.SparseArray
import com.zennorix.app.AdvancedApplication
import com.zennorix.operations.DateTimeOp
import com.zennorix.operations.Ellipsize
import com.zennorix.operations.ellipsize
import com.zennorix.operations.ensureExist
import com.zennorix.operations.extract
import com.zennorix.operations.ifNullLog
import com.zennorix.operations.isEmpty
import java.io.BufferedWriter
import java.io.File
import java.io.FileWriter
import java.util.Enumeration
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

internal const val MY_PACKAGE = "zennorix"

private const val TAG = "AndroidRuntime"

private const val DIVIDER = "*********"

private const val NULL = "null"
private const val MSG_CALLING = "This method has been called."
/**
 * Matches a dot-free run followed by "(" and the rest of the text, so the first match in
 * "com.x.Foo.bar(Foo.kt:12)" is "bar(Foo.kt:12)".
 */
private const val PATTERN_METHOD = "[^\\.]*\\(.*"
private const val SEPARATOR = " --- "

// Package of the app's BuildConfig class, empty when it has none
internal val appPackage: String by lazy {
    (Logcat.buildConfigClass.getPackage()?.name) ?: ""
}

private const val MAX_TAG_LEN = 50

object Logcat {

    /**
     * Set only by init; because it is lateinit, reading it earlier (for example through
     * appPackage) throws.
     */
    internal lateinit var buildConfigClass: Class<*>

    /**
     * Start times of running timings, keyed by id.
     */
    private val timings: SparseArray<Timing> by lazy {
        SparseArray<Timing>()
    }

    // Logging is enabled when there is no context yet or the app is debuggable.
    private val isLogging: Boolean by lazy {
        // Evaluated once by lazy, so if the first log happens before a context exists, logging
        // stays on for the rest of the process even in a non-debuggable app.
        AdvancedApplication.getContext()?.let {
            0 != (AdvancedApplication.get(it)
                .applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE)
        } ?: true
    }

    /**
     * Runs [block] on the main thread: directly if already on it,
     * otherwise through a coroutine on [Dispatchers.Main].
     */
    fun runInMainThread(
            block: () -> Unit
    ) {
        val delayMillis: Long? = null
        // On the main thread the block runs before this call returns; from any other thread it is
        // queued on the main dispatcher and runs later, so the caller cannot rely on its effects
        // right away.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            block()

        } else {
            GlobalScope.launch(Dispatchers.Main) {
                delayMillis?.let { delayMillis ->
                    delay(delayMillis)
                }
                block()
            }
        }
    }

    @JvmName("eThrowable")
    fun Throwable.e() = e(this)

    @JvmStatic
    fun init(buildConfigClass: Class<*>) {
        this.buildConfigClass = buildConfigClass
    }

    /**
     * With no arguments it logs "This method has been called.", and the generated tag names the
     * caller. Info lines print no stack frames by default, while w and e print the recognised
     * ones.
     */
    @JvmStatic
    @JvmOverloads
    fun i(
        msg: String = MSG_CALLING,
        vararg variables: Any?,
        stacktracesLoggingLevel: StackTracesLoggingLevel = StackTracesLoggingLevel.NONE
    ) {
        log(Log.INFO, msg, stacktracesLoggingLevel, null, *variables)
    }

    @JvmStatic
    @JvmOverloads
    fun w(
        msg: String,
        vararg variables: Any?,
        stacktracesLoggingLevel: StackTracesLoggingLevel = StackTracesLoggingLevel.USEFUL_ONLY
    ) {
        log(Log.WARN, msg, stacktracesLoggingLevel, null, *variables)
    }

    @JvmStatic
    @JvmOverloads
    fun e(
            msg: String,
            vararg variables: Any?,
            stacktracesLoggingLevel: StackTracesLoggingLevel = StackTracesLoggingLevel.USEFUL_ONLY
    ) {
        log(Log.ERROR, msg, stacktracesLoggingLevel, null, *variables)
    }

    @JvmStatic
    @JvmOverloads
    fun e(
        e: Throwable,
        msg: String,
        vararg variables: Any?,
        stacktracesLoggingLevel: StackTracesLoggingLevel = StackTracesLoggingLevel.USEFUL_ONLY
    ) {
        log(Log.ERROR, msg, stacktracesLoggingLevel, e, *variables)
    }

    @JvmStatic
    @JvmOverloads
    fun e(
        e: Throwable,
        stacktracesLoggingLevel: StackTracesLoggingLevel = StackTracesLoggingLevel.USEFUL_ONLY
    ) {
        log(Log.ERROR, null, stacktracesLoggingLevel, e)
    }

    /**
     * Records the start time of the timing with the given id.
     */
    fun timeStart(
        id: Int
    ) {
        timeStart(id, null)
    }

    /**
     * Records the start time of the timing with the given id.
     */
    fun timeStart(
        id: Int,
        tag: String?
    ) {
        // Starting again with an id already in use overwrites the earlier start time.
        timings.put(id, Timing(SystemClock.elapsedRealtime(), tag))
    }

    /**
     * Logs the time elapsed since the matching [timeStart] and forgets the timing.
     */
    fun timeEnd(
        id: Int
    ) {
        val timing = timings.get(id)
        // Returns early when ifNullLog flags the timing as missing, as for an id never started or
        // already ended.
        if (timing.ifNullLog()) {
            return
        }
        val end = SystemClock.elapsedRealtime()
        // For example, a start at 1000 ms and an end at 1250 ms for id 3 with tag "load" logs
        // "Timing for load (id = 3): 250 milliseconds".
        i(
            "Timing for ${timing.tag ?: ""} (id = $id): ${end -
                timing.start} milliseconds"
        )
        timings.remove(id)
    }

    @JvmStatic
    @JvmOverloads
    fun divider(
        count: Int = 1
    ) {
        i(DIVIDER.repeat(count))
    }

    fun toFile(
            e: Throwable
    ) {
        // Writes only the exception message and the class names of recognised frames, appended to
        // error.log.
        toFile(filename = "error", isClearningExistingFileContent = false, msg = getStackTracesText(e))
    }

    fun toFile(
            filename: String,
            isClearningExistingFileContent: Boolean,
            msg: String,
            vararg items: Any?
    ) {
        if (!isLogging) {
            return
        }
        val filesDir = AdvancedApplication.getContext().getExternalFilesDir(null)
        val file = File("$filesDir/$filename.log")
        try {
            // Returns early when the parent folder could not be made to exist, since FileWriter
            // needs it.
            if ((!file.parentFile.ensureExist()).ifTrueLog("Folder not existed.")) {
                return
            }

            // The second argument turns on append mode, so entries accumulate unless clearing was
            // asked for, in which case the file is truncated first.
            val fileWriter = FileWriter(file, isClearningExistingFileContent.not())
            val writer = BufferedWriter(fileWriter)
            val toLog = "${DateTimeOp.getStringNow(DateTimeOp.FORMAT_DATE_TIME_DISPLAY, null)!!}  ---  " +
                combineMsgAndFields(msg, *items)
            // A cleared file holds only this entry with no line break; an appended entry ends with
            // "\n" plus a line separator, leaving an empty line between entries.
            if (isClearningExistingFileContent) {
                writer.write(toLog)
            } else {
                writer.append(toLog).append("\n")
                writer.newLine()
            }
            writer.close()
        } catch (throwable: Throwable) {
            e(throwable)
        }
    }

    /**
     * Prints each non-null entry as separate key, value and class lines followed by a divider, and
     * recurses into nested bundles between "Bundle:" and "End Bundle." markers. The i calls
     * re-enter the synchronized log on the same thread, which the JVM monitor allows.
     */
    private fun log(
            bundle: Bundle,
            dividerCount: Int
    ) {
        divider(dividerCount)
        for (key in bundle.keySet()) {
            val value = bundle[key]
            if (value == null) {
                continue
            }
            if (value is Bundle) {
                i("Bundle: ")
                log(value, 1)
                i("End Bundle.")
                continue
            }
            i("key", key)
            i("value", value)
            i("class", value::class)
            divider()
        }
        divider(dividerCount)
    }

    private fun log(enumeration: Enumeration<*>) {
        divider()
        while (enumeration.hasMoreElements()) {
            val element = enumeration.nextElement()
            i(element?.toString() ?: NULL)
        }
        divider()
    }

    private fun log(collection: Collection<*>) {
        divider()
        for (item in collection) {
            i(item?.toString() ?: NULL)
        }
        divider()
    }

    private fun log(array: Array<*>) {
        divider()
        for (item in array) {
            i(item?.toString() ?: NULL)
        }
        divider()
    }

    /**
     * Builds the file form of a bundle: each non-null entry becomes Key, Value and Class lines,
     * and nested bundles are wrapped in Bundle/End Bundle markers. The whole text is framed by
     * dividerCount copies of DIVIDER, so a count of 3 gives 27 asterisks above and below.
     */
    private fun toString(
            bundle: Bundle,
            dividerCount: Int
    ): String {
        val divider = DIVIDER.repeat(dividerCount)
        var toReturn = StringBuilder()
        for (key in bundle.keySet()) {
            val value = bundle[key]
            var textPiece = ""
            if (value == null) {
                continue
            } else if (value is Bundle) {
                textPiece += "\nBundle:\n" + toString(value, 1) +
                    "\nEnd Bundle."
            } else {
                textPiece += "\nKey: $key" +
                    "\nValue: $value" +
                    "\nClass: ${value::class}"
            }
            toReturn.append(textPiece)
        }
        return toReturn.toString().let { toString ->
            "\n$divider$toString\n$divider"
        }
    }

    private fun toString(
            enumeration: Enumeration<*>
    ): String {
        var toReturn = StringBuilder(DIVIDER)
        while (enumeration.hasMoreElements()) {
            val element = enumeration.nextElement()
            toReturn.append("\n${element?.toString() ?: NULL}")
        }
        return toReturn.append(DIVIDER).toString()
    }

    /**
     * Items go on their own lines after a leading DIVIDER, and the closing DIVIDER follows the
     * last item directly, so ["a", "b"] gives "*********\na\nb*********".
     */
    private fun toString(
            collection: Collection<*>
    ): String {
        var toReturn = StringBuilder(DIVIDER)

        for (item in collection) {
            toReturn.append("\n${item?.toString() ?: NULL}")
        }
        return toReturn.append(DIVIDER).toString()
    }

    private fun toString(
            array: Array<*>
    ): String {
        var toReturn = StringBuilder(DIVIDER)

        for (item in array) {
            toReturn.append("\n${
                item?.toString()
                    ?: NULL
            }")
        }
        return toReturn.append(DIVIDER).toString()
    }

    /**
     * Uses the throwable's own frames, or the current thread's frames when it is null, which then
     * include Logcat's own calls.
     */
    private fun getStackTraces(throwable: Throwable?): Array<StackTraceElement> =
        throwable?.stackTrace
            ?: Thread.currentThread().stackTrace

    /**
     * Returns, in stack order, the class name (not the method) of each frame whose class
     * ClassNameType recognises.
     */
    private fun getMethods(throwable: Throwable?): List<String> {
        val stackTraces = getStackTraces(throwable)
        val toLog = mutableListOf<StackTraceElement>()
        val toReturn = mutableListOf<String>()
        for (methodCall in stackTraces) {
            val className = methodCall.className
            val type = ClassNameType[className] ?: continue
            toLog.add(methodCall)
        }
        for (methodCall in toLog) {
            toReturn.add(methodCall.className)
        }
        return toReturn
    }

    private fun logStackTraces(
            stacktracesLoggingLevel: StackTracesLoggingLevel,
            throwable: Throwable?
    ) {
        if (stacktracesLoggingLevel == StackTracesLoggingLevel.NONE) {
            return
        }
        val stackTraces = getStackTraces(throwable)

        val isLoggingAllClass = stacktracesLoggingLevel == StackTracesLoggingLevel.ALL
        var isLoggingUsefulClasses = false
        for (methodCall in stackTraces) {
            val methodCallString = methodCall.toString()
            val stackTraceText = "at $methodCallString"
            when (ClassNameType[methodCall.className]) {
                // App frames are written with Log.wtf and library frames with Log.e, all under the
                // tag "AndroidRuntime".
                ClassNameType.APP -> {
                    isLoggingUsefulClasses = true
                    Log.wtf(TAG, stackTraceText)
                }
                ClassNameType.MY_LIBRARIES -> {
                    isLoggingUsefulClasses = true
                    Log.e(TAG, stackTraceText)
                }
                else -> {
                    // Frames of unrecognised classes print only at level ALL, and only after an
                    // APP or MY_LIBRARIES frame has been seen. So USEFUL_ONLY prints just
                    // recognised frames, and ALL skips unrecognised frames that come before the
                    // first recognised one.
                    if (!isLoggingAllClass || !isLoggingUsefulClasses) {
                        continue
                    }
                    Log.w(TAG, stackTraceText)
                }
            }
        }
    }

    private fun getStackTracesText(e: Throwable): String {
        if (!isLogging) {
            return ""
        }

        var toReturn = StringBuilder(e.message ?: "")
        for (method in getMethods(e)) {
            toReturn.append("\nat $method")
        }
        return toReturn.toString()
    }

    /**
     * Synchronized on Logcat, so the message, the element lines and the stack frames of one call
     * are not interleaved with another thread's call.
     */
    @Synchronized
    private fun log(
            level: Int,
            msg: String?,
            stacktracesLoggingLevel: StackTracesLoggingLevel,
            e: Throwable? = null,
            vararg variables: Any?
    ) {
        if (!isLogging) {
            return
        }
        val tag = generateTag()

        var specialCaseOfVariables: Any? = null
        // Exception text appears only when the message is non-empty; msg is then added on a new
        // line, so output starts with a line break when there is no exception text.
        val stringOfException = if (isEmpty(e?.message)) "" else "Exception: ${e?.message}"

        val sb = StringBuilder(stringOfException)
        if (!msg.isEmpty()) {
            sb.append("\n$msg")
        }
        // Variables form the text after ": ". None adds nothing, and two or more are joined with
        // ", ". A single one is printed with toString or as "null"; a bundle, map, enumeration,
        // collection or array leaves the suffix empty and is logged element by element afterwards.
        // For example, i("key", "id7") logs "\nkey: id7".
        val pieceOfFields =
            if (isEmpty(variables)) {
                null
            } else if (variables.size != 1) {
                variables.joinToString(separator = ", ") {
                    it?.toString() ?: NULL
                }
            } else {
                val item = variables[0]
                if (item == null) {
                    NULL
                } else if (item !is Bundle &&
                    item !is Map<*, *> &&
                    item !is Enumeration<*> &&
                    item !is Collection<*> &&
                    item !is Array<*>
                ) {
                    item.toString()
                } else {
                    // Containers are logged element by element after the message.
                    specialCaseOfVariables = item
                    ""
                }
            }
        if (pieceOfFields != null) {
            sb.append(": ")
        }
        pieceOfFields?.let {
            sb.append(it)
        }

        val log = sb.toString()
        when (level) {
            Log.VERBOSE -> Log.v(tag, log)
            Log.DEBUG -> Log.d(tag, log)
            Log.INFO -> Log.i(tag, log)
            Log.WARN -> Log.w(tag, log)
            Log.ERROR -> Log.e(tag, log)
            else -> Log.wtf(tag, log)
        }
        specialCaseOfVariables?.let {
            when (it) {
                is Array<*> -> {
                    log(it)
                }
                is Bundle -> {
                    log(it, 3)
                }
                is Collection<*> -> {
                    log(it)
                }
                is Enumeration<*> -> {
                    log(it)
                }
                is Map<*, *> -> {
                    // A map is logged through its entry set, one line per entry's toString.
                    log(it.entries)
                }
                else -> {
                }
            }
        }

        logStackTraces(stacktracesLoggingLevel, e)
    }

    /**
     * Builds the log tag from the first stack frame that belongs to a known class.
     */
    private fun generateTag(): String {
        if (!isLogging) {
            return ""
        }

        val methodCalls = Thread.currentThread().stackTrace

        val toLog = mutableListOf<StackTraceElement>()
        // Frames are kept in stack order, and only the first frame whose class ClassNameType
        // recognises is used for the tag.
        for (methodCall in methodCalls) {
            val type =
                ClassNameType[methodCall.className]
                    ?: continue
            toLog.add(methodCall)
        }

        for (methodCall in toLog) {
            val methodFullName = methodCall.toString()
            val methodName =
                methodFullName.extract(PATTERN_METHOD)
            // The tag is "AndroidRuntime: " plus the method part of that frame, shortened from the
            // start by ellipsize to at most 50 characters; when no frame matches, an error is
            // logged and the tag is empty.
            return "$TAG: ${(methodName ?: "").ellipsize(MAX_TAG_LEN, Ellipsize.START)}"
        }
        Log.e("$TAG Log", "Could not find correct method name.")
        return ""
    }

    private fun getFieldsString(vararg variables: Any?): String {
        if (!isLogging) {
            return ""
        }

        // Same rules as the variables part of log, except that containers are rendered inline
        // through the toString helpers (bundles with three dividers), since a file entry is one
        // write.
        return if (isEmpty(variables)) {
            e("Unreachable.")
            ""
        } else if (variables.size != 1) {
            variables.joinToString(separator = ", ") {
                it?.toString() ?: NULL
            }
        } else {
            val item = variables[0]
            if (item == null) {
                NULL
            } else if (item !is Bundle &&
                item !is Map<*, *> &&
                item !is Enumeration<*> &&
                item !is Collection<*> &&
                item !is Array<*>
            ) {
                item.toString()
            } else {
                when (item) {
                    is Array<*> -> toString(item)
                    is Bundle -> toString(item, 3)
                    is Collection<*> -> toString(item)
                    is Enumeration<*> -> toString(item)
                    is Map<*, *> -> toString(item.entries)
                    else -> e("Unreachable.").let {
                        ""
                    }
                }
            }
        }
    }

    private fun combineMsgAndFields(
            msg: String,
            vararg variables: Any?
    ): String {
        if (!isLogging) {
            return ""
        }

        // The ": " separator is always included, even when the fields text is empty.
        return "$msg${": "}${getFieldsString(*variables)}"
    }

    enum class StackTracesLoggingLevel {
        NONE, USEFUL_ONLY, ALL
    }
}
