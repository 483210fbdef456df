/*
 * Holds one task's id and status. ConversionStatusClient writes it with a plain Jackson mapper,
 * which reaches the private fields only through the public getters and sends the enum by its
 * constant name.
 */
package de.braretix.judoclient.model;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Status message of one conversion task, sent as JSON {"id": "...", "status": "..."}.
 */
@ParametersAreNonnullByDefault
public class ConversionStatus {

    private final String _id;
    private final TaskStatus _status;

    public ConversionStatus(final String id, final TaskStatus status) {
        _id = id;
        _status = status;
    }

    @Nonnull
    public String getId() {
        return _id;
    }

    @Nonnull
    public TaskStatus getStatus() {
        return _status;
    }
}
