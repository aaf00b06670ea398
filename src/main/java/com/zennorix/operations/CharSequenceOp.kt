/*
 * Text helpers for formatting, ellipsizing, HTML wrapping, matching and joining. The join
 * functions for maps, arrays and collections all work the same way: each kept item is appended
 * after a separator, and the one leading separator is removed at the end, so n items give n-1
 * separators. The styled variants build a SpannableStringBuilder and choose a Style for each item
 * by index modulo the number of styles. Items flagged by ifNullLog or ifEmptyLog are skipped
 * rather than joined. When the separator check fails, these functions return null instead of text.
 */
package com.zennorix.operations

import android.content.Context
import android.os.Build
import android.text.Html
import android.text.SpannableStringBuilder
import android.util.Patterns
import com.zennorix.Logcat
import java.util.AbstractMap
import java.util.Locale
import java.util.regex.Pattern

/**
 * Both format wrappers replace null arguments with "" so a %s placeholder prints nothing rather
 * than the text "null".
 */
object CharSequenceOp {
    @JvmStatic
    fun format(format: String, vararg objects: Any?): String? {
        // When ifEmptyLog(format, objects) returns true, null is returned before any formatting is
        // attempted.
        if (
            ifEmptyLog(format, objects)
        ) {
            return null
        }
        arrayOf(*objects).apply {
            for (i in indices) {
                if (this[i] == null) this[i] = ""
            }
        }.run {
            // java.lang.String.format uses the default locale, so numeric placeholders follow the
            // device locale. A placeholder that does not match its argument throws, and nothing
            // here catches it.
            return java.lang.String.format(format, *this)
        }
    }

    @JvmStatic
    fun format(context: Context, resId: Int, vararg objects: Any?): String {
        // Nulls are replaced the same way, but this overload makes no empty check before
        // context.getString formats the resource with the arguments.
        arrayOf(*objects).apply {
            for (i in indices) {
                if (this[i] == null) this[i] = ""
            }
        }.run {
            return context.getString(resId, *this)
        }
    }
}

const val DEFAULT_SEPARATOR = ","
const val DOTS = "..."

enum class Ellipsize {
    /**
     * the text will be ellipsized at the END of the text.
     */
    END,
    /**
     * The text will be ellipsized START of the text.
     */
    START,
    /**
     * the text will be ellipsized at the MIDDLE of the text.
     */
    MIDDLE,
}

/**
 * Maps each character to its numeric value, so the array always has one slot per character. A
 * character that parseInt rejects becomes -1 and is logged. For example, "4a2" gives [4, -1, 2].
 */
fun String.toSingleDigits(): IntArray {
	val result = IntArray(length)
	for (i in 0 until length) {
		val digitString = substring(i, i + 1)
		try {
			result[i] = Integer.parseInt(digitString)
		} catch (e: Throwable) {
			result[i] = -1
			Logcat.e(e, Logcat.StackTracesLoggingLevel.USEFUL_ONLY)
		}
	}
	return result
}

fun String.ellipsize(maxCharacters: Int, ellipsize: Ellipsize): String {
	// The ellipsis uses 3 characters. This check also keeps maxCharacters - 3, used as a substring
	// bound below, from going negative.
	if (maxCharacters < 3) throw IllegalArgumentException("maxCharacters must be at least 3 because the ellipsis already take up 3 characters")
	val length = length
	if (length <= maxCharacters) return this  //return directly because the end result is the same
	return when (ellipsize) {
		Ellipsize.START -> {
			// Keeps the last maxCharacters - 3 characters. For a 20-char text with max 10, this is
			// substring(13), which has 7 chars; with "..." in front the result has 10.
			val substring = substring((length - maxCharacters + 3).coerceAtLeast(3))
			"$DOTS$substring"
		}
		Ellipsize.END -> substring(0, maxCharacters - 3) + DOTS
		Ellipsize.MIDDLE -> {
			// The end part gets half of maxCharacters, rounded down, and the start part gets what
			// is left after the dots. For max 11 on a 20-char text: half is 5, so the result is
			// the first 3 chars, "...", then the last 5, 11 in all.
			val haftCharacters = maxCharacters / 2
			val endSubstring = substring(length - haftCharacters)
			val startSubstring = substring(0, maxCharacters - 3 - haftCharacters)
			startSubstring + DOTS + endSubstring
		}
	}
}

/**
 * matches() requires the whole string to fit Patterns.EMAIL_ADDRESS, so surrounding spaces make it
 * false.
 */
fun String.isEmail(): Boolean = Patterns.EMAIL_ADDRESS.matcher(this).matches()

/**
 * Each tag wraps around the previous result, so the first tag ends up innermost: "x" with ("b",
 * "i") becomes "<i><b>x</b></i>" before parsing. Tags that ifEmptyLog flags are skipped. If the
 * tags array itself is flagged, the receiver is returned unparsed.
 */
