package de.braretix.jdoc.util;

import java.util.Arrays;

import javax.annotation.Nonnull;

/**
 * Base of immutable value objects: equality, hash code and text come from the values given to the
 * constructor.
 */
public abstract class AbstractImmutableEqualsObject {

    private final Object[] _values;

    protected AbstractImmutableEqualsObject(@Nonnull final Object... values) {
        _values = values.clone();
    }

    @Override
    public boolean equals(final Object other) {
        return other == this || (other != null && other.getClass() == getClass()
                && Arrays.equals(_values, ((AbstractImmutableEqualsObject) other)._values));
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(_values);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + Arrays.toString(_values);
    }
}
