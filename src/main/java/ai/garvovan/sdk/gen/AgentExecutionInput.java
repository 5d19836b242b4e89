/*
 * Collects the fields of an agent execution through nested builders and turns them into the
 * AgentExecution proto that the client's create and update calls send. Each Builder only stores
 * values, and build() hands them to a private constructor. No check runs until toProto, which is
 * where null required values fail. toProto fills a spec from the top-level fields, converting
 * nested config and attachment inputs through their own toProto methods. It then fills metadata
 * and wraps both with a fixed apiVersion and kind.
 */
package ai.garvovan.sdk.gen;

import ai.garvovan.agentic.agentexecution.v1.AgentExecution;
import ai.garvovan.agentic.agentexecution.v1.Attachment;
import ai.garvovan.agentic.agentexecution.v1.ContextManagementConfig;
import ai.garvovan.agentic.agentexecution.v1.ExecutionConfig;

/**
 * Fluent input for agent_execution operations.
 */
public final class AgentExecutionInput {

    private final String name;
    private final String org;
    private final String slug;
    /**
     * Maps, lists and the byte array are held by reference, not copied. A caller who changes them
     * after build() changes what the next toProto sends.
     */
    private final java.util.Map<String, String> labels;
    private final String sessionId;
    private final String agentId;
    private final String message;
    private final ExecutionConfigInput executionConfig;
    private final java.util.Map<String, EnvVarInput> runtimeEnv;
    /**
     * Kept as the caller's array until toProto copies it into a ByteString. Edits made before
     * conversion are sent; edits made after are not.
     */
    private final byte[] callbackToken;
    /**
     * A primitive, so leaving it unset means false, and toProto always writes it.
     */
    private final boolean autoApproveAll;
    private final String parentWorkflowId;
    private final java.util.List<AttachmentInput> attachments;
    private final java.util.List<String> workspaceFileRefs;

    /**
     * Copies field values out of the builder. Setter calls on that builder afterwards do not
     * affect this instance, although shared collections still do.
     */
    private AgentExecutionInput(Builder builder) {
        this.name = builder.name;
        this.org = builder.org;
        this.slug = builder.slug;
        this.labels = builder.labels;
        this.sessionId = builder.sessionId;
        this.agentId = builder.agentId;
        this.message = builder.message;
        this.executionConfig = builder.executionConfig;
        this.runtimeEnv = builder.runtimeEnv;
        this.callbackToken = builder.callbackToken;
        this.autoApproveAll = builder.autoApproveAll;
        this.parentWorkflowId = builder.parentWorkflowId;
        this.attachments = builder.attachments;
        this.workspaceFileRefs = builder.workspaceFileRefs;
    }

    /**
     * Builds fresh proto messages from the current field values on every call, so it can be called
     * more than once.
     */
    AgentExecution toProto() {
        ai.garvovan.agentic.agentexecution.v1.AgentExecutionSpec.Builder spec =
                ai.garvovan.agentic.agentexecution.v1.AgentExecutionSpec.newBuilder();
        // Each optional string is set only when non-null because protobuf setters reject null. A
        // field left null stays at its proto default.
        if (this.sessionId != null) spec.setSessionId(this.sessionId);
        if (this.agentId != null) spec.setAgentId(this.agentId);
        if (this.message != null) spec.setMessage(this.message);
        if (this.executionConfig != null) spec.setExecutionConfig(this.executionConfig.toProto());
        // An empty map is skipped, which gives the same result as putting nothing. Each entry
        // becomes an ExecutionValue holding the value and the secret flag. For example, key A with
        // value x marked secret becomes A -> ExecutionValue(value=x, isSecret=true). A null map
        // value throws NullPointerException here.
        if (this.runtimeEnv != null && !this.runtimeEnv.isEmpty()) {
            for (java.util.Map.Entry<String, EnvVarInput> entry : this.runtimeEnv.entrySet()) {
                spec.putRuntimeEnv(entry.getKey(), ai.garvovan.agentic.executioncontext.v1.ExecutionValue.newBuilder().setValue(entry.getValue().getValue()).setIsSecret(entry.getValue().isSecret()).build());
            }
        }
        if (this.callbackToken != null) spec.setCallbackToken(com.google.protobuf.ByteString.copyFrom(this.callbackToken));
        spec.setAutoApproveAll(this.autoApproveAll);
        if (this.parentWorkflowId != null) spec.setParentWorkflowId(this.parentWorkflowId);
        // Attachments are added in list order, each converted by AttachmentInput.toProto. A null
        // element in the list throws NullPointerException.
        if (this.attachments != null) {
            for (AttachmentInput item : this.attachments) {
                spec.addAttachments(item.toProto());
            }
        }
        // The protobuf addAll call throws if the list holds a null element. The list order is
        // kept.
        if (this.workspaceFileRefs != null && !this.workspaceFileRefs.isEmpty()) spec.addAllWorkspaceFileRefs(this.workspaceFileRefs);
        // name and org are set without a null check, so leaving either unset makes toProto throw
        // NullPointerException. They are the only metadata fields required here.
        ai.garvovan.commons.apiresource.ApiResourceMetadata.Builder metaBuilder =
                ai.garvovan.commons.apiresource.ApiResourceMetadata.newBuilder()
                        .setName(this.name)
                        .setOrg(this.org);
        if (this.slug != null) metaBuilder.setSlug(this.slug);
        // putAllLabels copies the entries into the proto. A null key or value in the map makes it
        // throw.
        if (this.labels != null) metaBuilder.putAllLabels(this.labels);
        // apiVersion and kind are constants, so this class can only produce AgentExecution
        // messages for that one version.
        return AgentExecution.newBuilder()
                .setApiVersion("agentic.garvovan.ai/v1")
                .setKind("AgentExecution")
                .setMetadata(metaBuilder.build())
                .setSpec(spec.build())
                .build();
    }

