/*
 * Holds the fields of a request to change an S3 storage configuration and maps them to and from
 * JSON with Jackson, using fixed property names and a fixed property order. Callers fill it either
 * through the chainable methods that return this or through the plain setters, which Jackson also
 * uses when reading. Two fields, kmsKeyId and sseCustomerKey, are wrapped in JsonNullable so that
 * "never set" stays distinct from "set to null". equals, hashCode and toString compare and print
 * every field, comparing the certificate array by content and masking the secret fields in the
 * printed form.
 */
package io.arenadata.adpgc.adbm.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.Arrays;
import java.util.Objects;

import javax.annotation.Nullable;

import org.openapitools.jackson.nullable.JsonNullable;

/**
 * UpdateS3StorageRequest
 */
@JsonPropertyOrder({
  // This list fixes the order in which the properties appear in the written JSON, so a new field
  // needs its constant added here as well as on its getter and setter.
  UpdateS3StorageRequest.JSON_PROPERTY_BUCKET,
  UpdateS3StorageRequest.JSON_PROPERTY_ENDPOINT,
  UpdateS3StorageRequest.JSON_PROPERTY_REGION,
  UpdateS3StorageRequest.JSON_PROPERTY_KEY_TYPE,
  UpdateS3StorageRequest.JSON_PROPERTY_KEY,
  UpdateS3StorageRequest.JSON_PROPERTY_KEY_SECRET,
  UpdateS3StorageRequest.JSON_PROPERTY_CA_FILE,
  UpdateS3StorageRequest.JSON_PROPERTY_CA_CERTIFICATE,
  UpdateS3StorageRequest.JSON_PROPERTY_CA_PATH,
  UpdateS3StorageRequest.JSON_PROPERTY_URI_TYPE,
  UpdateS3StorageRequest.JSON_PROPERTY_UPLOAD_CHUNK_SIZE,
  UpdateS3StorageRequest.JSON_PROPERTY_IS_TLS_VERIFICATION_REQUIRED,
  UpdateS3StorageRequest.JSON_PROPERTY_KMS_KEY_ID,
  UpdateS3StorageRequest.JSON_PROPERTY_SSE_CUSTOMER_KEY,
  UpdateS3StorageRequest.JSON_PROPERTY_BUCKET_SIZE,
  UpdateS3StorageRequest.JSON_PROPERTY_CALCULATE_CHECKSUM,
  UpdateS3StorageRequest.JSON_PROPERTY_CHECKSUM_ALGORITHM
})
@JsonInclude(JsonInclude.Include.NON_NULL)
public class UpdateS3StorageRequest {
  // Each JSON_PROPERTY constant is the single source of a property's JSON name, shared by
  // @JsonPropertyOrder and by the getter and setter annotations. The getters' USE_DEFAULTS defers
  // to the class-level NON_NULL, so a null field is left out of the output.
  public static final String JSON_PROPERTY_BUCKET = "bucket";
  private String bucket;

  public static final String JSON_PROPERTY_ENDPOINT = "endpoint";
  private String endpoint;

  public static final String JSON_PROPERTY_REGION = "region";
  private String region;

  public static final String JSON_PROPERTY_KEY_TYPE = "keyType";
  // Starts as SHARED, so a freshly built request carries a keyType unless the caller explicitly
  // sets it to null.
  private S3KeyType keyType = S3KeyType.SHARED;

  public static final String JSON_PROPERTY_KEY = "key";
  private String key;

  public static final String JSON_PROPERTY_KEY_SECRET = "keySecret";
  private String keySecret;

  public static final String JSON_PROPERTY_CA_FILE = "caFile";
  private String caFile;

  public static final String JSON_PROPERTY_CA_CERTIFICATE = "caCertificate";
  // Jackson writes and reads a byte[] as a Base64 string. The array is kept as the same reference
  // the caller passed in, with no copy.
  private byte[] caCertificate;

  public static final String JSON_PROPERTY_CA_PATH = "caPath";
  private String caPath;

  public static final String JSON_PROPERTY_URI_TYPE = "uriType";
  private S3UriType uriType;

  public static final String JSON_PROPERTY_UPLOAD_CHUNK_SIZE = "uploadChunkSize";
  private Long uploadChunkSize;

  public static final String JSON_PROPERTY_IS_TLS_VERIFICATION_REQUIRED = "isTlsVerificationRequired";
  private Boolean isTlsVerificationRequired;