fun CharSequence.wrappedByHTMLTag(vararg tags: String): CharSequence = if (ifEmptyLog(tags)) this else {
	var htmlCode = toString()
	for (tag in tags)
		if (tag.ifEmptyLog().not()) htmlCode = "<$tag>$htmlCode</$tag>"
	// API 24 and above need an explicit mode, and FROM_HTML_MODE_LEGACY is passed there. Older
	// levels use the single-argument call.
	if (Build.VERSION.SDK_INT >= 24) Html.fromHtml(htmlCode, Html.FROM_HTML_MODE_LEGACY) else Html.fromHtml(htmlCode)
}

fun CharSequence.fromHTML(): CharSequence = if (Build.VERSION.SDK_INT >= 24) Html.fromHtml(toString(), Html.FROM_HTML_MODE_LEGACY) else Html.fromHtml(toString())

/**
 * Both sides are lowercased with Locale.ENGLISH, so the result does not depend on the device
 * locale. A filter that ifNullLog flags gives false.
 */
fun String.containsIgnoreCase(filter: String): Boolean =
	if (filter.ifNullLog()) false
	else lowercase(Locale.ENGLISH).contains(filter.lowercase(Locale.ENGLISH))

@Throws(Throwable::class)
fun <T> String.buildCollectionFromString(holder: MutableCollection<T>, extractor: StringObjectExtractor<T>) = buildCollectionFromString(holder, DEFAULT_SEPARATOR, extractor)

/**
 * Splits the string by the separator, which is used as a regular expression, and adds every extracted object to the holder.
 */
@Throws(Throwable::class)
fun <T> String.buildCollectionFromString(holder: MutableCollection<T>, separator: String, extractor: StringObjectExtractor<T>) {
	// Returns without adding anything when the receiver is empty, the holder is flagged, or the
	// separator or extractor is flagged.
	if (isEmpty() || holder.ifNullLog() || ifEmptyLog(separator, extractor)) return
	// The separator is a regex, so "." or "|" must be escaped. Only trailing empty pieces are
	// dropped: "a,,b,," yields "a", "", "b", and the empty middle piece still reaches the
	// extractor. An extractor exception propagates, and items already added stay in the holder.
	split(separator.toRegex())
			.dropLastWhile(String::isEmpty)
			.forEach {
				holder.add(extractor.get(it))
			}
}

fun AbstractMap<String, String>.toString(separatorBetweenKeyValue: String, separatorBetweenEntrySet: String, styleSeparatorBetweenKeyValue: Style?, styleSeparatorBetweenEntrySet: Style?, styleKeys: Array<Style>, styleValues: Array<Style>): SpannableStringBuilder? {
	// Returns null when either separator is flagged. An empty map gives an empty builder.
	if (ifEmptyLog(separatorBetweenEntrySet, separatorBetweenKeyValue)) return null
	
	val spannableStringBuilder = SpannableStringBuilder()
	
	if (isEmpty()) return spannableStringBuilder.append("")
	// The separators are styled once, and the same text is then appended before every entry.
	val betweenKeyValue = styleSeparatorBetweenKeyValue?.getStyledText(separatorBetweenKeyValue) ?: separatorBetweenKeyValue
	val betweenEntrySet = styleSeparatorBetweenEntrySet?.getStyledText(separatorBetweenEntrySet) ?: separatorBetweenEntrySet

	val hasKeyStyle = isEmpty(styleKeys).not()
	val hasValueStyle = isEmpty(styleValues).not()
	
	// index grows only when an entry is appended, so skipped entries do not shift the style cycle.
	// With two key styles, the appended entries 0, 1 and 2 use styles 0, 1 and 0.
	var index = 0
	for (entry in this)
	{
		if (entry.ifNullLog()) continue
		var key:CharSequence  = entry.key
		if (key.ifEmptyLog()) continue
		var value:CharSequence  = entry.value
		if(hasKeyStyle) key = styleKeys[index % styleKeys.size].getStyledText(key)
		if(hasValueStyle) value = styleValues[index  % styleValues.size].getStyledText(value)
		spannableStringBuilder.append(betweenEntrySet)
		spannableStringBuilder.append(key)
		spannableStringBuilder.append(betweenKeyValue)
		spannableStringBuilder.append(value)
		index++
	}
	// The leading separator is deleted only when the builder is longer than it. If every entry was
	// skipped, the empty builder is returned as it is.
	return if (spannableStringBuilder.length > betweenEntrySet.length)
		spannableStringBuilder.delete(0, betweenEntrySet.length)
	else
		spannableStringBuilder
}

