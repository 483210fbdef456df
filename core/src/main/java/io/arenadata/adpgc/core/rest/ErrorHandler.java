/*
 * Turns exceptions thrown by controllers into HTTP responses, mapping each exception type to a
 * status code. Most handlers build a JSON Error body through toResponseEntity and toError, which
 * fill in the status code and reason phrase, and then add a message taken from the exception or
 * assembled from validation details. The unauthorized handler instead returns an UnauthorizedError
 * stamped with the request path and the injected clock's time. Any exception that no other handler
 * matches reaches commonErrorHandler, which logs it under a random id and returns only that id as
 * plain text.
 */
package io.arenadata.adpgc.core.rest;

import io.arenadata.adpgc.core.api.model.Error;
import io.arenadata.adpgc.core.api.model.UnauthorizedError;
import io.arenadata.adpgc.core.exception.FunctionalityDisabledException;
import io.arenadata.adpgc.core.exception.ResourceAlreadyExistsException;
import io.arenadata.adpgc.core.exception.ResourceNotFoundException;
import io.arenadata.adpgc.core.exception.UnauthorizedException;

import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.validation.ConstraintViolationException;

import java.time.Clock;
import java.time.ZoneOffset;
import java.util.Arrays;
import java.util.Optional;
import java.util.UUID;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.InvalidPropertyException;
import org.springframework.context.MessageSourceResolvable;
import org.springframework.http.HttpStatus;
import org.springframework.http.HttpStatusCode;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.http.converter.HttpMessageNotReadableException;
import org.springframework.validation.ObjectError;
import org.springframework.web.bind.MethodArgumentNotValidException;
import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.method.annotation.MethodArgumentTypeMismatchException;
import org.springframework.web.servlet.resource.NoResourceFoundException;

@Slf4j
@ControllerAdvice
@RequiredArgsConstructor
public class ErrorHandler {
    /**
     * This fragment is cut out of unreadable-body messages so the client sees only the rest of the
     * parser's text.
     */
    private final static String UNHELPFUL_MESSAGE_PART = "Source: REDACTED (`StreamReadFeature.INCLUDE_SOURCE_IN_LOCATION` disabled); ";
    private final Clock clock;

    @ExceptionHandler(ResourceNotFoundException.class)
    public ResponseEntity<Error> handleResourceNotFoundException(ResourceNotFoundException e) {
        return toResponseEntity(HttpStatus.NOT_FOUND, e);
    }

    @ExceptionHandler(ResourceAlreadyExistsException.class)
    public ResponseEntity<Error> handleResourceAlreadyExistsException(ResourceAlreadyExistsException e) {
        return toResponseEntity(HttpStatus.CONFLICT, e);
    }

    @ExceptionHandler(NoResourceFoundException.class)
    public ResponseEntity<Error> handleNoResourceFoundException(NoResourceFoundException e) {
        // Spring picks the handler whose exception type is closest, so this exception gets 404
        // here even though the ServletException handler below would also match it.
        return toResponseEntity(HttpStatus.NOT_FOUND, e);
    }

    @ExceptionHandler(IllegalArgumentException.class)
    public ResponseEntity<Error> handleIllegalArgumentException(IllegalArgumentException e) {
        return toResponseEntity(HttpStatus.UNPROCESSABLE_ENTITY, e);
    }

    @ExceptionHandler(IllegalStateException.class)
    public ResponseEntity<Error> handleIllegalStateException(IllegalStateException e) {
        return toResponseEntity(HttpStatus.UNPROCESSABLE_ENTITY, e);
    }

    @ExceptionHandler(HttpMessageNotReadableException.class)
    public ResponseEntity<Error> badRequestNotReadableHandler(HttpMessageNotReadableException e) {
        // Only this exact substring is removed, so any other wording of the location text passes
        // through unchanged.
        String message = e.getMessage().replace(UNHELPFUL_MESSAGE_PART, "");
        return new ResponseEntity<>(toError(HttpStatus.BAD_REQUEST).message(message), HttpStatus.BAD_REQUEST);
    }

    @ExceptionHandler(MethodArgumentTypeMismatchException.class)
    public ResponseEntity<Error> badRequestArgumentTypeMismatchHandler(MethodArgumentTypeMismatchException e) {
        String parameterName = e.getName();
        // The cause's message is preferred. If there is no cause, or the cause has a null message,
        // the Optional is empty and the exception's own message is used.
        String exceptionMessage = Optional.ofNullable(e.getCause()).map(Throwable::getMessage).orElse(e.getMessage());
        String message = "Invalid parameter [%s]: [%s]".formatted(parameterName, exceptionMessage);

        return new ResponseEntity<>(toError(HttpStatus.BAD_REQUEST).message(message), HttpStatus.BAD_REQUEST);
    }

