package ai.garvovan.sdk.gen;

import ai.garvovan.agentic.agent.v1.Agent;
import ai.garvovan.agentic.agent.v1.AgentSpec;
import ai.garvovan.commons.apiresource.ApiResourceMetadata;

import java.util.Map;

/**
 * Immutable agent description for apply, create and update. Nothing is checked until toProto
 * runs inside a client call.
 */
public final class AgentInput {
    private final String name;
    private final String org;
    private final String slug;
    private final Map<String, String> labels;
    private final String description;
    private final EnvSpecInput envSpec;

    private AgentInput(Builder builder) {
        this.name = builder.name;
        this.org = builder.org;
        this.slug = builder.slug;
        // The map is kept by reference, not copied. Edits made to it after build() are seen by
        // the next toProto.
        this.labels = builder.labels;
        this.description = builder.description;
        this.envSpec = builder.envSpec;
    }

    /**
     * Optional fields are set only when non-null, because protobuf setters throw on null. Unset
     * fields keep the message default.
     */
    Agent toProto() {
        var spec = AgentSpec.newBuilder();
        if (description != null) spec.setDescription(description);
        if (envSpec != null) spec.setEnvSpec(envSpec.toProto());
        // Name and org have no null guard. A null in either throws NullPointerException here.
        var metaBuilder = ApiResourceMetadata.newBuilder()
            .setName(name)
            .setOrg(org);
        if (slug != null) metaBuilder.setSlug(slug);
        if (labels != null) metaBuilder.putAllLabels(labels);

        // apiVersion and kind are the same for every Agent built by this class.
        return Agent.newBuilder()
            .setApiVersion("agentic.garvovan.ai/v1")
            .setKind("Agent")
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
        private EnvSpecInput envSpec;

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

        public Builder description(String description) {
            this.description = description;
            return this;
        }

        public Builder envSpec(EnvSpecInput envSpec) {
            this.envSpec = envSpec;
            return this;
        }

        /**
         * Can be called more than once. Every result shares the builder's current labels map.
         */
        public AgentInput build() {
            return new AgentInput(this);
        }
    }
}
