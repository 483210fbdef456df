/*
 * Holds the S3 storage settings a client sends, as a mutable bean that Jackson maps to and from
 * JSON using the key names in the JSON_PROPERTY constants, in the order fixed by the class-level
 * property order. Callers fill it either by chaining the fluent methods, each of which assigns one
 * field and returns this, or through the plain setters that Jackson calls on deserialization.
 * Serialization drops null fields unless a getter is marked to always include its value. equals,
 * hashCode and toString each cover all seventeen fields, and toString prints a star in place of
 * three credential values.
 */
package io.arenadata.adpgc.adbm.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.Arrays;
import java.util.Objects;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Requested storage fields
 **/
@JsonPropertyOrder({
    // Fixes the order of keys in the serialized output; a new property must be listed here as
    // well, or Jackson writes it after the listed ones.
    S3StorageRequest.JSON_PROPERTY_BUCKET,
    S3StorageRequest.JSON_PROPERTY_ENDPOINT,
    S3StorageRequest.JSON_PROPERTY_REGION,
    S3StorageRequest.JSON_PROPERTY_KEY_TYPE,
    S3StorageRequest.JSON_PROPERTY_KEY,
    S3StorageRequest.JSON_PROPERTY_KEY_SECRET,
    S3StorageRequest.JSON_PROPERTY_CA_FILE,
    S3StorageRequest.JSON_PROPERTY_CA_CERTIFICATE,
    S3StorageRequest.JSON_PROPERTY_CA_PATH,
    S3StorageRequest.JSON_PROPERTY_URI_TYPE,
    S3StorageRequest.JSON_PROPERTY_UPLOAD_CHUNK_SIZE,
    S3StorageRequest.JSON_PROPERTY_IS_TLS_VERIFICATION_REQUIRED,
    S3StorageRequest.JSON_PROPERTY_KMS_KEY_ID,
    S3StorageRequest.JSON_PROPERTY_SSE_CUSTOMER_KEY,
    S3StorageRequest.JSON_PROPERTY_BUCKET_SIZE,
    S3StorageRequest.JSON_PROPERTY_CALCULATE_CHECKSUM,
    S3StorageRequest.JSON_PROPERTY_CHECKSUM_ALGORITHM
})
@JsonInclude(JsonInclude.Include.NON_NULL)
public class S3StorageRequest {
    // Each JSON_PROPERTY constant is the only place the JSON key is spelled out: the order list
    // and the JsonProperty annotations on both getter and setter refer to it, so renaming a key
    // means changing just the constant.
    public static final String JSON_PROPERTY_BUCKET = "bucket";
    private String bucket;

    public static final String JSON_PROPERTY_ENDPOINT = "endpoint";
    private String endpoint;

    public static final String JSON_PROPERTY_REGION = "region";
    private String region;

    public static final String JSON_PROPERTY_KEY_TYPE = "keyType";
    // Starts as SHARED, so JSON without a keyType key deserializes to SHARED rather than null; an
    // explicit JSON null still reaches the setter and clears it.
    private S3KeyType keyType = S3KeyType.SHARED;

    public static final String JSON_PROPERTY_KEY = "key";
    private String key;

    public static final String JSON_PROPERTY_KEY_SECRET = "keySecret";
    private String keySecret;

    public static final String JSON_PROPERTY_CA_FILE = "caFile";
    private String caFile;

    public static final String JSON_PROPERTY_CA_CERTIFICATE = "caCertificate";
    // Jackson writes a byte array as a Base64 string; the field keeps whatever array reference was
    // passed in, with no copy.
    private byte[] caCertificate;

    public static final String JSON_PROPERTY_CA_PATH = "caPath";
    private String caPath;

    public static final String JSON_PROPERTY_URI_TYPE = "uriType";
    private S3UriType uriType;

    public static final String JSON_PROPERTY_UPLOAD_CHUNK_SIZE = "uploadChunkSize";
    // A non-null default, so unless a caller sets null it is always written despite the
    // USE_DEFAULTS getter, and input lacking this key leaves 5242880 in place.
    private Long uploadChunkSize = 5242880L;

    public static final String JSON_PROPERTY_IS_TLS_VERIFICATION_REQUIRED = "isTlsVerificationRequired";
    // Starts false, so a request built without calling isTlsVerificationRequired(...) serializes
    // false instead of omitting the key.
    private Boolean isTlsVerificationRequired = false;

    public static final String JSON_PROPERTY_KMS_KEY_ID = "kmsKeyId";
    private String kmsKeyId;

