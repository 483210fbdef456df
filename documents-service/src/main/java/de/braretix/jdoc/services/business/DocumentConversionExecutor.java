package de.braretix.jdoc.services.business;

/**
 * Executes document conversions.
 *
 */
public interface DocumentConversionExecutor
{

    /**
     * Submits one document conversion for execution if a conversion request is pending.
     */
    void doOneConversion();

}