  public static final String JSON_PROPERTY_KMS_KEY_ID = "kmsKeyId";
  // Starts undefined, so a request that never touches this field can be told apart from one that
  // sets it to null.
  private JsonNullable<String> kmsKeyId = JsonNullable.<String>undefined();

  public static final String JSON_PROPERTY_SSE_CUSTOMER_KEY = "sseCustomerKey";
  private JsonNullable<String> sseCustomerKey = JsonNullable.<String>undefined();

  public static final String JSON_PROPERTY_BUCKET_SIZE = "bucketSize";
  private Long bucketSize;

  public static final String JSON_PROPERTY_CALCULATE_CHECKSUM = "calculateChecksum";
  // Like keyType, calculateChecksum (REQUIRED) and checksumAlgorithm (CRC32) start non-null, so
  // both are present on every new request unless they are nulled.
  private CalculateChecksum calculateChecksum = CalculateChecksum.REQUIRED;

  public static final String JSON_PROPERTY_CHECKSUM_ALGORITHM = "checksumAlgorithm";
  private ChecksumAlgorithm checksumAlgorithm = ChecksumAlgorithm.CRC32;

  // Jackson needs this no-argument constructor to create the object before calling the annotated
  // setters while reading JSON.
  public UpdateS3StorageRequest() {
  }

  // The chainable form returns this, so a request can be built in one expression, e.g. new
  // UpdateS3StorageRequest().bucket("b").region("r").
  public UpdateS3StorageRequest bucket(String bucket) {
    this.bucket = bucket;
    return this;
  }

   /**
   * Bucket name
   * @return bucket
  **/
  @Nullable
  @JsonProperty(JSON_PROPERTY_BUCKET)
  @JsonInclude(value = JsonInclude.Include.USE_DEFAULTS)

  public String getBucket() {
    return bucket;
  }


  // The setter carries the same @JsonProperty as the getter, so Jackson reads the "bucket" JSON
  // field through it.
  @JsonProperty(JSON_PROPERTY_BUCKET)
  @JsonInclude(value = JsonInclude.Include.USE_DEFAULTS)
  public void setBucket(String bucket) {
    this.bucket = bucket;
  }


  public UpdateS3StorageRequest endpoint(String endpoint) {
    this.endpoint = endpoint;
    return this;
  }

   /**
   * Endpoint endpoint
   * @return endpoint
  **/
  @Nullable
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


  public UpdateS3StorageRequest region(String region) {
    this.region = region;
    return this;
  }

   /**
   * Region region
   * @return region
  **/
  @Nullable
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


  public UpdateS3StorageRequest keyType(S3KeyType keyType) {
    this.keyType = keyType;
    return this;
  }

   /**
   * Get keyType
   * @return keyType
  **/
  @Nullable
  @JsonProperty(JSON_PROPERTY_KEY_TYPE)
  @JsonInclude(value = JsonInclude.Include.USE_DEFAULTS)

  public S3KeyType getKeyType() {
    return keyType;
  }


  @JsonProperty(JSON_PROPERTY_KEY_TYPE)
  @JsonInclude(value = JsonInclude.Include.USE_DEFAULTS)
  public void setKeyType(S3KeyType keyType) {
    this.keyType = keyType;
  }


  public UpdateS3StorageRequest key(String key) {
    this.key = key;
    return this;
  }

   /**
   * Key id key
   * @return key
  **/
  @Nullable
  @JsonProperty(JSON_PROPERTY_KEY)
  @JsonInclude(value = JsonInclude.Include.USE_DEFAULTS)

  public String getKey() {
    return key;
  }


  @JsonProperty(JSON_PROPERTY_KEY)
  @JsonInclude(value = JsonInclude.Include.USE_DEFAULTS)
  public void setKey(String key) {
    this.key = key;
  }


  // The getter returns the secret unmasked. Only toString hides it.
  public UpdateS3StorageRequest keySecret(String keySecret) {
    this.keySecret = keySecret;
    return this;
  }

   /**
   * Key secret key secret
   * @return keySecret
  **/
  @Nullable
  @JsonProperty(JSON_PROPERTY_KEY_SECRET)
  @JsonInclude(value = JsonInclude.Include.USE_DEFAULTS)

  public String getKeySecret() {
    return keySecret;
  }


