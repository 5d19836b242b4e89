package ai.garvovan.sdk.gen;

import ai.garvovan.commons.apiresource.ApiResourceMetadata;
import ai.garvovan.iam.apikey.v1.ApiKey;
import ai.garvovan.iam.apikey.v1.ApiKeySpec;

import java.util.Map;

/**
 * Immutable API key description for apply, create and update. Nothing is checked until toProto
 * runs inside a client call.
 */
public final class ApiKeyInput {
    private final String name;
    private final String org;
    private final String slug;
    private final Map<String, String> labels;
    private final String expiresAt;
    private final boolean neverExpires;

    private ApiKeyInput(Builder builder) {
        this.name = builder.name;
        this.org = builder.org;
        this.slug = builder.slug;
        // The map is kept by reference, not copied. Edits made to it after build() are seen by
        // the next toProto.
        this.labels = builder.labels;
        this.expiresAt = builder.expiresAt;
        this.neverExpires = builder.neverExpires;
    }

    /**
     * Optional fields are set only when non-null, because protobuf setters throw on null. Unset
     * fields keep the message default.
     */
    ApiKey toProto() {
        var spec = ApiKeySpec.newBuilder();
        // A null or empty expiresAt leaves the timestamp unset. Any other text must be an ISO-8601
        // instant that Instant.parse accepts. Malformed text throws DateTimeParseException, which
        // escapes the client methods because they catch only StatusRuntimeException.
        if (expiresAt != null && !expiresAt.isEmpty()) {
            var instant = java.time.Instant.parse(expiresAt);
            spec.setExpiresAt(com.google.protobuf.Timestamp.newBuilder()
                .setSeconds(instant.getEpochSecond())
                .setNanos(instant.getNano())
                .build());
        }
        // Always sent, and false unless set. Nothing here checks that it agrees with expiresAt.
        spec.setNeverExpires(neverExpires);
        // Name and org have no null guard. A null in either throws NullPointerException here.
        var metaBuilder = ApiResourceMetadata.newBuilder()
            .setName(name)
            .setOrg(org);
        if (slug != null) metaBuilder.setSlug(slug);
        if (labels != null) metaBuilder.putAllLabels(labels);

        // apiVersion and kind are the same for every ApiKey built by this class.
        return ApiKey.newBuilder()
            .setApiVersion("iam.garvovan.ai/v1")
            .setKind("ApiKey")
            .setMetadata(metaBuilder.build())
            .setSpec(spec.build())
            .build();
    }

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        private String name;
        private String org;
        private String slug;
        private Map<String, String> labels;
        private String expiresAt;
        private boolean neverExpires;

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

        public Builder labels(Map<String, String> labels) {
            this.labels = labels;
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

        /**
         * Can be called more than once. Every result shares the builder's current labels map.
         */
        public ApiKeyInput build() {
            return new ApiKeyInput(this);
        }
    }
}
