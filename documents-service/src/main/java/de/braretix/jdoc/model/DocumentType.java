package de.braretix.jdoc.model;

import com.google.common.collect.ImmutableSet;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * produces() forms the chain ORIGINAL to PDF to HTML, and HTML ends it with an empty set. The
 * converter name is the script used for the 1.0.X api; HTML has "NONE".
 */
@ParametersAreNonnullByDefault
public enum DocumentType {
    /**
     * Any document that gets uploaded to Judo is represented by this type.
     * Without further processing you can only get the raw bytes you provided.
     */
    ORIGINAL(DocumentUploadType.FILE, "any2pdf.sh") {
        @Override
        public <T> T apply(final DocumentTypeVisitor<T> visitor) {
            return visitor.visitOriginal();
        }

        @Override
        public String toFilename(final DocumentId id) {
            // The original is stored under the bare UUID, without an extension.
            return id.toUniqueId().toString();
        }

        @Override
        public ImmutableSet<DocumentType> produces() {
            // PDF is referenced inside a method body rather than in the constructor arguments, so
            // this forward reference resolves once all constants exist.
            return ImmutableSet.of(PDF);
        }
    },
    /**
     * A PDF document, produced from the original document.
     */
    PDF(DocumentUploadType.FILE, "pdf2jpeghtml.sh") {
        @Override
        public <T> T apply(final DocumentTypeVisitor<T> visitor) {
            return visitor.visitPDF();
        }

        @Override
        public String toFilename(final DocumentId id) {
            return id.toUniqueId().toString() + ".pdf";
        }

        @Override
        public ImmutableSet<DocumentType> produces() {
            return ImmutableSet.of(HTML);
        }
    },
    /**
     * A rendered document with HTML output.
     */
    HTML(DocumentUploadType.ARCHIVE, "NONE") {
        @Override
        public <T> T apply(final DocumentTypeVisitor<T> visitor) {
            return visitor.visitHTML();
        }

        @Override
        public String toFilename(final DocumentId id) {
            // The same name for every id, so HTML output of different documents has to be kept
            // apart by something other than this filename. It is uploaded as ARCHIVE.
            return "index.html";
        }

        @Override
        public ImmutableSet<DocumentType> produces() {
            return ImmutableSet.of();
        }
    };

    private final DocumentUploadType _uploadType;
    private final String _converterName;

    DocumentType(final DocumentUploadType uploadType, final String converterName) {
        _uploadType = uploadType;
        _converterName = converterName;
    }

    /**
     * Adding a constant means adding a visitor method, and every visitor then has to handle it
     * before it compiles.
     */
    @Nonnull
    public abstract <T> T apply(DocumentTypeVisitor<T> visitor);

    @Nonnull
    public abstract String toFilename(final DocumentId id);

    /**
     * Returns the {@link DocumentType}s that are generated from a document of this type.
     *
     * @return the generated document types.
     */
    @Nonnull
    public abstract ImmutableSet<DocumentType> produces();

    /**
     * Returns the upload type.
     *
     * @return the upload type.
     */
    @Nonnull
    public DocumentUploadType uploadType() {
        return _uploadType;
    }

    /**
     * Return the name of the converter for this document type as its needed for 1.0.X api.
     */
    @Nonnull
    public String getConverterNameForVersionOneZeroX() {
        return _converterName;
    }

    /**
     * Visitor interface for clients to access the {@link DocumentType} internal type.
     *
     * @param <T> the value type.
     */
    public interface DocumentTypeVisitor<T> {
        @Nonnull
        T visitOriginal();

        @Nonnull
        T visitHTML();

        @Nonnull
        T visitPDF();
    }
}
