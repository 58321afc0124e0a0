// Stand-in for DataFixerUpper's Either (com.mojang.datafixers.util.Either): holds either a left or a
// right value.
package com.mojang.datafixers.util;

import java.util.Optional;
import java.util.function.Consumer;

public final class Either<L, R> {
    private final L leftValue;
    private final R rightValue;
    private final boolean isLeft;

    private Either(L leftValue, R rightValue, boolean isLeft) {
        this.leftValue = leftValue;
        this.rightValue = rightValue;
        this.isLeft = isLeft;
    }

    public static <L, R> Either<L, R> left(L value) {
        return new Either<>(value, null, true);
    }

    public static <L, R> Either<L, R> right(R value) {
        return new Either<>(null, value, false);
    }

    public Optional<L> left() {
        return isLeft ? Optional.ofNullable(leftValue) : Optional.empty();
    }

    public Optional<R> right() {
        return isLeft ? Optional.empty() : Optional.ofNullable(rightValue);
    }

    /** Runs the action on the left value, if this is a left; returns this. */
    public Either<L, R> ifLeft(Consumer<? super L> action) {
        if (isLeft) {
            action.accept(leftValue);
        }
        return this;
    }

    /** Runs the action on the right value, if this is a right; returns this. */
    public Either<L, R> ifRight(Consumer<? super R> action) {
        if (!isLeft) {
            action.accept(rightValue);
        }
        return this;
    }

    @Override
    public String toString() {
        return isLeft ? "Left[" + leftValue + "]" : "Right[" + rightValue + "]";
    }
}