    /**
     * The only way to get a Builder, since the Builder constructor is private.
     */
    public static Builder builder() {
        return new Builder();
    }

    /**
     * Setters overwrite earlier values, so the last call wins. build() can be called repeatedly,
     * and the resulting inputs share any map, list or array passed in.
     */
    public static final class Builder {
        private String name;
        private String org;
        private String slug;
        private java.util.Map<String, String> labels;
        private String sessionId;
        private String agentId;
        private String message;
        private ExecutionConfigInput executionConfig;
        private java.util.Map<String, EnvVarInput> runtimeEnv;
        private byte[] callbackToken;
        private boolean autoApproveAll;
        private String parentWorkflowId;
        private java.util.List<AttachmentInput> attachments;
        private java.util.List<String> workspaceFileRefs;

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

        public Builder sessionId(String sessionId) {
            this.sessionId = sessionId;
            return this;
        }

        public Builder agentId(String agentId) {
            this.agentId = agentId;
            return this;
        }

        public Builder message(String message) {
            this.message = message;
            return this;
        }

        public Builder executionConfig(ExecutionConfigInput executionConfig) {
            this.executionConfig = executionConfig;
            return this;
        }

        public Builder runtimeEnv(java.util.Map<String, EnvVarInput> runtimeEnv) {
            this.runtimeEnv = runtimeEnv;
            return this;
        }

        /**
         * Stores the caller's array itself. The copy into a ByteString happens only later, in
         * toProto.
         */
        public Builder callbackToken(byte[] callbackToken) {
            this.callbackToken = callbackToken;
            return this;
        }

        public Builder autoApproveAll(boolean autoApproveAll) {
            this.autoApproveAll = autoApproveAll;
            return this;
        }

        public Builder parentWorkflowId(String parentWorkflowId) {
            this.parentWorkflowId = parentWorkflowId;
            return this;
        }

        /**
         * Stores the list reference. Elements added to it before toProto are all sent.
         */
        public Builder attachments(java.util.List<AttachmentInput> attachments) {
            this.attachments = attachments;
            return this;
        }

        public Builder workspaceFileRefs(java.util.List<String> workspaceFileRefs) {
            this.workspaceFileRefs = workspaceFileRefs;
            return this;
        }

        public AgentExecutionInput build() {
            return new AgentExecutionInput(this);
        }
    }

    /**
     * The three limits are primitives, so any not set through the builder are sent as 0. Only
     * modelName and contextManagement can be left out of the proto.
     */
    public static final class ExecutionConfigInput {
        private final String modelName;
        private final ContextManagementConfigInput contextManagement;
        private final int maxToolRounds;
        private final int maxToolResultChars;
        private final double maxCostUsd;

        private ExecutionConfigInput(Builder builder) {
            this.modelName = builder.modelName;
            this.contextManagement = builder.contextManagement;
            this.maxToolRounds = builder.maxToolRounds;
            this.maxToolResultChars = builder.maxToolResultChars;
            this.maxCostUsd = builder.maxCostUsd;
        }

        ExecutionConfig toProto() {
            ExecutionConfig.Builder builder = ExecutionConfig.newBuilder();
            if (this.modelName != null) builder.setModelName(this.modelName);
            if (this.contextManagement != null) builder.setContextManagement(this.contextManagement.toProto());
            // Always written, even when 0. A builder that set none of the limits yields
            // maxToolRounds 0, maxToolResultChars 0 and maxCostUsd 0.0.
            builder.setMaxToolRounds(this.maxToolRounds);
            builder.setMaxToolResultChars(this.maxToolResultChars);
            builder.setMaxCostUsd(this.maxCostUsd);
            return builder.build();
        }

        public static Builder builder() {
            return new Builder();
        }

