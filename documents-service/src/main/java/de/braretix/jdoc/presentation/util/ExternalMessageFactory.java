/*
 * Converts internal document data into the types the REST API sends out. For a status response it
 * maps each of the original, PDF and HTML statuses of a DocumentInfo to an ExternalDocumentStatus.
 * It also gathers the service info of every given API service, and wraps a DocumentInputStream
 * into a Spring Resource and a 200 ResponseEntity. All methods are static and keep no state.
 * createResponseEntity builds on createDocumentStreamResourceResponse, and
 * createDocumentStatusResponse calls transform once per document type.
 */
package de.braretix.jdoc.presentation.util;

import de.braretix.jdoc.model.DocumentId;
import de.braretix.jdoc.model.DocumentInfo;
import de.braretix.jdoc.model.DocumentStatus;
import de.braretix.jdoc.model.DocumentType;
import de.braretix.jdoc.rest.exceptions.DocumentRepositoryAPIException;
import de.braretix.jdoc.rest.model.ExternalDocumentId;
import de.braretix.jdoc.rest.model.ExternalDocumentStatus;
import de.braretix.jdoc.rest.model.ExternalServiceInfo;
import de.braretix.jdoc.rest.model.message.DocumentStatusResponse;
import de.braretix.jdoc.rest.model.message.ServiceInfoResponse;
import de.braretix.jdoc.rest.service.shared.JustDocumentsApiService;
import de.braretix.jdoc.util.streams.DocumentInputStream;

import java.util.Collection;
import java.util.stream.Collectors;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.core.io.InputStreamResource;
import org.springframework.core.io.Resource;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;

/**
 * Factory to create all classes for external interaction with the api
 */
@ParametersAreNonnullByDefault
public class ExternalMessageFactory {

    @Nonnull
    private static ExternalDocumentId createExternalDocumentId(final DocumentId documentId) {
        // The external id carries the internal id's string form, so the external side sees it as
        // text.
        return new ExternalDocumentId(documentId.toString());
    }

    @Nonnull
    private static ExternalDocumentStatus transform(final DocumentInfo document, final DocumentType type)
            throws DocumentRepositoryAPIException {
        // The external status depends on both the internal status and the type. Most statuses map
        // by name, but NOT_PRESENT differs by type: NOT_PRESENT for PDF gives QUEUED, while
        // NOT_PRESENT for ORIGINAL stays NOT_PRESENT.
        final DocumentStatus status = document.getDocumentStatus(type);
        switch (status) {
        case PRESENT:
            return ExternalDocumentStatus.PRESENT;
        case NOT_PRESENT:
            return DocumentType.ORIGINAL.equals(type) ? ExternalDocumentStatus.NOT_PRESENT
                    : ExternalDocumentStatus.QUEUED;
        case ERROR:
            return ExternalDocumentStatus.ERROR;
        case CLEANED_UP:
            return ExternalDocumentStatus.CLEANED_UP;
        case PROCESSING:
            return ExternalDocumentStatus.PROCESSING;
        case QUEUED:
            return ExternalDocumentStatus.QUEUED;
        case UNSUPPORTED:
            return ExternalDocumentStatus.UNSUPPORTED;
        }
        // Reached only when the status matches none of the cases above. A null status never gets
        // here, because switching on a null enum throws NullPointerException.
        throw new DocumentRepositoryAPIException("No external status for internal one : " + status);
    }

    @Nonnull
    public static ExternalServiceInfo createServiceInfo(final String name, final boolean available,
            final String version, final String location) {
        return new ExternalServiceInfo(name, available, version, location);
    }

    @Nonnull
    public static ServiceInfoResponse createServiceInfoResponse(
            final Collection<JustDocumentsApiService> services) {
        // Yields one ExternalServiceInfo per service, in the collection's iteration order. An
        // empty collection gives a response with an empty list.
        return new ServiceInfoResponse(services.stream().map(JustDocumentsApiService::getServiceInfo)
                .collect(Collectors.toList()));
    }

    @Nonnull
    public static DocumentStatusResponse createDocumentStatusResponse(final DocumentInfo documentInfo)
            throws DocumentRepositoryAPIException {
        // The transform calls run in the constructor's parameter order: original, PDF, HTML. If
        // any of them throws, no response is built.
        return new DocumentStatusResponse(createExternalDocumentId(documentInfo.getDocumentId()),
                transform(documentInfo, DocumentType.ORIGINAL), transform(documentInfo, DocumentType.PDF),
                transform(documentInfo, DocumentType.HTML));
    }

    @Nonnull
    public static InputStreamResource createDocumentStreamResourceResponse(
            final DocumentInputStream documentStream) {
        // contentLength is overridden so the length comes from the stream's declared size rather
        // than from reading the stream to count its bytes. Such a read would consume the stream
        // before it is served.
        return new InputStreamResource(documentStream) {
            @Override
            public long contentLength() {
                return documentStream.getSize();
            }
        };
    }

    @Nonnull
    public static ResponseEntity<Resource> createResponseEntity(final DocumentInputStream documentStream) {
        final HttpHeaders headers = new HttpHeaders();
        headers.set("content-type", documentStream.getContentType());
        // Uses the same size as the contentLength override, so the header and the resource report
        // the same length.
        headers.setContentLength(documentStream.getSize());
        return new ResponseEntity<>(createDocumentStreamResourceResponse(documentStream), headers,
                HttpStatus.OK);
    }
}