    public static final String JSON_PROPERTY_SSE_CUSTOMER_KEY = "sseCustomerKey";
    private String sseCustomerKey;

    public static final String JSON_PROPERTY_BUCKET_SIZE = "bucketSize";
    // Input lacking bucketSize keeps -1, and because the value is non-null it is written on
    // output.
    private Long bucketSize = -1L;

    public static final String JSON_PROPERTY_CALCULATE_CHECKSUM = "calculateChecksum";
    // REQUIRED and the CRC32 default below are filled in the same way as keyType when the input
    // omits the key.
    private CalculateChecksum calculateChecksum = CalculateChecksum.REQUIRED;

    public static final String JSON_PROPERTY_CHECKSUM_ALGORITHM = "checksumAlgorithm";
    private ChecksumAlgorithm checksumAlgorithm = ChecksumAlgorithm.CRC32;

    // Fluent form of setBucket, returning this so calls chain, e.g. new
    // S3StorageRequest().bucket(b).endpoint(e).region(r).
    public S3StorageRequest bucket(String bucket) {
        this.bucket = bucket;
        return this;
    }

    // ALWAYS overrides the class-level NON_NULL, so an unset bucket is written as "bucket": null
    // instead of being dropped; Nonnull is only a marker, and the getter returns null until a
    // value is set.
    @Nonnull
    @JsonProperty(JSON_PROPERTY_BUCKET)
    @JsonInclude(value = JsonInclude.Include.ALWAYS)
    public String getBucket() {
        return bucket;
    }

    // Jackson calls this when reading JSON; JsonInclude is a serialization setting, so here it
    // does not filter input and a JSON null is stored as null.
    @JsonProperty(JSON_PROPERTY_BUCKET)
    @JsonInclude(value = JsonInclude.Include.ALWAYS)
    public void setBucket(String bucket) {
        this.bucket = bucket;
    }

    public S3StorageRequest endpoint(String endpoint) {
        this.endpoint = endpoint;
        return this;
    }

    // Same ALWAYS rule as the bucket getter: endpoint is present in every serialized request, as
    // null when unset.
    @Nonnull
    @JsonProperty(JSON_PROPERTY_ENDPOINT)
    @JsonInclude(value = JsonInclude.Include.ALWAYS)
    public String getEndpoint() {
        return endpoint;
    }

    @JsonProperty(JSON_PROPERTY_ENDPOINT)
    @JsonInclude(value = JsonInclude.Include.ALWAYS)
    public void setEndpoint(String endpoint) {
        this.endpoint = endpoint;
    }

    public S3StorageRequest region(String region) {
        this.region = region;
        return this;
    }

    // region has no default, so a fresh instance serializes "region": null.
    @Nonnull
    @JsonProperty(JSON_PROPERTY_REGION)
    @JsonInclude(value = JsonInclude.Include.ALWAYS)
    public String getRegion() {
        return region;
    }

    @JsonProperty(JSON_PROPERTY_REGION)
    @JsonInclude(value = JsonInclude.Include.ALWAYS)
    public void setRegion(String region) {
        this.region = region;
    }

    public S3StorageRequest keyType(S3KeyType keyType) {
        this.keyType = keyType;
        return this;
    }

    // Always written; holds SHARED unless a caller or the input replaced it.
    @Nonnull
    @JsonProperty(JSON_PROPERTY_KEY_TYPE)
    @JsonInclude(value = JsonInclude.Include.ALWAYS)
    public S3KeyType getKeyType() {
        return keyType;
    }

    @JsonProperty(JSON_PROPERTY_KEY_TYPE)
    @JsonInclude(value = JsonInclude.Include.ALWAYS)
    public void setKeyType(S3KeyType keyType) {
        this.keyType = keyType;
    }

    public S3StorageRequest key(String key) {
        this.key = key;
        return this;
    }

    // The key is written in clear in the JSON output, while toString replaces it with a star.
    @Nonnull
    @JsonProperty(JSON_PROPERTY_KEY)
    @JsonInclude(value = JsonInclude.Include.ALWAYS)
    public String getKey() {
        return key;
    }

    @JsonProperty(JSON_PROPERTY_KEY)
    @JsonInclude(value = JsonInclude.Include.ALWAYS)
    public void setKey(String key) {
        this.key = key;
    }

    public S3StorageRequest keySecret(String keySecret) {
        this.keySecret = keySecret;
        return this;
    }

    // Like key, the secret appears in the JSON output and is masked only in toString.
    @Nonnull
    @JsonProperty(JSON_PROPERTY_KEY_SECRET)
    @JsonInclude(value = JsonInclude.Include.ALWAYS)
    public String getKeySecret() {
        return keySecret;
    }

