// Stand-in for DataFixerUpper's MapCodec: turns a map of named fields into a value (a unit codec ignores the fields).
package com.mojang.serialization;

import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;

public final class MapCodec<A> {
    private final Function<Map<String, ?>, A> decoder;

    private MapCodec(Function<Map<String, ?>, A> decoder) {
        this.decoder = decoder;
    }

    public static <A> MapCodec<A> unit(A value) {
        return unit(() -> value);
    }

    public static <A> MapCodec<A> unit(Supplier<A> value) {
        return new MapCodec<>(input -> value.get());
    }

    public A decode(Map<String, ?> input) {
        return decoder.apply(input);
    }
}