  @JsonProperty(JSON_PROPERTY_KEY_SECRET)
  @JsonInclude(value = JsonInclude.Include.USE_DEFAULTS)
  public void setKeySecret(String keySecret) {
    this.keySecret = keySecret;
  }


  public UpdateS3StorageRequest caFile(String caFile) {
    this.caFile = caFile;
    return this;
  }

   /**
   * File name with path to the SSL certificate file that is used to authenticate the storage host
   * @return caFile
  **/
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

  // The caller's array is stored directly, so later changes to that array show up in this request
  // and in its equals and hashCode.
  public UpdateS3StorageRequest caCertificate(byte[] caCertificate) {
    this.caCertificate = caCertificate;
    return this;
  }

  /**
   * Base64 certificate content that is used to authenticate the storage host
   * @return caCertificate
  **/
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

  public UpdateS3StorageRequest caPath(String caPath) {
    this.caPath = caPath;
    return this;
  }

  /**
   * File name with path to the SSL certificates that contain the chain of Root certificates.
   * @return caPath
   **/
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


  public UpdateS3StorageRequest uriType(S3UriType uriType) {
    this.uriType = uriType;
    return this;
  }

   /**
   * Get uriType
   * @return uriType
  **/
  @Nullable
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


  public UpdateS3StorageRequest uploadChunkSize(Long uploadChunkSize) {
    this.uploadChunkSize = uploadChunkSize;
    return this;
  }

   /**
   * Upload Part Size in bytes
   * @return uploadChunkSize
  **/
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


  public UpdateS3StorageRequest isTlsVerificationRequired(Boolean isTlsVerificationRequired) {
    this.isTlsVerificationRequired = isTlsVerificationRequired;
    return this;
  }

   /**
   * TLS verification required
   * @return isTlsVerificationRequired
  **/
  @Nullable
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


  // This always wraps with JsonNullable.of, so passing null gives a present null rather than
  // undefined. Only setKmsKeyId_JsonNullable can put the field back to undefined.
  public UpdateS3StorageRequest kmsKeyId(String kmsKeyId) {
    this.kmsKeyId = JsonNullable.<String>of(kmsKeyId);
    return this;
  }

   /**
   * Get kmsKeyId
   * @return kmsKeyId
  **/
  @Nullable
  @JsonIgnore
  public String getKmsKeyId() {
    // orElse(null) returns null for both an undefined wrapper and a present null, so this getter
    // cannot tell the two apart. @JsonIgnore stops it from becoming a second "kmsKeyId" property
    // beside the wrapper getter.
    return kmsKeyId.orElse(null);
  }

  // Jackson serializes kmsKeyId through this wrapper getter. content = ALWAYS puts no filter on
  // the wrapped value, so a present null is not dropped by the class-level NON_NULL rule.
  @JsonProperty(JSON_PROPERTY_KMS_KEY_ID)
  @JsonInclude(content = JsonInclude.Include.ALWAYS, value = JsonInclude.Include.USE_DEFAULTS)
  public JsonNullable<String> getKmsKeyId_JsonNullable() {
    return kmsKeyId;
  }
  
  // Jackson reads the "kmsKeyId" JSON field through this setter, which receives the wrapper as a
  // whole.
  @JsonProperty(JSON_PROPERTY_KMS_KEY_ID)
  public void setKmsKeyId_JsonNullable(JsonNullable<String> kmsKeyId) {
    this.kmsKeyId = kmsKeyId;
  }

  // Has no Jackson annotation. Like kmsKeyId(String), a null argument becomes a present null, not
  // undefined.
  public void setKmsKeyId(String kmsKeyId) {
    this.kmsKeyId = JsonNullable.<String>of(kmsKeyId);
  }


  // Follows the same three-state rules as kmsKeyId. Null becomes a present null, and the getter
  // below collapses undefined and null to null.
  public UpdateS3StorageRequest sseCustomerKey(String sseCustomerKey) {
    this.sseCustomerKey = JsonNullable.<String>of(sseCustomerKey);
    return this;
  }

   /**
   * Get sseCustomerKey
   * @return sseCustomerKey
  **/
  @Nullable
  @JsonIgnore
  public String getSseCustomerKey() {
    return sseCustomerKey.orElse(null);
  }

