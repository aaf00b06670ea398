/*
 * A JSONObject whose put methods catch and log any exception through Logcat, then return the same
 * object so calls can be chained without try blocks. Dates are stored as strings in the dateFormat
 * given at construction. Null values can be stored as JSONObject.NULL so that the key stays
 * present.
 */
package com.zennorix

import com.zennorix.operations.DateTimeOp
import java.util.Date
import org.json.JSONObject

class AdvancedJSONObject @JvmOverloads constructor(
        private val dateFormat: String = DateTimeOp.FORMAT_DATE_TIME_STANDARD
): JSONObject() {
    fun putOrJSONNull(name: String, value: Any?): AdvancedJSONObject
    {
        try
        {
            // JSONObject.put with a null value removes the key. Using NULL instead keeps the key
            // with an explicit JSON null.
            super.put(name, value ?: NULL)
        }
        catch (ex: Throwable)
        {
            Logcat.e(ex)
        }
        return this
    }

    override fun put(name: String, value: Boolean): AdvancedJSONObject {
        try
        {
            super.put(name, value)
        }
        catch (ex: Throwable)
        {
            Logcat.e(ex)
        }
        return this
    }

    override fun put(name: String, value: Double): AdvancedJSONObject
    {
        try
        {
            // JSONObject.put throws for NaN or infinite doubles. That exception is logged here,
            // and the key is left unset.
            super.put(name, value)
        }
        catch (ex: Throwable)
        {
            Logcat.e(ex)
        }
        return this
    }

    override fun put(name: String, value: Int): AdvancedJSONObject
    {
        try
        {
            super.put(name, value)
        }
        catch (ex: Throwable)
        {
            Logcat.e(ex)
        }
        return this
    }

    override fun put(name: String, value: Long): AdvancedJSONObject
    {
        try
        {
            super.put(name, value)
        }
        catch (ex: Throwable)
        {
            Logcat.e(ex)
        }
        return this
    }

    override fun put(name: String, value: Any): AdvancedJSONObject
    {
        try
        {
            super.put(name, value)
        }
        catch (ex: Throwable)
        {
            Logcat.e(ex)
        }
        return this
    }
    
    fun putDate(name: String, date:Date?): AdvancedJSONObject{
        try
        {
            // The !! turns a null date into a NullPointerException, which the catch logs, so no
            // key is added. putDateOrJSONNull stores NULL for a null date instead.
            super.put(name, DateTimeOp.getString(date!!, dateFormat))
        }
        catch (ex: Throwable)
        {
            Logcat.e(ex)
        }
        
        return this
    }
    
    fun putDateOrJSONNull(name: String, date:Date?): AdvancedJSONObject{
        if(date != null)
        {
            try
            {
                super.put(name, DateTimeOp.getString(date, dateFormat))
            }
            catch (ex: Throwable)
            {
                Logcat.e(ex)
            }
        }
        else
            put(name, NULL)
        
        return this
    }

}
