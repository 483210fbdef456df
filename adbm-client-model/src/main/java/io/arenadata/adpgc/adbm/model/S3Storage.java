/*
 * Holds S3 storage connection and upload settings as a mutable Jackson-mapped bean with twelve
 * properties, each reachable through a chaining fluent method and an annotated getter/setter pair.
 * The no-argument constructor gives six properties default values, and since Jackson builds
 * instances through it, JSON that omits those keys still yields the defaults. Every getter defers
 * to the class-level NON_NULL rule, so exactly the properties that are null are omitted from
 * serialized output, which follows the order set by @JsonPropertyOrder. equals, hashCode and
 * toString all cover the same twelve fields.
 */
package io.arenadata.adpgc.adbm.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.Objects;

/**
 * S3 storage parameters
 */
@JsonPropertyOrder({
        // Sets the serialized key order; Jackson writes any property missing from this list after
        // the listed ones.
        S3Storage.JSON_PROPERTY_BUCKET,
        S3Storage.JSON_PROPERTY_ENDPOINT,
        S3Storage.JSON_PROPERTY_REGION,
        S3Storage.JSON_PROPERTY_KEY_TYPE,
        S3Storage.JSON_PROPERTY_URI_TYPE,
        S3Storage.JSON_PROPERTY_CA_FILE,
        S3Storage.JSON_PROPERTY_IS_TLS_VERIFICATION_REQUIRED,
        S3Storage.JSON_PROPERTY_UPLOAD_CHUNK_SIZE,
        S3Storage.JSON_PROPERTY_BUCKET_SIZE,
        S3Storage.JSON_PROPERTY_SERVER_SIDE_ENCRYPTION_TYPE,
        S3Storage.JSON_PROPERTY_CALCULATE_CHECKSUM,
        S3Storage.JSON_PROPERTY_CHECKSUM_ALGORITHM
})
@JsonInclude(value = JsonInclude.Include.NON_NULL)
public class S3Storage {
    // Each JSON_PROPERTY_* constant is the wire key shared by @JsonPropertyOrder and by both
    // accessors' @JsonProperty, so changing a constant renames the key everywhere in this class.
    public static final String JSON_PROPERTY_BUCKET = "bucket";
    // bucket, endpoint, region, uriType, caFile and serverSideEncryptionType get no default and
    // stay null, and out of the JSON output, until set.
    private String bucket;

    public static final String JSON_PROPERTY_ENDPOINT = "endpoint";
    private String endpoint;

    public static final String JSON_PROPERTY_REGION = "region";
    private String region;

    public static final String JSON_PROPERTY_KEY_TYPE = "keyType";
    // Its default SHARED is assigned in the constructor, not at this declaration.
    private S3KeyType keyType;

    public static final String JSON_PROPERTY_URI_TYPE = "uriType";
    private S3UriType uriType;

    public static final String JSON_PROPERTY_CA_FILE = "caFile";
    private String caFile;

    public static final String JSON_PROPERTY_IS_TLS_VERIFICATION_REQUIRED = "isTlsVerificationRequired";
    // Boxed, so it has three states: true, false, or null, in which case the key is omitted from
    // output.
    private Boolean isTlsVerificationRequired;

    public static final String JSON_PROPERTY_UPLOAD_CHUNK_SIZE = "uploadChunkSize";
    // Any Long is accepted, including null, zero or negative values; no bounds check is made in
    // this class.
    private Long uploadChunkSize;

    public static final String JSON_PROPERTY_BUCKET_SIZE = "bucketSize";
    // Its default of -1 is assigned in the constructor; the class gives -1 no special handling and
    // stores and serializes it like any other value.
    private Long bucketSize;

    public static final String JSON_PROPERTY_SERVER_SIDE_ENCRYPTION_TYPE = "serverSideEncryptionType";
    private ServerSideEncryptionType serverSideEncryptionType;

    public static final String JSON_PROPERTY_CALCULATE_CHECKSUM = "calculateChecksum";
    private CalculateChecksum calculateChecksum;

    public static final String JSON_PROPERTY_CHECKSUM_ALGORITHM = "checksumAlgorithm";
    private ChecksumAlgorithm checksumAlgorithm;

    // Defaults are set here, not at the field declarations, with the same effect for new
    // S3Storage() and for Jackson, which calls this constructor and then applies setters only for
    // keys present in the JSON. A fresh instance therefore serializes with these six keys and
    // without the six unset ones.
    public S3Storage() {
        this.isTlsVerificationRequired = true;
        // A JSON uploadChunkSize replaces this value through setUploadChunkSize with no bounds
        // check.
        this.uploadChunkSize = 5242880L;
        this.bucketSize = -1L;
        this.keyType = S3KeyType.SHARED;
        this.calculateChecksum = CalculateChecksum.REQUIRED;
        this.checksumAlgorithm = ChecksumAlgorithm.CRC32;
    }

