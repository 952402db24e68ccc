package util.errors;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;

public abstract class LazyFactory {
    /**
     * Kotlin's synchronized lazy: the initializer runs once, on first read.
     */
    public static <T> Lazy<T> create(Function0<? extends T> initializer) {
        return LazyKt.lazy(initializer);
    }
}