    @JsonProperty(JSON_PROPERTY_KEY_SECRET)
    @JsonInclude(value = JsonInclude.Include.ALWAYS)
    public void setKeySecret(String keySecret) {
        this.keySecret = keySecret;
    }

    public S3StorageRequest caFile(String caFile) {
        this.caFile = caFile;
        return this;
    }

    // USE_DEFAULTS falls back to the class-level NON_NULL, so a null caFile is left out of the
    // JSON entirely.
    @Nullable
    @JsonProperty(JSON_PROPERTY_CA_FILE)
    @JsonInclude(value = JsonInclude.Include.USE_DEFAULTS)
    public String getCaFile() {
        return caFile;
    }

    @JsonProperty(JSON_PROPERTY_CA_FILE)
    @JsonInclude(value = JsonInclude.Include.USE_DEFAULTS)
    public void setCaFile(String caFile) {
        this.caFile = caFile;
    }

    // Stores the caller's array as is, so later writes to that array change this request and its
    // hashCode.
    public S3StorageRequest caCertificate(byte[] caCertificate) {
        this.caCertificate = caCertificate;
        return this;
    }

    // Returns the stored array itself, not a copy; a null value is omitted from the JSON.
    @Nullable
    @JsonProperty(JSON_PROPERTY_CA_CERTIFICATE)
    @JsonInclude(value = JsonInclude.Include.USE_DEFAULTS)
    public byte[] getCaCertificate() {
        return caCertificate;
    }

    @JsonProperty(JSON_PROPERTY_CA_CERTIFICATE)
    @JsonInclude(value = JsonInclude.Include.USE_DEFAULTS)
    public void setCaCertificate(byte[] caCertificate) {
        this.caCertificate = caCertificate;
    }

    public S3StorageRequest caPath(String caPath) {
        this.caPath = caPath;
        return this;
    }

    @Nullable
    @JsonProperty(JSON_PROPERTY_CA_PATH)
    @JsonInclude(value = JsonInclude.Include.USE_DEFAULTS)
    public String getCaPath() {
        return caPath;
    }

    @JsonProperty(JSON_PROPERTY_CA_PATH)
    @JsonInclude(value = JsonInclude.Include.USE_DEFAULTS)
    public void setCaPath(String caPath) {
        this.caPath = caPath;
    }

    public S3StorageRequest uriType(S3UriType uriType) {
        this.uriType = uriType;
        return this;
    }

    // Unlike keyType, uriType has no default, so a new instance serializes "uriType": null.
    @Nonnull
    @JsonProperty(JSON_PROPERTY_URI_TYPE)
    @JsonInclude(value = JsonInclude.Include.ALWAYS)
    public S3UriType getUriType() {
        return uriType;
    }

    @JsonProperty(JSON_PROPERTY_URI_TYPE)
    @JsonInclude(value = JsonInclude.Include.ALWAYS)
    public void setUriType(S3UriType uriType) {
        this.uriType = uriType;
    }

    public S3StorageRequest uploadChunkSize(Long uploadChunkSize) {
        this.uploadChunkSize = uploadChunkSize;
        return this;
    }

    // Returns 5242880 unless replaced; setting null makes the key disappear from the output.
    @Nullable
    @JsonProperty(JSON_PROPERTY_UPLOAD_CHUNK_SIZE)
    @JsonInclude(value = JsonInclude.Include.USE_DEFAULTS)
    public Long getUploadChunkSize() {
        return uploadChunkSize;
    }

    @JsonProperty(JSON_PROPERTY_UPLOAD_CHUNK_SIZE)
    @JsonInclude(value = JsonInclude.Include.USE_DEFAULTS)
    public void setUploadChunkSize(Long uploadChunkSize) {
        this.uploadChunkSize = uploadChunkSize;
    }

    public S3StorageRequest isTlsVerificationRequired(Boolean isTlsVerificationRequired) {
        this.isTlsVerificationRequired = isTlsVerificationRequired;
        return this;
    }

    @Nullable
    @JsonProperty(JSON_PROPERTY_IS_TLS_VERIFICATION_REQUIRED)
    @JsonInclude(value = JsonInclude.Include.USE_DEFAULTS)
    public Boolean getIsTlsVerificationRequired() {
        // A Boolean rather than boolean, so null is possible and then the key is omitted from the
        // JSON.
        return isTlsVerificationRequired;
    }

