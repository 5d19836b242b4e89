/*
 * Gathers platform client fields in an immutable value filled through a nested builder, and
 * toProto turns them into the PlatformClient message that PlatformClientClient sends on create and
 * update. Optional strings, the role and the origin list are copied into the spec only when set.
 * The three boolean flags are written every time, and expiresAt is parsed from text into a
 * protobuf Timestamp. Name and org go into metadata without a check, with a fixed iam apiVersion
 * and PlatformClient kind.
 */
package ai.garvovan.sdk.gen;

import ai.garvovan.commons.apiresource.ApiResourceMetadata;
import ai.garvovan.iam.platformclient.v1.PlatformClient;
import ai.garvovan.iam.platformclient.v1.PlatformClientSpec;
import ai.garvovan.iam.v1.IamRole;

/**
 * Input wrapper for {@code PlatformClient} create and update operations.
 */
public final class PlatformClientInput {

    private final String name;
    private final String org;
    private final String slug;
    private final java.util.Map<String, String> labels;
    private final String clientId;
    private final String clientSecretHash;
    private final String secretFingerprint;
    /**
     * Kept as text until toProto, so a malformed value is only detected there and not when the
     * builder is used.
     */
    private final String expiresAt;
    /**
     * The three booleans are primitives with no unset state, so any flag not set on the builder is
     * sent as false.
     */
    private final boolean neverExpires;
    private final boolean autoProvisionAccounts;
    private final boolean autoGrantOnOrg;
    private final IamRole autoGrantRole;
    /**
     * Held by reference from the builder, so later edits to the caller's list change what toProto
     * sends.
     */
    private final java.util.List<String> allowedOrigins;

    private PlatformClientInput(Builder builder) {
        this.name = builder.name;
        this.org = builder.org;
        this.slug = builder.slug;
        this.labels = builder.labels;
        this.clientId = builder.clientId;
        this.clientSecretHash = builder.clientSecretHash;
        this.secretFingerprint = builder.secretFingerprint;
        this.expiresAt = builder.expiresAt;
        this.neverExpires = builder.neverExpires;
        this.autoProvisionAccounts = builder.autoProvisionAccounts;
        this.autoGrantOnOrg = builder.autoGrantOnOrg;
        this.autoGrantRole = builder.autoGrantRole;
        this.allowedOrigins = builder.allowedOrigins;
    }

    /**
     * Builds a new message on each call; name and org must be non-null because their protobuf
     * setters throw NullPointerException on null, and the client does not wrap that exception.
     */
    PlatformClient toProto() {
        PlatformClientSpec.Builder spec = PlatformClientSpec.newBuilder();
        if (clientId != null) {
            spec.setClientId(clientId);
        }
        if (clientSecretHash != null) {
            spec.setClientSecretHash(clientSecretHash);
        }
        if (secretFingerprint != null) {
            spec.setSecretFingerprint(secretFingerprint);
        }
        // Null and empty strings both leave expiresAt unset; any other text must be an ISO-8601
        // instant, or Instant.parse throws DateTimeParseException, which the client does not wrap.
        if (expiresAt != null && !expiresAt.isEmpty()) {
            java.time.Instant instant = java.time.Instant.parse(expiresAt);
            // Seconds and nanos come straight from the instant: one and a half seconds after the
            // epoch becomes seconds 1, nanos 500000000, and half a second before it becomes
            // seconds -1, nanos 500000000, so nanos are never negative.
            spec.setExpiresAt(com.google.protobuf.Timestamp.newBuilder()
                    .setSeconds(instant.getEpochSecond())
                    .setNanos(instant.getNano())
                    .build());
        }
        // Flags are written even when false, because a primitive boolean cannot show that it was
        // left unset.
        spec.setNeverExpires(neverExpires);
        spec.setAutoProvisionAccounts(autoProvisionAccounts);
        spec.setAutoGrantOnOrg(autoGrantOnOrg);
        if (autoGrantRole != null) {
            spec.setAutoGrantRole(autoGrantRole);
        }
        // An empty list is skipped like a null one, which adds nothing either way; a null element
        // makes addAllAllowedOrigins throw NullPointerException.
        if (allowedOrigins != null && !allowedOrigins.isEmpty()) {
            spec.addAllAllowedOrigins(allowedOrigins);
        }

        ApiResourceMetadata.Builder metaBuilder = ApiResourceMetadata.newBuilder()
                .setName(name)
                .setOrg(org);
        if (slug != null) {
            metaBuilder.setSlug(slug);
        }
        if (labels != null) {
            metaBuilder.putAllLabels(labels);
        }

        // apiVersion and kind are fixed, using the same iam group as the OAuth app input.
        return PlatformClient.newBuilder()
                .setApiVersion("iam.garvovan.ai/v1")
                .setKind("PlatformClient")
                .setMetadata(metaBuilder.build())
                .setSpec(spec.build())
                .build();
    }


    public static Builder builder() {
        return new Builder();
    }

    /**
     * Setters overwrite and return the same builder; build can be called more than once, and each
     * result shares the same list and map references.
     */
    public static final class Builder {
        private String name;
        private String org;
        private String slug;
        private java.util.Map<String, String> labels;
        private String clientId;
        private String clientSecretHash;
        private String secretFingerprint;
        private String expiresAt;
        private boolean neverExpires;
        private boolean autoProvisionAccounts;
        private boolean autoGrantOnOrg;
        private IamRole autoGrantRole;
        private java.util.List<String> allowedOrigins;

        private Builder() {}

        public Builder name(String name) {
            this.name = name;
            return this;
        }

        public Builder org(String org) {
            this.org = org;
            return this;
        }

        public Builder slug(String slug) {
            this.slug = slug;
            return this;
        }

        public Builder labels(java.util.Map<String, String> labels) {
            this.labels = labels;
            return this;
        }

        public Builder clientId(String clientId) {
            this.clientId = clientId;
            return this;
        }

        public Builder clientSecretHash(String clientSecretHash) {
            this.clientSecretHash = clientSecretHash;
            return this;
        }

        public Builder secretFingerprint(String secretFingerprint) {
            this.secretFingerprint = secretFingerprint;
            return this;
        }

        public Builder expiresAt(String expiresAt) {
            this.expiresAt = expiresAt;
            return this;
        }

        public Builder neverExpires(boolean neverExpires) {
            this.neverExpires = neverExpires;
            return this;
        }

        public Builder autoProvisionAccounts(boolean autoProvisionAccounts) {
            this.autoProvisionAccounts = autoProvisionAccounts;
            return this;
        }

        public Builder autoGrantOnOrg(boolean autoGrantOnOrg) {
            this.autoGrantOnOrg = autoGrantOnOrg;
            return this;
        }

        public Builder autoGrantRole(IamRole autoGrantRole) {
            this.autoGrantRole = autoGrantRole;
            return this;
        }

        public Builder allowedOrigins(java.util.List<String> allowedOrigins) {
            this.allowedOrigins = allowedOrigins;
            return this;
        }

        public PlatformClientInput build() {
            return new PlatformClientInput(this);
        }
    }
}
