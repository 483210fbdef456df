package de.braretix.jdoc.presentation;

import de.braretix.jdoc.rest.exceptions.DocumentRepositoryAPIException;
import de.braretix.jdoc.rest.model.message.BasicErrorResponse;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.servlet.mvc.method.annotation.ResponseEntityExceptionHandler;

/**
 * Exception interception class that provides error responses to the
 * requesting client.
 */
@ControllerAdvice
@ParametersAreNonnullByDefault
public class DocumentExceptionHandler extends ResponseEntityExceptionHandler {
  /**
   * Build up the response body object out of a String-based message and a
   * status code
   *
   * @param status  the HTTP status code
   * @param message a message describing the error
   *
   * @return the response entity
   */
  @Nonnull
  private ResponseEntity<BasicErrorResponse> createErrorResponseEntity(
          final HttpStatus status,
          final String message) {
    return new ResponseEntity<>(new BasicErrorResponse(message), status);
  }

  /**
   * Handle the publicly exposed REST API exceptions
   *
   * @param ex exception that comes with useful messages for the user of the
   *           REST API
   *
   * @return Response entity holding the error message that is presented to the
   * client
   */
  @Nonnull
  @ExceptionHandler(DocumentRepositoryAPIException.class)
  public ResponseEntity<BasicErrorResponse> handleAPIException(
          final DocumentRepositoryAPIException ex) {

    // API exceptions always answer 400, and their message reaches the client unchanged.
    return createErrorResponseEntity(HttpStatus.BAD_REQUEST, ex.getMessage());
  }

  /**
   * Handle internal runtime exceptions
   *
   * @param re exception that comes with an unsatisfactory message for the user
   *           of the REST API, hence it is wrapped
   *
   * @return Generic Response entity telling the client that something went
   * wrong
   */
  @Nonnull
  @ExceptionHandler(RuntimeException.class)
  public ResponseEntity<BasicErrorResponse> handleGenericRuntimeException(
          final RuntimeException re) {
    // Spring picks the closest matching handler, so DocumentRepositoryAPIException and the
    // standard Spring MVC exceptions handled by the base class never reach this 500 response.
    return createErrorResponseEntity(
            HttpStatus.INTERNAL_SERVER_ERROR,
            "Invalid exception handling for error : " + re.getMessage());
  }

  /**
   * Handle all other internal exceptions
   *
   * @param e exception that comes with an unsatisfactory message for the user
   *          of the REST API, hence it is wrapped
   *
   * @return Generic Response entity telling the client that something went
   * wrong
   */
  @Nonnull
  @ExceptionHandler(Exception.class)
  public ResponseEntity<BasicErrorResponse> handleGenericException(
          final Exception e) {
    // Covers checked exceptions the other handlers miss; a null message shows up as the text
    // "null".
    return createErrorResponseEntity(
            HttpStatus.INTERNAL_SERVER_ERROR,
            "Invalid exception handling for error : " + e.getMessage());
  }
}
