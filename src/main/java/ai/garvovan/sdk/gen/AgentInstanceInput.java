package ai.garvovan.sdk.gen;

import ai.garvovan.agentic.agentinstance.v1.AgentInstance;
import ai.garvovan.agentic.agentinstance.v1.AgentInstanceSpec;
import ai.garvovan.commons.apiresource.ApiResourceMetadata;

import java.util.Map;

/**
 * Immutable agent instance description for apply, create and update. Nothing is checked until
 * toProto runs inside a client call.
 */
public final class AgentInstanceInput {
    private final String name;
    private final String org;
    private final String slug;
    private final Map<String, String> labels;
    private final String agentId;

    private AgentInstanceInput(Builder builder) {
        this.name = builder.name;
        this.org = builder.org;
        this.slug = builder.slug;
        // The map is kept by reference, not copied. Edits made to it after build() are seen by
        // the next toProto.
        this.labels = builder.labels;
        this.agentId = builder.agentId;
    }

    /**
     * Optional fields are set only when non-null, because protobuf setters throw on null. Unset
     * fields keep the message default.
     */
    AgentInstance toProto() {
        var spec = AgentInstanceSpec.newBuilder();
        if (agentId != null) spec.setAgentId(agentId);
        // Name and org have no null guard. A null in either throws NullPointerException here.
        var metaBuilder = ApiResourceMetadata.newBuilder()
            .setName(name)
            .setOrg(org);
        if (slug != null) metaBuilder.setSlug(slug);
        if (labels != null) metaBuilder.putAllLabels(labels);

        // apiVersion and kind are the same for every AgentInstance built by this class.
        return AgentInstance.newBuilder()
            .setApiVersion("agentic.garvovan.ai/v1")
            .setKind("AgentInstance")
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
        private String agentId;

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

        public Builder agentId(String agentId) {
            this.agentId = agentId;
            return this;
        }

        /**
         * Can be called more than once. Every result shares the builder's current labels map.
         */
        public AgentInstanceInput build() {
            return new AgentInstanceInput(this);
        }
    }
}