    @JsonProperty(JSON_PROPERTY_IS_TLS_VERIFICATION_REQUIRED)
    @JsonInclude(value = JsonInclude.Include.USE_DEFAULTS)
    public void setIsTlsVerificationRequired(Boolean isTlsVerificationRequired) {
        this.isTlsVerificationRequired = isTlsVerificationRequired;
    }

    public S3StorageRequest kmsKeyId(String kmsKeyId) {
        this.kmsKeyId = kmsKeyId;
        return this;
    }

    // Printed as is by toString, unlike sseCustomerKey, which is masked.
    @Nullable
    @JsonProperty(JSON_PROPERTY_KMS_KEY_ID)
    @JsonInclude(value = JsonInclude.Include.USE_DEFAULTS)
    public String getKmsKeyId() {
        return kmsKeyId;
    }

    @JsonProperty(JSON_PROPERTY_KMS_KEY_ID)
    @JsonInclude(value = JsonInclude.Include.USE_DEFAULTS)
    public void setKmsKeyId(String kmsKeyId) {
        this.kmsKeyId = kmsKeyId;
    }

    public S3StorageRequest sseCustomerKey(String sseCustomerKey) {
        this.sseCustomerKey = sseCustomerKey;
        return this;
    }

    // Written to JSON as is when non-null; toString shows a star instead.
    @Nullable
    @JsonProperty(JSON_PROPERTY_SSE_CUSTOMER_KEY)
    @JsonInclude(value = JsonInclude.Include.USE_DEFAULTS)
    public String getSseCustomerKey() {
        return sseCustomerKey;
    }

    @JsonProperty(JSON_PROPERTY_SSE_CUSTOMER_KEY)
    @JsonInclude(value = JsonInclude.Include.USE_DEFAULTS)
    public void setSseCustomerKey(String sseCustomerKey) {
        this.sseCustomerKey = sseCustomerKey;
    }

    public S3StorageRequest bucketSize(Long bucketSize) {
        this.bucketSize = bucketSize;
        return this;
    }

    @Nullable
    @JsonProperty(JSON_PROPERTY_BUCKET_SIZE)
    @JsonInclude(value = JsonInclude.Include.USE_DEFAULTS)
    public Long getBucketSize() {
        // Returns -1 unless replaced.
        return bucketSize;
    }

    @JsonProperty(JSON_PROPERTY_BUCKET_SIZE)
    @JsonInclude(value = JsonInclude.Include.USE_DEFAULTS)
    public void setBucketSize(Long bucketSize) {
        this.bucketSize = bucketSize;
    }

    public S3StorageRequest calculateChecksum(CalculateChecksum calculateChecksum) {
        this.calculateChecksum = calculateChecksum;
        return this;
    }

    @Nullable
    @JsonProperty(JSON_PROPERTY_CALCULATE_CHECKSUM)
    @JsonInclude(value = JsonInclude.Include.USE_DEFAULTS)
    public CalculateChecksum getCalculateChecksum() {
        // Returns REQUIRED unless replaced; a null value drops the key from the output.
        return calculateChecksum;
    }

    @JsonProperty(JSON_PROPERTY_CALCULATE_CHECKSUM)
    @JsonInclude(value = JsonInclude.Include.USE_DEFAULTS)
    public void setCalculateChecksum(CalculateChecksum calculateChecksum) {
        this.calculateChecksum = calculateChecksum;
    }

    public S3StorageRequest checksumAlgorithm(ChecksumAlgorithm checksumAlgorithm) {
        this.checksumAlgorithm = checksumAlgorithm;
        return this;
    }

    @Nullable
    @JsonProperty(JSON_PROPERTY_CHECKSUM_ALGORITHM)
    @JsonInclude(value = JsonInclude.Include.USE_DEFAULTS)
    public ChecksumAlgorithm getChecksumAlgorithm() {
        // Returns CRC32 unless replaced; a null value drops the key from the output.
        return checksumAlgorithm;
    }

    @JsonProperty(JSON_PROPERTY_CHECKSUM_ALGORITHM)
    @JsonInclude(value = JsonInclude.Include.USE_DEFAULTS)
    public void setChecksumAlgorithm(ChecksumAlgorithm checksumAlgorithm) {
        this.checksumAlgorithm = checksumAlgorithm;
    }