  // This is the JSON-facing accessor for sseCustomerKey. It returns the wrapper itself, so
  // undefined, null and a value each stay distinct.
  @JsonProperty(JSON_PROPERTY_SSE_CUSTOMER_KEY)
  @JsonInclude(content = JsonInclude.Include.ALWAYS, value = JsonInclude.Include.USE_DEFAULTS)
  public JsonNullable<String> getSseCustomerKey_JsonNullable() {
    return sseCustomerKey;
  }
  
  @JsonProperty(JSON_PROPERTY_SSE_CUSTOMER_KEY)
  public void setSseCustomerKey_JsonNullable(JsonNullable<String> sseCustomerKey) {
    this.sseCustomerKey = sseCustomerKey;
  }

  public void setSseCustomerKey(String sseCustomerKey) {
    this.sseCustomerKey = JsonNullable.<String>of(sseCustomerKey);
  }


  // Stored and sent as given, with no range check. A null value is left out of the JSON.
  public UpdateS3StorageRequest bucketSize(Long bucketSize) {
    this.bucketSize = bucketSize;
    return this;
  }

   /**
   * Get bucketSize
   * @return bucketSize
  **/
  @Nullable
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


  // Setting null here overrides the REQUIRED default, and the field is then left out of the JSON.
  public UpdateS3StorageRequest calculateChecksum(CalculateChecksum calculateChecksum) {
    this.calculateChecksum = calculateChecksum;
    return this;
  }

   /**
   * Get calculateChecksum
   * @return calculateChecksum
  **/
  @Nullable
  @JsonProperty(JSON_PROPERTY_CALCULATE_CHECKSUM)
  @JsonInclude(value = JsonInclude.Include.USE_DEFAULTS)

  public CalculateChecksum getCalculateChecksum() {
    return calculateChecksum;
  }


  @JsonProperty(JSON_PROPERTY_CALCULATE_CHECKSUM)
  @JsonInclude(value = JsonInclude.Include.USE_DEFAULTS)
  public void setCalculateChecksum(CalculateChecksum calculateChecksum) {
    this.calculateChecksum = calculateChecksum;
  }


  public UpdateS3StorageRequest checksumAlgorithm(ChecksumAlgorithm checksumAlgorithm) {
    this.checksumAlgorithm = checksumAlgorithm;
    return this;
  }

   /**
   * Get checksumAlgorithm
   * @return checksumAlgorithm
  **/
  @Nullable
  @JsonProperty(JSON_PROPERTY_CHECKSUM_ALGORITHM)
  @JsonInclude(value = JsonInclude.Include.USE_DEFAULTS)

  public ChecksumAlgorithm getChecksumAlgorithm() {
    return checksumAlgorithm;
  }


