package de.braretix.jdoc.rest.model.message;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import javax.annotation.Nonnull;

/**
 * Basic error response which includes info about the error.
 */
public class BasicErrorResponse
{
  /**
   * Serialized under the JSON key "message". The non-null annotation states the contract, but
   * nothing here checks it.
   */
  private final String _message;

  /**
   * creates a Basic Error Response
   */
  @JsonCreator
  public BasicErrorResponse(@JsonProperty("message") @Nonnull String message)
  {
    _message = message;
  }

  @Nonnull
  public String getMessage()
  {
    return _message;
  }

}
