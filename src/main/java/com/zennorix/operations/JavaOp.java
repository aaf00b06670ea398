/*
 * Returns the class given as the index-th type argument of the object's generic superclass, or
 * null for a null object.
 */
package com.zennorix.operations;

import static com.zennorix.operations.NullEmptyOpKt.ifNullLog;

import java.lang.reflect.ParameterizedType;

public class JavaOp {
	public static Class<?> getGenericClass(Object obj, int index){
		if(ifNullLog(obj))
			return null;

		ParameterizedType type = (ParameterizedType) obj.getClass().getGenericSuperclass();
		if(ifNullLog(type))
			return null;

		return (Class<?>) type.getActualTypeArguments()[index];
	}
}