  @JsonProperty(JSON_PROPERTY_CHECKSUM_ALGORITHM)
  @JsonInclude(value = JsonInclude.Include.USE_DEFAULTS)
  public void setChecksumAlgorithm(ChecksumAlgorithm checksumAlgorithm) {
    this.checksumAlgorithm = checksumAlgorithm;
  }


  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    // The exact-class check means an instance of a subclass never equals an instance of this
    // class, even with identical fields.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    UpdateS3StorageRequest updateS3StorageRequest = (UpdateS3StorageRequest) o;
    // Fields are compared one by one. caCertificate is compared by array content, and the two
    // JsonNullable fields go through equalsNullable instead of their own equals.
    return Objects.equals(this.bucket, updateS3StorageRequest.bucket) &&
        Objects.equals(this.endpoint, updateS3StorageRequest.endpoint) &&
        Objects.equals(this.region, updateS3StorageRequest.region) &&
        Objects.equals(this.keyType, updateS3StorageRequest.keyType) &&
        Objects.equals(this.key, updateS3StorageRequest.key) &&
        Objects.equals(this.keySecret, updateS3StorageRequest.keySecret) &&
        Objects.equals(this.caFile, updateS3StorageRequest.caFile) &&
        Arrays.equals(this.caCertificate, updateS3StorageRequest.caCertificate) &&
        Objects.equals(this.caPath, updateS3StorageRequest.caPath) &&
        Objects.equals(this.uriType, updateS3StorageRequest.uriType) &&
        Objects.equals(this.uploadChunkSize, updateS3StorageRequest.uploadChunkSize) &&
        Objects.equals(this.isTlsVerificationRequired, updateS3StorageRequest.isTlsVerificationRequired) &&
        equalsNullable(this.kmsKeyId, updateS3StorageRequest.kmsKeyId) &&
        equalsNullable(this.sseCustomerKey, updateS3StorageRequest.sseCustomerKey) &&
        Objects.equals(this.bucketSize, updateS3StorageRequest.bucketSize) &&
        Objects.equals(this.calculateChecksum, updateS3StorageRequest.calculateChecksum) &&
        Objects.equals(this.checksumAlgorithm, updateS3StorageRequest.checksumAlgorithm);
  }

  // This is true when both references are the same object, including both null. Otherwise both
  // wrappers must be present with deep-equal values. For example, two separate
  // JsonNullable.of("k") give true, of(null) against of(null) gives true, and of("k") against an
  // undefined wrapper gives false.
  private static <T> boolean equalsNullable(JsonNullable<T> a, JsonNullable<T> b) {
    return a == b || (a != null && b != null && a.isPresent() && b.isPresent() && Objects.deepEquals(a.get(), b.get()));
  }

  @Override
  public int hashCode() {
    // Matches equals field for field, hashing caCertificate by content and the wrappers through
    // hashCodeNullable, so equal requests get equal hashes.
    return Objects.hash(bucket, endpoint, region, keyType, key, keySecret, caFile, Arrays.hashCode(caCertificate), caPath, uriType, uploadChunkSize, isTlsVerificationRequired, hashCodeNullable(kmsKeyId), hashCodeNullable(sseCustomerKey), bucketSize, calculateChecksum, checksumAlgorithm);
  }

  // A null reference gives 1 and an absent wrapper gives 31. A present wrapper gives
  // Arrays.deepHashCode of a one-element array, which is 31 plus the value's hash: of("abc") gives
  // 31 + 96354 = 96385, and of(null) gives 31 + 0 = 31, the same as absent. Sharing a hash is
  // allowed because equals still separates them.
  private static <T> int hashCodeNullable(JsonNullable<T> a) {
    if (a == null) {
      return 1;
    }
    return a.isPresent() ? Arrays.deepHashCode(new Object[]{a.get()}) : 31;
  }

  @Override
  public String toString() {
    // Builds one line per field in the order the fields are declared. Nested values go through
    // toIndentedString so their extra lines stay indented.
    StringBuilder sb = new StringBuilder();
    sb.append("class UpdateS3StorageRequest {\n");
    sb.append("    bucket: ").append(toIndentedString(bucket)).append("\n");
    sb.append("    endpoint: ").append(toIndentedString(endpoint)).append("\n");
    sb.append("    region: ").append(toIndentedString(region)).append("\n");
    sb.append("    keyType: ").append(toIndentedString(keyType)).append("\n");
    // key, keySecret and sseCustomerKey always print as "*", whether they hold a value or null, so
    // the secrets never reach logs through toString.
    sb.append("    key: ").append("*").append("\n");
    sb.append("    keySecret: ").append("*").append("\n");
    sb.append("    caFile: ").append(toIndentedString(caFile)).append("\n");
    // A byte[] has no content-based toString, so this prints the array's type and identity hash
    // rather than the certificate bytes.
    sb.append("    caCertificate: ").append(toIndentedString(caCertificate)).append("\n");
    sb.append("    caPath: ").append(toIndentedString(caPath)).append("\n");
    sb.append("    uriType: ").append(toIndentedString(uriType)).append("\n");
    sb.append("    uploadChunkSize: ").append(toIndentedString(uploadChunkSize)).append("\n");
    sb.append("    isTlsVerificationRequired: ").append(toIndentedString(isTlsVerificationRequired)).append("\n");
    // Unlike sseCustomerKey, kmsKeyId is printed through the wrapper's own toString, so its
    // present or undefined state is visible.
    sb.append("    kmsKeyId: ").append(toIndentedString(kmsKeyId)).append("\n");
    sb.append("    sseCustomerKey: ").append("*").append("\n");
    sb.append("    bucketSize: ").append(toIndentedString(bucketSize)).append("\n");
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
    // A null field prints as the text "null" instead of causing a NullPointerException.
    if (o == null) {
      return "null";
    }
    // Indents every line after the first by four spaces, so a multi-line nested value lines up
    // under its field label.
    return o.toString().replace("\n", "\n    ");
  }

}