fun AbstractMap<String, String>.toString(separatorBetweenKeyValue: String, separatorBetweenEntrySet: String): String? {
	if (ifEmptyLog(separatorBetweenEntrySet, separatorBetweenKeyValue)) return null
	// Same skip rules as the styled variant. Values are appended as they are, even when empty.
	if (isEmpty()) return ""
	val stringBuilder = StringBuilder()
	for (pair in this)
	{
		if (pair.ifNullLog()) continue
		val key = pair.key
		if (key.ifEmptyLog()) continue
		val value = pair.value
		stringBuilder
		.append(separatorBetweenEntrySet)
		.append(key)
		.append(separatorBetweenKeyValue)
		.append(value)
	}
	// For example, with "=" and ";", the entries a=1 and b=2 build ";a=1;b=2", and cutting the
	// first separator leaves "a=1;b=2".
	return with(stringBuilder.toString()) {
		if (length > separatorBetweenEntrySet.length)
		{
			substring(separatorBetweenEntrySet.length)
		} else {
			this
		}
	}
}

fun Array<out String>.toString(separator: String, styleSeparator: Style?, vararg styleTexts: Style): SpannableStringBuilder? {
	if (separator.ifEmptyLog()) return null
	
	val spannableStringBuilder = SpannableStringBuilder()
	if (isEmpty()) return spannableStringBuilder.append("")
	val builderSeparator:CharSequence = styleSeparator?.getStyledText(separator) ?: separator

	// i is the position in the array and also counts skipped nulls, so the style follows the
	// original position. With two styles, [a, null, c] gives both a (i=0) and c (i=2) style 0.
	for ((i, value) in withIndex())
	{
		if (value.ifNullLog()) continue
		
		spannableStringBuilder.append(builderSeparator)
		
		val v = if (isEmpty(styleTexts)) value else styleTexts[i % styleTexts.size].getStyledText(value)
		spannableStringBuilder.append(v)
	}
	
	return if (spannableStringBuilder.length > builderSeparator.length)
		spannableStringBuilder.delete(0, builderSeparator.length)
	else
		spannableStringBuilder
}

fun <T:Any?> Array<out T>.toString(separator: String): String? {
	// The separator only has to pass ifNullLog. Strings are appended directly and other items
	// through toString(), so [1, null, 3] joined with "-" gives "1-3".
	if (separator.ifNullLog()) return null
	if (isEmpty()) return ""
	val stringBuilder = StringBuilder()
	for (value in this)
	{
		if (value.ifNullLog()) continue
		stringBuilder.append(separator)
		val valueString = (value as? String) ?: value.toString()
		stringBuilder.append(valueString)
	}
	return with(stringBuilder.toString()) {
		if (length > separator.length)
		{
			substring(separator.length)
		} else {
			this
		}
	}
}

fun Array<out Map<String, String>>.toString(key: String, separator: String, styleSeparator: Style?, vararg styleTexts: Style): SpannableStringBuilder? {
	if (separator.ifEmptyLog()) return null
	
	val spannableStringBuilder = SpannableStringBuilder()
	if (isEmpty()) return spannableStringBuilder.append("")
	val builderSeparator:CharSequence = styleSeparator?.getStyledText(separator) ?: separator
	
	for ((i, value) in withIndex())
	{
		if (value.ifNullLog()) continue
		
		spannableStringBuilder.append(builderSeparator)
		
		// The lookup is null when a map lacks key. When styles are given, the !! then throws, so
		// every non-null map must contain key in that case.
		var v: CharSequence? = value[key]
		if (isEmpty(styleTexts).not()) v = styleTexts[i % styleTexts.size].getStyledText(v!!)
		spannableStringBuilder.append(v)
	}
	
	return if (spannableStringBuilder.length > builderSeparator.length)
		spannableStringBuilder.delete(0, builderSeparator.length)
	else
		spannableStringBuilder
}

fun Array<out Map<String, String>>.toString(key: String, separator: String): String? {
	// A map without key contributes the text "null", because StringBuilder appends null that way.
	// For example, [{k=a}, {}] with "," and key "k" gives "a,null".
	if (separator.ifNullLog() || key.ifEmptyLog()) return null
	if (isEmpty()) return ""
	val stringBuilder = StringBuilder()
	for (value in this)
	{
		if (value.ifNullLog()) continue
		stringBuilder
				.append(separator)
				.append(value[key])
	}
	return with(stringBuilder.toString()) {
		if (length > separator.length)
		{
			substring(separator.length)
		} else {
			this
		}
	}
}