    @ExceptionHandler(MethodArgumentNotValidException.class)
    public ResponseEntity<?> badRequestArgumentNotValidHandler(MethodArgumentNotValidException e) {
        // Every global and field error becomes one entry via getErrorMessage, and the entries are
        // joined with "; " after a single "Invalid parameters: " prefix.
        String message = "Invalid parameters: " + e.getBindingResult().getAllErrors().stream()
                .map(ErrorHandler::getErrorMessage)
                .collect(Collectors.joining("; "));
        return new ResponseEntity<>(toError(HttpStatus.BAD_REQUEST).message(message), HttpStatus.BAD_REQUEST);
    }

    @ExceptionHandler(ConstraintViolationException.class)
    public ResponseEntity<Error> constraintViolationHandler(ConstraintViolationException e) {
        // Each violation is written as "[propertyPath] message". Violations arrive as a set, so
        // their order in the joined text is not fixed.
        String message = "Invalid parameters: " + e.getConstraintViolations().stream()
                .map(it -> "[%s] %s".formatted(it.getPropertyPath(), it.getMessage()))
                .collect(Collectors.joining("; "));

        return new ResponseEntity<>(toError(HttpStatus.BAD_REQUEST).message(message), HttpStatus.BAD_REQUEST);
    }

    @ExceptionHandler(InvalidPropertyException.class)
    public ResponseEntity<Error> InvalidPropertyHandler(InvalidPropertyException e) {
        return toResponseEntity(HttpStatus.BAD_REQUEST, e);
    }

    @ExceptionHandler(UnauthorizedException.class)
    public ResponseEntity<UnauthorizedError> unauthorizedHandler(HttpServletRequest request) {
        return new ResponseEntity<>(
                new UnauthorizedError(HttpStatus.UNAUTHORIZED.value(), HttpStatus.UNAUTHORIZED.getReasonPhrase())
                        .path(request.getRequestURI())
                        .timestamp(clock.instant().atOffset(ZoneOffset.UTC)),
                HttpStatus.UNAUTHORIZED);
    }

    @ExceptionHandler(org.springframework.web.client.HttpClientErrorException.class)
    public ResponseEntity<?> HttpClientErrorHandler(final org.springframework.web.client.HttpClientErrorException ex) {
        HttpStatusCode statusCode = ex.getStatusCode();
        return ResponseEntity.status(statusCode.value())
                .body(ex.getResponseBodyAsString());
    }

    @ExceptionHandler({ServletException.class})
    public ResponseEntity<Error> ServletExceptionHandler(final ServletException ex) {
        return toResponseEntity(HttpStatus.BAD_REQUEST, ex);
    }

    @ExceptionHandler(FunctionalityDisabledException.class)
    public ResponseEntity<Error> FunctionalityDisabledExceptionHandler(final FunctionalityDisabledException ex) {
        // A disabled feature is reported as 418, not as a 4xx validation status.
        return toResponseEntity(HttpStatus.I_AM_A_TEAPOT, ex);
    }

    @ExceptionHandler
    @ResponseStatus(value = HttpStatus.INTERNAL_SERVER_ERROR)
    public ResponseEntity<String> commonErrorHandler(Exception e) {
        // The same id is written to the log and sent to the client, so a reported id can be
        // matched to its stack trace.
        String message = "An unexpected error has occurred, id: [%s]".formatted(UUID.randomUUID().toString());
        log.error(message, e);

        return ResponseEntity.internalServerError()
                .contentType(MediaType.TEXT_PLAIN)
                .body(message);
    }

    /**
     * The message is the exception's own text, so whatever an exception says is exposed to the
     * client.
     */
    private static ResponseEntity<Error> toResponseEntity(HttpStatus status, Exception e) {
        return new ResponseEntity<>(toError(status).message(e.getMessage()), status);
    }

    private static Error toError(HttpStatus status) {
        Error error = new Error();
        error.setStatus(status.value());
        error.setError(status.getReasonPhrase());
        return error;
    }

    /**
     * A field error whose arguments are [resolvable "name", 10, 1] and whose default message is
     * "size must be between 1 and 10" gives "[name] size must be between 1 and 10". Non-resolvable
     * arguments are dropped, and with no arguments only the bare default message is returned.
     */
    private static String getErrorMessage(ObjectError objectError) {
        Object[] arguments = objectError.getArguments();
        if (arguments == null || arguments.length == 0) {
            return objectError.getDefaultMessage();
        }

        String argumentsNames = Arrays.stream(arguments)
                .filter(argument -> argument instanceof MessageSourceResolvable)
                .map(argument -> ((MessageSourceResolvable) argument).getDefaultMessage())
                .collect(Collectors.joining(", "));
        return "[%s] %s".formatted(argumentsNames, objectError.getDefaultMessage());
    }
}