    // Assigns and returns this, so new S3Storage().bucket(b).endpoint(e) builds a value in one
    // expression while untouched properties keep their constructor defaults.
    public S3Storage bucket(String bucket) {

        this.bucket = bucket;
        return this;
    }

    /**
     * Work bucket name
     *
     * @return bucket
     **/
    @javax.annotation.Nullable
    @JsonProperty(JSON_PROPERTY_BUCKET)
    @JsonInclude(value = JsonInclude.Include.USE_DEFAULTS)

    public String getBucket() {
        return bucket;
    }


    // Jackson calls this annotated setter for the bucket key; null is stored as given and then
    // drops the key from output.
    @JsonProperty(JSON_PROPERTY_BUCKET)
    @JsonInclude(value = JsonInclude.Include.USE_DEFAULTS)
    public void setBucket(String bucket) {
        this.bucket = bucket;
    }


    public S3Storage endpoint(String endpoint) {

        this.endpoint = endpoint;
        return this;
    }

    /**
     * Endpoint of S3 storage
     *
     * @return endpoint
     **/
    @javax.annotation.Nullable
    @JsonProperty(JSON_PROPERTY_ENDPOINT)
    @JsonInclude(value = JsonInclude.Include.USE_DEFAULTS)

    public String getEndpoint() {
        return endpoint;
    }


    @JsonProperty(JSON_PROPERTY_ENDPOINT)
    @JsonInclude(value = JsonInclude.Include.USE_DEFAULTS)
    public void setEndpoint(String endpoint) {
        this.endpoint = endpoint;
    }


    public S3Storage region(String region) {

        this.region = region;
        return this;
    }

    /**
     * Region of S3 storage
     *
     * @return region
     **/
    @javax.annotation.Nullable
    @JsonProperty(JSON_PROPERTY_REGION)
    @JsonInclude(value = JsonInclude.Include.USE_DEFAULTS)

    public String getRegion() {
        return region;
    }


    @JsonProperty(JSON_PROPERTY_REGION)
    @JsonInclude(value = JsonInclude.Include.USE_DEFAULTS)
    public void setRegion(String region) {
        this.region = region;
    }


    public S3Storage keyType(S3KeyType keyType) {

        this.keyType = keyType;
        return this;
    }

    /**
     * Get keyType
     *
     * @return keyType
     **/
    @javax.annotation.Nullable
    @JsonProperty(JSON_PROPERTY_KEY_TYPE)
    @JsonInclude(value = JsonInclude.Include.USE_DEFAULTS)

    public S3KeyType getKeyType() {
        // Returns SHARED unless it was replaced; after setKeyType(null) it returns null and the
        // key is no longer serialized.
        return keyType;
    }


    @JsonProperty(JSON_PROPERTY_KEY_TYPE)
    @JsonInclude(value = JsonInclude.Include.USE_DEFAULTS)
    public void setKeyType(S3KeyType keyType) {
        this.keyType = keyType;
    }


    public S3Storage uriType(S3UriType uriType) {

        this.uriType = uriType;
        return this;
    }

    /**
     * Get uriType
     *
     * @return uriType
     **/
    @javax.annotation.Nullable
    @JsonProperty(JSON_PROPERTY_URI_TYPE)
    @JsonInclude(value = JsonInclude.Include.USE_DEFAULTS)

    public S3UriType getUriType() {
        return uriType;
    }


    @JsonProperty(JSON_PROPERTY_URI_TYPE)
    @JsonInclude(value = JsonInclude.Include.USE_DEFAULTS)
    public void setUriType(S3UriType uriType) {
        this.uriType = uriType;
    }


    public S3Storage caFile(String caFile) {

        this.caFile = caFile;
        return this;
    }

    /**
     * Get caFile
     *
     * @return caFile
     **/
    @javax.annotation.Nullable
    @JsonProperty(JSON_PROPERTY_CA_FILE)
    @JsonInclude(value = JsonInclude.Include.USE_DEFAULTS)

    public String getCaFile() {
        // No default exists, so this returns null until a value is set.
        return caFile;
    }


    @JsonProperty(JSON_PROPERTY_CA_FILE)
    @JsonInclude(value = JsonInclude.Include.USE_DEFAULTS)
    public void setCaFile(String caFile) {
        this.caFile = caFile;
    }


