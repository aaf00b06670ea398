/*
 * Reads an XML resource into a Bundle through Resources.parseBundleExtras. The first start tag
 * must be the given root tag, which is "extras" by default. A wrong root tag or an empty document
 * is logged and gives null, and the parser is closed in every case.
 */
package com.zennorix

import android.content.res.Resources
import android.os.Bundle
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException

/**
 * Reads a [Bundle] of extras from an XML resource whose root tag is [rootTag]
 */
internal object ExtrasResources {

    private const val TAG_EXTRAS = "extras"

    fun get(res: Resources, resId: Int): Bundle? {
        return get(res, TAG_EXTRAS, resId)
    }

    fun get(res: Resources, rootTag: String, resId: Int): Bundle? {
        val parser = res.getXml(resId)
        var result: Bundle? = null

        try
        {
            while (true)
            {
                val eventType = parser.next()

                // Only the first start tag or the end of the document ends the loop. Earlier
                // events, such as START_DOCUMENT, are skipped.
                if (eventType == XmlPullParser.START_TAG || eventType == XmlPullParser.END_DOCUMENT)
                {
                    if (eventType == XmlPullParser.START_TAG)
                    {
                        if (parser.name != rootTag)
                            throw XmlPullParserException("Unknown start tag. Should be '$rootTag'")

                        // result is set before parsing, so a failure inside parseBundleExtras
                        // still returns the partly filled Bundle.
                        result = Bundle()
                        res.parseBundleExtras(parser, result)
                    }
                    else
                        throw XmlPullParserException("No start tag found")

                    break
                }
            }
        }
        catch (ex: Exception)
        {
            Logcat.e(ex)
        }
        finally
        {
            parser.close()
        }

        return result
    }
}
