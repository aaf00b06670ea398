/*
 * Wraps a Java Runnable as a Kotlin no-argument function that runs it and returns Unit.
 */
package com.zennorix;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public class Kotlin {

    public static Function0<Unit> toUnitFunction(Runnable runnable) {
        return () -> {
            runnable.run();
            return Unit.INSTANCE;
        };
    }


}