    @Override
    public boolean equals(Object o) {
        // Identity check short-circuits the field-by-field comparison.
        if (this == o) {
            return true;
        }
        // Exact class comparison, so an instance of a subclass is never equal to a plain
        // S3StorageRequest, even with identical fields.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        S3StorageRequest s3StorageRequest = (S3StorageRequest) o;
        // Objects.equals treats two nulls as equal, and Arrays.equals compares certificate bytes
        // rather than array identity; this field list must stay in step with hashCode so equal
        // objects hash alike.
        return Objects.equals(this.bucket, s3StorageRequest.bucket) &&
            Objects.equals(this.endpoint, s3StorageRequest.endpoint) &&
            Objects.equals(this.region, s3StorageRequest.region) &&
            Objects.equals(this.keyType, s3StorageRequest.keyType) &&
            Objects.equals(this.key, s3StorageRequest.key) &&
            Objects.equals(this.keySecret, s3StorageRequest.keySecret) &&
            Objects.equals(this.caFile, s3StorageRequest.caFile) &&
            Arrays.equals(this.caCertificate, s3StorageRequest.caCertificate) &&
            Objects.equals(this.caPath, s3StorageRequest.caPath) &&
            Objects.equals(this.uriType, s3StorageRequest.uriType) &&
            Objects.equals(this.uploadChunkSize, s3StorageRequest.uploadChunkSize) &&
            Objects.equals(this.isTlsVerificationRequired, s3StorageRequest.isTlsVerificationRequired) &&
            Objects.equals(this.kmsKeyId, s3StorageRequest.kmsKeyId) &&
            Objects.equals(this.sseCustomerKey, s3StorageRequest.sseCustomerKey) &&
            Objects.equals(this.bucketSize, s3StorageRequest.bucketSize) &&
            Objects.equals(this.calculateChecksum, s3StorageRequest.calculateChecksum) &&
            Objects.equals(this.checksumAlgorithm, s3StorageRequest.checksumAlgorithm);
    }

    @Override
    public int hashCode() {
        // Arrays.hashCode feeds a content-based hash for the certificate into Objects.hash;
        // passing the array directly would hash its identity and break agreement with
        // Arrays.equals.
        return Objects.hash(bucket, endpoint, region, keyType, key, keySecret, caFile, Arrays.hashCode(caCertificate), caPath, uriType, uploadChunkSize, isTlsVerificationRequired, kmsKeyId, sseCustomerKey, bucketSize, calculateChecksum, checksumAlgorithm);
    }

    @Override
    public String toString() {
        // Builds one "name: value" line per field inside braces, with each nested value indented
        // by toIndentedString.
        StringBuilder sb = new StringBuilder();
        sb.append("class S3StorageRequest {\n");

        sb.append("    bucket: ").append(toIndentedString(bucket)).append("\n");
        sb.append("    endpoint: ").append(toIndentedString(endpoint)).append("\n");
        sb.append("    region: ").append(toIndentedString(region)).append("\n");
        sb.append("    keyType: ").append(toIndentedString(keyType)).append("\n");
        // key, keySecret and sseCustomerKey are printed as a star whatever their value, including
        // null, so logged requests do not show them.
        sb.append("    key: ").append("*").append("\n");
        sb.append("    keySecret: ").append("*").append("\n");
        sb.append("    caFile: ").append(toIndentedString(caFile)).append("\n");
        // Arrays do not override toString, so this prints the array type and identity hash, not
        // the certificate bytes.
        sb.append("    caCertificate: ").append(toIndentedString(caCertificate)).append("\n");
        sb.append("    caPath: ").append(toIndentedString(caPath)).append("\n");
        sb.append("    uriType: ").append(toIndentedString(uriType)).append("\n");
        sb.append("    uploadChunkSize: ").append(toIndentedString(uploadChunkSize)).append("\n");
        sb.append("    isTlsVerificationRequired: ").append(toIndentedString(isTlsVerificationRequired)).append("\n");
        sb.append("    kmsKeyId: ").append(toIndentedString(kmsKeyId)).append("\n");
        sb.append("    sseCustomerKey: ").append("*").append("\n");
        sb.append("    bucketSize: ").append(toIndentedString(bucketSize)).append("\n");
        sb.append("    calculateChecksum: ").append(toIndentedString(calculateChecksum)).append("\n");
        sb.append("    checksumAlgorithm: ").append(toIndentedString(checksumAlgorithm)).append("\n");
        sb.append("}");
        return sb.toString();
    }

    // Turns null into "null" and indents every line after the first by four spaces, so a
    // multi-line value nests under its label, e.g. "a\nb" becomes "a\n    b".
    private String toIndentedString(Object o) {
        if (o == null) {
            return "null";
        }
        return o.toString().replace("\n", "\n    ");
    }
}
