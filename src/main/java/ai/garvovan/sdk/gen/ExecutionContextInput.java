/*
 * Gathers metadata and spec fields for an execution context and builds the ExecutionContext proto
 * that ExecutionContextClient sends on apply and create. It mirrors EnvironmentInput but carries
 * an execution id instead of a description, and it reuses EnvVarInput for its data entries.
 * Optional fields are written only when non-null; name and org are always written.
 */
package ai.garvovan.sdk.gen;

import ai.garvovan.agentic.executioncontext.v1.ExecutionContext;
import ai.garvovan.agentic.executioncontext.v1.ExecutionContextSpec;
import ai.garvovan.agentic.executioncontext.v1.ExecutionValue;
import ai.garvovan.commons.apiresource.ApiResourceMetadata;

import java.util.Map;

public final class ExecutionContextInput {

    private final String name;
    private final String org;
    private final String slug;
    private final Map<String, String> labels;
    private final String executionId;
    private final Map<String, EnvVarInput> data;

    private ExecutionContextInput(final Builder builder) {
        this.name = builder.name;
        this.org = builder.org;
        this.slug = builder.slug;
        this.labels = builder.labels;
        this.executionId = builder.executionId;
        this.data = builder.data;
    }

    ExecutionContext toProto() {
        final ExecutionContextSpec.Builder spec = ExecutionContextSpec.newBuilder();
        // executionId is optional here. When it is null, the spec's execution id stays at the
        // proto default.
        if (executionId != null) {
            spec.setExecutionId(executionId);
        }
        if (data != null && !data.isEmpty()) {
            for (final Map.Entry<String, EnvVarInput> entry : data.entrySet()) {
                // Each entry becomes an ExecutionValue with only its value and secret flag. An
                // EnvVarInput description is dropped, since no description is set on
                // ExecutionValue here. Example: {"TOKEN" -> value "t", secret true} becomes data
                // entry TOKEN with value "t" and isSecret true.
                spec.putData(
                    entry.getKey(),
                    ExecutionValue.newBuilder()
                        .setValue(entry.getValue().getValue())
                        .setIsSecret(entry.getValue().isSecret())
                        .build());
            }
        }
        // A null name or org makes the protobuf setter throw NullPointerException, so both must be
        // set on the builder first.
        final ApiResourceMetadata.Builder metaBuilder =
            ApiResourceMetadata.newBuilder().setName(name).setOrg(org);
        if (slug != null) {
            metaBuilder.setSlug(slug);
        }
        if (labels != null) {
            metaBuilder.putAllLabels(labels);
        }
        // Uses the same apiVersion as environments, with kind fixed to ExecutionContext.
        return ExecutionContext.newBuilder()
            .setApiVersion("agentic.garvovan.ai/v1")
            .setKind("ExecutionContext")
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
        private String executionId;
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

        public Builder executionId(final String executionId) {
            this.executionId = executionId;
            return this;
        }

        public Builder data(final Map<String, EnvVarInput> data) {
            this.data = data;
            return this;
        }

        public ExecutionContextInput build() {
            return new ExecutionContextInput(this);
        }
    }
}