fun <T> Array<out T>.toString(separator: String, objectStringExtractor: ObjectStringExtractor<T>, styleSeparator: Style?, vararg styleTexts: Style): SpannableStringBuilder? {
	if (ifEmptyLog(separator, objectStringExtractor)) return null
	
	val spannableStringBuilder = SpannableStringBuilder()
	if (isEmpty()) return spannableStringBuilder.append("")
	val builderSeparator:CharSequence = styleSeparator?.getStyledText(separator) ?: separator
	
	for ((i, value) in withIndex())
	{
		if (value.ifNullLog()) continue
		
		spannableStringBuilder.append(builderSeparator)
		
		// The extractor supplies the text for each non-null item, and that text is then styled by
		// the item's array position.
		var v: CharSequence = objectStringExtractor.get(value)
		if (isEmpty(styleTexts).not()) v = styleTexts[i % styleTexts.size].getStyledText(v)
		spannableStringBuilder.append(v)
	}
	
	return if (spannableStringBuilder.length > builderSeparator.length)
		spannableStringBuilder.delete(0, builderSeparator.length)
	else
		spannableStringBuilder
}

fun <T> Array<out T>.toString(separator: String, objectStringExtractor: ObjectStringExtractor<T>): String? {
	if (ifEmptyLog(separator, objectStringExtractor)) return null
	if (isEmpty()) return ""
	val stringBuilder = StringBuilder()
	for (value in this)
	{
		if (value.ifNullLog()) continue
		stringBuilder
		.append(separator)
		.append(objectStringExtractor.get(value))
	}
	return with(stringBuilder.toString()) {
		if (length > separator.length)
		{
			substring(separator.length)
		} else {
			this
		}
	}
}

/**
 * Joins with "," using the extractor below, which takes strings as they are and calls toString()
 * on anything else.
 */
fun <T> Collection<T>.toStringWithDefaultSeperator(): String? = toString(DEFAULT_SEPARATOR)
fun <T : Any?> Collection<T>.toString(objectStringExtractor: ObjectStringExtractor<T>): String? = toString(DEFAULT_SEPARATOR, objectStringExtractor)
fun <T:Any?> Collection<T>.toString(separator: String): String? = toString(separator, object : ObjectStringExtractor<T> {
	override fun get(s: T): String = (s as? String) ?: s.toString()
})

fun <T : Any?> Collection<T>.toString(separator: String, objectStringExtractor: ObjectStringExtractor<T>): String? {
	if (ifEmptyLog(separator, objectStringExtractor)) return null
	if (isEmpty()) return ""
	val stringBuilder = StringBuilder()
	for (value in this)
	{
		if (value.ifNullLog()) continue
		stringBuilder
				.append(separator)
				.append(objectStringExtractor.get(value))
	}
	return with(stringBuilder.toString()) {
		if (length > separator.length)
		{
			substring(separator.length)
		} else {
			this
		}
	}
}

fun <T : Any?> Collection<T>.toString(separator: String, objectStringExtractor: ObjectStringExtractor<T>, styleSeparator: Style?, vararg styleTexts: Style): SpannableStringBuilder? {
	if (ifEmptyLog(separator, objectStringExtractor)) return null
	
	val spannableStringBuilder = SpannableStringBuilder()
	if (isEmpty()) return spannableStringBuilder.append("")
	val builderSeparator:CharSequence = styleSeparator?.getStyledText(separator) ?: separator
	
	// return@forEachIndexed skips only the current item, like continue. i still counts skipped
	// nulls when styles are chosen.
	forEachIndexed { i, value ->
		
		if (value.ifNullLog()) return@forEachIndexed
		
		spannableStringBuilder.append(builderSeparator)
		
		var v: CharSequence = objectStringExtractor.get(value)
		if (isEmpty(styleTexts).not()) v = styleTexts[i % styleTexts.size].getStyledText(v)
		spannableStringBuilder.append(v)
	}
	
	return if (spannableStringBuilder.length > builderSeparator.length)
		spannableStringBuilder.delete(0, builderSeparator.length)
	else
		spannableStringBuilder
}
fun String.containsDigits(): Boolean = matches(Regex(".*\\d+.*")) // any number of any characters followed by a decimal digit followed by any number of any characters
/**
 * Accepts only ASCII letters, digits, "+", "/" and "=": "ab+/=9" gives true and "a-b" gives false.
 * The * in the pattern would accept "", so empty input is rejected only through ifEmptyLog(this).
 */
fun String.isAlphaNumeric(): Boolean = ifEmptyLog(this).not() && matches(Regex("^[+/=a-zA-Z0-9]*$"))
@JvmOverloads
fun String.extract(regex:String, group:Int = 0):String?
{
	// Returns null when the string or the regex is flagged.
	if (ifEmptyLog(this, regex)) return null
	val pattern = Pattern.compile(regex)
	val matcher = pattern.matcher(this)
	// find() takes the first match anywhere in the string, not a whole-string match.
	// "id=42;id=7".extract("id=(\\d+)", 1) gives "42", and group 0 is the whole match. A group
	// number above the pattern's group count makes Matcher throw IndexOutOfBoundsException.
	return if (matcher.find()) {
		matcher.group(group)
	}else{
		Logcat.e("There is no string with the pattern $regex in the string \"$this\"")
		null
	}
}