        public static final class Builder {
            private String modelName;
            private ContextManagementConfigInput contextManagement;
            private int maxToolRounds;
            private int maxToolResultChars;
            private double maxCostUsd;

            private Builder() {}

            public Builder modelName(String modelName) {
                this.modelName = modelName;
                return this;
            }

            public Builder contextManagement(ContextManagementConfigInput contextManagement) {
                this.contextManagement = contextManagement;
                return this;
            }

            public Builder maxToolRounds(int maxToolRounds) {
                this.maxToolRounds = maxToolRounds;
                return this;
            }

            public Builder maxToolResultChars(int maxToolResultChars) {
                this.maxToolResultChars = maxToolResultChars;
                return this;
            }

            public Builder maxCostUsd(double maxCostUsd) {
                this.maxCostUsd = maxCostUsd;
                return this;
            }

            /**
             * Snapshots the builder's fields. Later setter calls on the same builder do not change
             * configs already built.
             */
            public ExecutionConfigInput build() {
                return new ExecutionConfigInput(this);
            }
        }
    }

    /**
     * Every field is primitive, so toProto writes all three. A builder with nothing set produces
     * false, 0 and 0.
     */
    public static final class ContextManagementConfigInput {
        private final boolean disableSummarization;
        private final int customTriggerThreshold;
        private final int customTargetTokens;

        private ContextManagementConfigInput(Builder builder) {
            this.disableSummarization = builder.disableSummarization;
            this.customTriggerThreshold = builder.customTriggerThreshold;
            this.customTargetTokens = builder.customTargetTokens;
        }

        ContextManagementConfig toProto() {
            ContextManagementConfig.Builder builder = ContextManagementConfig.newBuilder();
            builder.setDisableSummarization(this.disableSummarization);
            builder.setCustomTriggerThreshold(this.customTriggerThreshold);
            builder.setCustomTargetTokens(this.customTargetTokens);
            return builder.build();
        }

        public static Builder builder() {
            return new Builder();
        }

        public static final class Builder {
            private boolean disableSummarization;
            private int customTriggerThreshold;
            private int customTargetTokens;

            private Builder() {}

            public Builder disableSummarization(boolean disableSummarization) {
                this.disableSummarization = disableSummarization;
                return this;
            }

            public Builder customTriggerThreshold(int customTriggerThreshold) {
                this.customTriggerThreshold = customTriggerThreshold;
                return this;
            }

            public Builder customTargetTokens(int customTargetTokens) {
                this.customTargetTokens = customTargetTokens;
                return this;
            }

            public ContextManagementConfigInput build() {
                return new ContextManagementConfigInput(this);
            }
        }
    }

    /**
     * Only extract is always written. The five string fields are copied only when non-null.
     */
    public static final class AttachmentInput {
        private final String filename;
        private final String storageKey;
        private final String mountPath;
        private final String contentType;
        private final boolean extract;
        private final String localPath;

        private AttachmentInput(Builder builder) {
            this.filename = builder.filename;
            this.storageKey = builder.storageKey;
            this.mountPath = builder.mountPath;
            this.contentType = builder.contentType;
            this.extract = builder.extract;
            this.localPath = builder.localPath;
        }

        /**
         * Each attachment becomes a fresh message per call. AgentExecutionInput.toProto calls this
         * once for each list element, in order.
         */
        Attachment toProto() {
            Attachment.Builder builder = Attachment.newBuilder();
            if (this.filename != null) builder.setFilename(this.filename);
            if (this.storageKey != null) builder.setStorageKey(this.storageKey);
            if (this.mountPath != null) builder.setMountPath(this.mountPath);
            if (this.contentType != null) builder.setContentType(this.contentType);
            // Written even when false, because the primitive cannot be unset.
            builder.setExtract(this.extract);
            if (this.localPath != null) builder.setLocalPath(this.localPath);
            return builder.build();
        }

        public static Builder builder() {
            return new Builder();
        }

        public static final class Builder {
            private String filename;
            private String storageKey;
            private String mountPath;
            private String contentType;
            private boolean extract;
            private String localPath;

            private Builder() {}

            public Builder filename(String filename) {
                this.filename = filename;
                return this;
            }

            public Builder storageKey(String storageKey) {
                this.storageKey = storageKey;
                return this;
            }

            public Builder mountPath(String mountPath) {
                this.mountPath = mountPath;
                return this;
            }

            public Builder contentType(String contentType) {
                this.contentType = contentType;
                return this;
            }

            public Builder extract(boolean extract) {
                this.extract = extract;
                return this;
            }

            public Builder localPath(String localPath) {
                this.localPath = localPath;
                return this;
            }

            /**
             * Returns a new snapshot on every call, so one builder can produce several attachments
             * that differ only in fields changed between the calls.
             */
            public AttachmentInput build() {
                return new AttachmentInput(this);
            }
        }
    }
}