    // Passing null replaces the default true with null, and the key then disappears from
    // serialized output.
    public S3Storage isTlsVerificationRequired(Boolean isTlsVerificationRequired) {

        this.isTlsVerificationRequired = isTlsVerificationRequired;
        return this;
    }

    /**
     * Get isTlsVerificationRequired
     *
     * @return isTlsVerificationRequired
     **/
    @javax.annotation.Nullable
    @JsonProperty(JSON_PROPERTY_IS_TLS_VERIFICATION_REQUIRED)
    @JsonInclude(value = JsonInclude.Include.USE_DEFAULTS)

    public Boolean getIsTlsVerificationRequired() {
        return isTlsVerificationRequired;
    }


    @JsonProperty(JSON_PROPERTY_IS_TLS_VERIFICATION_REQUIRED)
    @JsonInclude(value = JsonInclude.Include.USE_DEFAULTS)
    public void setIsTlsVerificationRequired(Boolean isTlsVerificationRequired) {
        this.isTlsVerificationRequired = isTlsVerificationRequired;
    }


    public S3Storage uploadChunkSize(Long uploadChunkSize) {

        this.uploadChunkSize = uploadChunkSize;
        return this;
    }

    /**
     * Get uploadChunkSize
     *
     * @return uploadChunkSize
     **/
    @javax.annotation.Nullable
    @JsonProperty(JSON_PROPERTY_UPLOAD_CHUNK_SIZE)
    @JsonInclude(value = JsonInclude.Include.USE_DEFAULTS)

    public Long getUploadChunkSize() {
        // Returns the constructor default unless it was replaced by the fluent method, the setter
        // or deserialization.
        return uploadChunkSize;
    }


    @JsonProperty(JSON_PROPERTY_UPLOAD_CHUNK_SIZE)
    @JsonInclude(value = JsonInclude.Include.USE_DEFAULTS)
    public void setUploadChunkSize(Long uploadChunkSize) {
        this.uploadChunkSize = uploadChunkSize;
    }


    public S3Storage bucketSize(Long bucketSize) {

        this.bucketSize = bucketSize;
        return this;
    }

    /**
     * Get bucketSize
     *
     * @return bucketSize
     **/
    @javax.annotation.Nullable
    @JsonProperty(JSON_PROPERTY_BUCKET_SIZE)
    @JsonInclude(value = JsonInclude.Include.USE_DEFAULTS)

    public Long getBucketSize() {
        return bucketSize;
    }


    @JsonProperty(JSON_PROPERTY_BUCKET_SIZE)
    @JsonInclude(value = JsonInclude.Include.USE_DEFAULTS)
    public void setBucketSize(Long bucketSize) {
        this.bucketSize = bucketSize;
    }


    public S3Storage serverSideEncryptionType(ServerSideEncryptionType serverSideEncryptionType) {

        this.serverSideEncryptionType = serverSideEncryptionType;
        return this;
    }

    /**
     * Get serverSideEncryptionType
     *
     * @return serverSideEncryptionType
     **/
    @javax.annotation.Nullable
    @JsonProperty(JSON_PROPERTY_SERVER_SIDE_ENCRYPTION_TYPE)
    @JsonInclude(value = JsonInclude.Include.USE_DEFAULTS)

    public ServerSideEncryptionType getServerSideEncryptionType() {
        // Null on a new instance, so the key is absent from output until a type is set.
        return serverSideEncryptionType;
    }


    @JsonProperty(JSON_PROPERTY_SERVER_SIDE_ENCRYPTION_TYPE)
    @JsonInclude(value = JsonInclude.Include.USE_DEFAULTS)
    public void setServerSideEncryptionType(ServerSideEncryptionType serverSideEncryptionType) {
        this.serverSideEncryptionType = serverSideEncryptionType;
    }


    public S3Storage calculateChecksum(CalculateChecksum calculateChecksum) {

        this.calculateChecksum = calculateChecksum;
        return this;
    }

    /**
     * Get calculateChecksum
     *
     * @return calculateChecksum
     **/
    @javax.annotation.Nullable
    @JsonProperty(JSON_PROPERTY_CALCULATE_CHECKSUM)
    @JsonInclude(value = JsonInclude.Include.USE_DEFAULTS)

    public CalculateChecksum getCalculateChecksum() {
        // Returns the constructor default REQUIRED unless replaced; null drops the key from
        // output.
        return calculateChecksum;
    }


    @JsonProperty(JSON_PROPERTY_CALCULATE_CHECKSUM)
    @JsonInclude(value = JsonInclude.Include.USE_DEFAULTS)
    public void setCalculateChecksum(CalculateChecksum calculateChecksum) {
        this.calculateChecksum = calculateChecksum;
    }


