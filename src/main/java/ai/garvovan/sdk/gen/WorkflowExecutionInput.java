/*
 * Collects the metadata and spec fields of a WorkflowExecution through a fluent Builder and
 * converts them into the protobuf message in toProto. The builder only stores what it is given and
 * build checks nothing, so missing required values surface as exceptions from toProto, as do null
 * entries in runtimeEnv. toProto fills the spec first, then the metadata, and stamps fixed
 * apiVersion and kind strings; optional values are copied only when set. The maps and the callback
 * token array are held by reference until toProto copies them into the message.
 */
package ai.garvovan.sdk.gen;

import ai.garvovan.agentic.executioncontext.v1.ExecutionValue;
import ai.garvovan.agentic.workflowexecution.v1.WorkflowExecution;
import ai.garvovan.agentic.workflowexecution.v1.WorkflowExecutionSpec;
import ai.garvovan.commons.apiresource.ApiResourceMetadata;

import com.google.protobuf.ByteString;

import java.util.Map;

/**
 * Builder/Input record for constructing a {@link WorkflowExecution}.
 */
public final class WorkflowExecutionInput {

    private final String name;
    private final String org;
    private final String slug;
    private final Map<String, String> labels;
    private final String workflowInstanceId;
    private final String workflowId;
    private final String triggerMessage;
    private final Map<String, String> triggerMetadata;
    private final Map<String, EnvVarInput> runtimeEnv;
    /**
     * Raw bytes rather than a string; converted to a ByteString only in toProto.
     */
    private final byte[] callbackToken;

    /**
     * No copies are made here: a caller who mutates a map or the token array after build changes
     * what a later toProto sends.
     */
    private WorkflowExecutionInput(Builder builder) {
        this.name = builder.name;
        this.org = builder.org;
        this.slug = builder.slug;
        this.labels = builder.labels;
        this.workflowInstanceId = builder.workflowInstanceId;
        this.workflowId = builder.workflowId;
        this.triggerMessage = builder.triggerMessage;
        this.triggerMetadata = builder.triggerMetadata;
        this.runtimeEnv = builder.runtimeEnv;
        this.callbackToken = builder.callbackToken;
    }

    /** Convert to protobuf resource. */
    WorkflowExecution toProto() {
        WorkflowExecutionSpec.Builder spec = WorkflowExecutionSpec.newBuilder();
        if (workflowInstanceId != null) {
            spec.setWorkflowInstanceId(workflowInstanceId);
        }
        if (workflowId != null) {
            spec.setWorkflowId(workflowId);
        }
        if (triggerMessage != null) {
            spec.setTriggerMessage(triggerMessage);
        }
        // Null and empty maps are both skipped, so either one leaves the spec's map empty.
        if (triggerMetadata != null && !triggerMetadata.isEmpty()) {
            spec.putAllTriggerMetadata(triggerMetadata);
        }
        if (runtimeEnv != null && !runtimeEnv.isEmpty()) {
            // Each EnvVarInput becomes an ExecutionValue holding its value and secret flag; for
            // example the entry REGION with value eu and secret false becomes REGION mapped to an
            // ExecutionValue with value eu and isSecret false. A null EnvVarInput in the map
            // throws NullPointerException here.
            for (Map.Entry<String, EnvVarInput> entry : runtimeEnv.entrySet()) {
                spec.putRuntimeEnv(entry.getKey(),
                        ExecutionValue.newBuilder()
                                .setValue(entry.getValue().getValue())
                                .setIsSecret(entry.getValue().isSecret())
                                .build());
            }
        }
        if (callbackToken != null) {
            // copyFrom copies the array, so changes to it after toProto do not alter the built
            // message.
            spec.setCallbackToken(ByteString.copyFrom(callbackToken));
        }
        // name and org have no null check; leaving either unset makes toProto throw
        // NullPointerException, which the client methods do not convert to GarvovanException.
        ApiResourceMetadata.Builder metaBuilder = ApiResourceMetadata.newBuilder()
                .setName(name)
                .setOrg(org);
        if (slug != null) {
            metaBuilder.setSlug(slug);
        }
        if (labels != null) {
            metaBuilder.putAllLabels(labels);
        }
        // apiVersion and kind are fixed, so every input yields a WorkflowExecution message with
        // the same type fields.
        return WorkflowExecution.newBuilder()
                .setApiVersion("agentic.garvovan.ai/v1")
                .setKind("WorkflowExecution")
                .setMetadata(metaBuilder.build())
                .setSpec(spec.build())
                .build();
    }

    /** Create a new builder. */
    public static Builder builder() {
        return new Builder();
    }

    /** Builder for {@link WorkflowExecutionInput}. */
    public static final class Builder {
        private String name;
        private String org;
        private String slug;
        private Map<String, String> labels;
        private String workflowInstanceId;
        private String workflowId;
        private String triggerMessage;
        private Map<String, String> triggerMetadata;
        private Map<String, EnvVarInput> runtimeEnv;
        private byte[] callbackToken;

        /**
         * Private; builder() is the only way to get a Builder.
         */
        private Builder() {}

        /** Set the required name. */
        public Builder name(String name) {
            this.name = name;
            return this;
        }

        /** Set the required org. */
        public Builder org(String org) {
            this.org = org;
            return this;
        }

        /** Set the slug (optional). */
        public Builder slug(String slug) {
            this.slug = slug;
            return this;
        }

        /** Set the labels (optional). */
        public Builder labels(Map<String, String> labels) {
            this.labels = labels;
            return this;
        }

        /** Set the workflowInstanceId. */
        public Builder workflowInstanceId(String workflowInstanceId) {
            this.workflowInstanceId = workflowInstanceId;
            return this;
        }

        /** Set the workflowId. */
        public Builder workflowId(String workflowId) {
            this.workflowId = workflowId;
            return this;
        }

        /** Set the triggerMessage. */
        public Builder triggerMessage(String triggerMessage) {
            this.triggerMessage = triggerMessage;
            return this;
        }

        /** Set the triggerMetadata. */
        public Builder triggerMetadata(Map<String, String> triggerMetadata) {
            this.triggerMetadata = triggerMetadata;
            return this;
        }

        /** Set the runtimeEnv. */
        public Builder runtimeEnv(Map<String, EnvVarInput> runtimeEnv) {
            this.runtimeEnv = runtimeEnv;
            return this;
        }

        /** Set the callbackToken. */
        public Builder callbackToken(byte[] callbackToken) {
            this.callbackToken = callbackToken;
            return this;
        }

        /** Build the {@link WorkflowExecutionInput}. */
        public WorkflowExecutionInput build() {
            // Builds with whatever is set so far. The Builder stays usable, and later setter calls
            // do not affect an input already built, but later changes to a shared map or array
            // object do.
            return new WorkflowExecutionInput(this);
        }
    }
}
