// Stand-in for DataFixerUpper's Codec: turns serialized input into a value (a unit codec always gives its value).
package com.mojang.serialization;

import java.util.function.Supplier;

@FunctionalInterface
public interface Codec<A> {
    /**
     * Returns the value directly; DataFixerUpper's decode takes DynamicOps and returns a
     * DataResult.
     */
    A decode(Object input);

    static <A> Codec<A> unit(A value) {
        return input -> value;
    }

    static <A> Codec<A> unit(Supplier<A> value) {
        return input -> value.get();
    }
}