    public S3Storage checksumAlgorithm(ChecksumAlgorithm checksumAlgorithm) {

        this.checksumAlgorithm = checksumAlgorithm;
        return this;
    }

    /**
     * Get checksumAlgorithm
     *
     * @return checksumAlgorithm
     **/
    @javax.annotation.Nullable
    @JsonProperty(JSON_PROPERTY_CHECKSUM_ALGORITHM)
    @JsonInclude(value = JsonInclude.Include.USE_DEFAULTS)

    public ChecksumAlgorithm getChecksumAlgorithm() {
        // Returns the constructor default CRC32 unless replaced; null drops the key from output.
        return checksumAlgorithm;
    }


    @JsonProperty(JSON_PROPERTY_CHECKSUM_ALGORITHM)
    @JsonInclude(value = JsonInclude.Include.USE_DEFAULTS)
    public void setChecksumAlgorithm(ChecksumAlgorithm checksumAlgorithm) {
        this.checksumAlgorithm = checksumAlgorithm;
    }


    // Compares all twelve fields with Objects.equals, so two nulls match; the getClass check means
    // a subclass instance never equals an S3Storage. Two freshly built instances are equal, since
    // both hold the same six defaults and six nulls.
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        S3Storage s3Storage = (S3Storage) o;
        return Objects.equals(this.bucket, s3Storage.bucket) &&
                Objects.equals(this.endpoint, s3Storage.endpoint) &&
                Objects.equals(this.region, s3Storage.region) &&
                Objects.equals(this.keyType, s3Storage.keyType) &&
                Objects.equals(this.uriType, s3Storage.uriType) &&
                Objects.equals(this.caFile, s3Storage.caFile) &&
                Objects.equals(this.isTlsVerificationRequired, s3Storage.isTlsVerificationRequired) &&
                Objects.equals(this.uploadChunkSize, s3Storage.uploadChunkSize) &&
                Objects.equals(this.bucketSize, s3Storage.bucketSize) &&
                Objects.equals(this.serverSideEncryptionType, s3Storage.serverSideEncryptionType) &&
                Objects.equals(this.calculateChecksum, s3Storage.calculateChecksum) &&
                Objects.equals(this.checksumAlgorithm, s3Storage.checksumAlgorithm);
    }

    // Hashes the same twelve fields as equals, so equal objects hash alike; mutating any field
    // after the object is used as a hash key makes it unreachable under its old hash.
    @Override
    public int hashCode() {
        return Objects.hash(
                bucket,
                endpoint,
                region,
                keyType,
                uriType,
                caFile,
                isTlsVerificationRequired,
                uploadChunkSize,
                bucketSize,
                serverSideEncryptionType,
                calculateChecksum,
                checksumAlgorithm
        );
    }


    // Writes every field, null or not, one per line in declaration order; this differs from the
    // JSON form, which omits nulls.
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class S3Storage {\n");
        sb.append("    bucket: ").append(toIndentedString(bucket)).append("\n");
        sb.append("    endpoint: ").append(toIndentedString(endpoint)).append("\n");
        sb.append("    region: ").append(toIndentedString(region)).append("\n");
        sb.append("    keyType: ").append(toIndentedString(keyType)).append("\n");
        sb.append("    uriType: ").append(toIndentedString(uriType)).append("\n");
        sb.append("    caFile: ").append(toIndentedString(caFile)).append("\n");
        sb.append("    isTlsVerificationRequired: ").append(toIndentedString(isTlsVerificationRequired)).append("\n");
        sb.append("    uploadChunkSize: ").append(toIndentedString(uploadChunkSize)).append("\n");
        sb.append("    bucketSize: ").append(toIndentedString(bucketSize)).append("\n");
        sb.append("    serverSideEncryptionType: ").append(toIndentedString(serverSideEncryptionType)).append("\n");
        sb.append("    calculateChecksum: ").append(toIndentedString(calculateChecksum)).append("\n");
        sb.append("    checksumAlgorithm: ").append(toIndentedString(checksumAlgorithm)).append("\n");
        sb.append("}");
        return sb.toString();
    }

    /**
     * Convert the given object to string with each line indented by 4 spaces
     * (except the first line).
     */
    private String toIndentedString(Object o) {
        // Null prints as the literal text null instead of throwing on toString.
        if (o == null) {
            return "null";
        }
        // Indents each line after the first by four spaces, so "x\ny" becomes "x\n    y" and
        // multi-line nested values line up with the field labels.
        return o.toString().replace("\n", "\n    ");
    }

}
