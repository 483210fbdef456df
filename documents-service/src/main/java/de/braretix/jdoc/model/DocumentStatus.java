package de.braretix.jdoc.model;

import de.braretix.judoclient.model.TaskStatus;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Status of one document type. asTaskStatus maps it to the client model. NOT_PRESENT and
 * CLEANED_UP both map to NOT_AVAILABLE, so that mapping cannot be reversed.
 */
@ParametersAreNonnullByDefault
public enum DocumentStatus {
    QUEUED {
        @Override
        public TaskStatus asTaskStatus() {
            return TaskStatus.QUEUED;
        }
    },
    PROCESSING {
        @Override
        public TaskStatus asTaskStatus() {
            return TaskStatus.PROCESSING;
        }
    },
    /**
     * The final statuses are PRESENT, CLEANED_UP and UNSUPPORTED; only deletion applies to them.
     */
    PRESENT {
        @Override
        public boolean isFinal() {
            return true;
        }

        @Override
        public TaskStatus asTaskStatus() {
            return TaskStatus.PRESENT;
        }
    },
    /**
     * The only status with isError true. It is not final, so further operations are still allowed
     * on it.
     */
    ERROR {
        @Override
        public boolean isError() {
            return true;
        }

        @Override
        public TaskStatus asTaskStatus() {
            return TaskStatus.ERROR;
        }
    },
    NOT_PRESENT {
        @Override
        public TaskStatus asTaskStatus() {
            return TaskStatus.NOT_AVAILABLE;
        }
    },
    // binary file removed from disk. Although the entry still exists.
    CLEANED_UP {
        @Override
        public boolean isFinal() {
            return true;
        }

        @Override
        public TaskStatus asTaskStatus() {
            return TaskStatus.NOT_AVAILABLE;
        }
    },
    // document not supported
    UNSUPPORTED {
        @Override
        public boolean isFinal() {
            return true;
        }

        @Override
        public TaskStatus asTaskStatus() {
            return TaskStatus.UNSUPPORTED;
        }
    };

    /**
     * Some statuses allow further operations while others reject further processing. This dealt with.
     *
     * @return true if nothing but a deletion will work on this status, false if not.
     */
    public boolean isFinal() {
        return false;
    }

    /**
     * Indicates whether this status represents an error.
     *
     * @return true if the status is an error, false if not.
     */
    public boolean isError() {
        return false;
    }

    /**
     * Abstract, so every new constant has to pick a client TaskStatus.
     */
    @Nonnull
    public abstract TaskStatus asTaskStatus();
}
