/*
 * Collects metadata and spec fields for an environment and assembles them into an Environment
 * proto with a fixed apiVersion and kind, which EnvironmentClient sends on apply, create and
 * update. Optional fields (slug, labels, description, data) are written only when non-null. Name
 * and org are always written, so both must be set before toProto runs. Maps are stored by
 * reference, not copied.
 */
package ai.garvovan.sdk.gen;

import ai.garvovan.agentic.environment.v1.Environment;
import ai.garvovan.agentic.environment.v1.EnvironmentSpec;
import ai.garvovan.agentic.environment.v1.EnvironmentValue;
import ai.garvovan.commons.apiresource.ApiResourceMetadata;

import java.util.Map;

public final class EnvironmentInput {

    private final String name;
    private final String org;
    private final String slug;
    private final Map<String, String> labels;
    private final String description;
    private final Map<String, EnvVarInput> data;

    private EnvironmentInput(final Builder builder) {
        this.name = builder.name;
        this.org = builder.org;
        this.slug = builder.slug;
        this.labels = builder.labels;
        this.description = builder.description;
        this.data = builder.data;
    }

    /**
     * Package-private, so only classes in this package can call it. The spec is filled first, then
     * the metadata, and both are attached to one Environment.
     */
    Environment toProto() {
        final EnvironmentSpec.Builder spec = EnvironmentSpec.newBuilder();
        if (description != null) {
            spec.setDescription(description);
        }
        // The isEmpty check only skips the loop: an empty map and a null map both leave the spec's
        // data empty.
        if (data != null && !data.isEmpty()) {
            for (final Map.Entry<String, EnvVarInput> entry : data.entrySet()) {
                // Uses the same conversion as EnvSpecInput.toProto: value and secret flag are
                // copied, and the description only when non-null. Example: {"API_URL" -> value
                // "x", secret false} becomes data entry API_URL with value "x" and isSecret false.
                final EnvironmentValue.Builder vb =
                    EnvironmentValue.newBuilder()
                        .setValue(entry.getValue().getValue())
                        .setIsSecret(entry.getValue().isSecret());
                if (entry.getValue().getDescription() != null) {
                    vb.setDescription(entry.getValue().getDescription());
                }
                spec.putData(entry.getKey(), vb.build());
            }
        }
        // setName and setOrg run unconditionally, so a null name or org throws
        // NullPointerException from the protobuf builder.
        final ApiResourceMetadata.Builder metaBuilder =
            ApiResourceMetadata.newBuilder().setName(name).setOrg(org);
        if (slug != null) {
            metaBuilder.setSlug(slug);
        }
        if (labels != null) {
            metaBuilder.putAllLabels(labels);
        }
        // Every message built here carries the same apiVersion and kind, whatever the caller set.
        return Environment.newBuilder()
            .setApiVersion("agentic.garvovan.ai/v1")
            .setKind("Environment")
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
        private String description;
        private Map<String, EnvVarInput> data;

        private Builder() {}

        public Builder name(final String name) {
            this.name = name;
            return this;
        }

        public Builder org(final String org) {
            this.org = org;
            return this;
        }

        public Builder slug(final String slug) {
            this.slug = slug;
            return this;
        }

        public Builder labels(final Map<String, String> labels) {
            this.labels = labels;
            return this;
        }

        public Builder description(final String description) {
            this.description = description;
            return this;
        }

        public Builder data(final Map<String, EnvVarInput> data) {
            this.data = data;
            return this;
        }

        public EnvironmentInput build() {
            return new EnvironmentInput(this);
        }
    }
}
