/*
 * Builds the Session message for the session client from plain Java values, through a tree of
 * nested builder-based inputs. The top-level input fills a SessionSpec and metadata, then hands
 * each workspace entry, server usage and skill reference to its own toProto, which in turn calls
 * the toProto of nested source and override inputs. Each type copies its builder's fields once at
 * build and reads them only when toProto runs, so each conversion yields a fresh message. Most
 * optional values are set only when non-null, while primitives are always sent.
 */
package ai.garvovan.sdk.gen;

import ai.garvovan.agentic.agent.v1.McpServerUsage;
import ai.garvovan.agentic.agent.v1.ToolApprovalOverride;
import ai.garvovan.agentic.session.v1.GitRepoSource;
import ai.garvovan.agentic.session.v1.GitWriteBackMode;
import ai.garvovan.agentic.session.v1.LocalPathSource;
import ai.garvovan.agentic.session.v1.Session;
import ai.garvovan.agentic.session.v1.SessionSpec;
import ai.garvovan.agentic.session.v1.WorkspaceEntry;
import ai.garvovan.agentic.session.v1.WorkspaceSource;
import ai.garvovan.commons.apiresource.ApiResourceMetadata;

import java.util.List;
import java.util.Map;

/**
 * Holds every session field as a final value. Lists and maps are kept as the same objects the
 * builder received, so they are read at conversion time, not at build time.
 */
public final class SessionInput {
    private final String name;
    private final String org;
    private final String slug;
    private final Map<String, String> labels;
    /**
     * The four spec strings here map one-to-one onto SessionSpec fields, and any left null takes
     * the spec's default.
     */
    private final String agentInstanceId;
    private final String subject;
    private final String threadId;
    private final String sandboxId;
    /**
     * This is spec-level metadata, separate from the labels that go into resource metadata.
     */
    private final Map<String, String> metadata;
    private final List<WorkspaceEntryInput> workspaceEntries;
    private final List<McpServerUsageInput> mcpServerUsages;
    private final List<ResourceRef> skillRefs;

    /**
     * Only references are copied and nothing is validated here, so a missing name or org surfaces
     * later in toProto.
     */
    private SessionInput(Builder builder) {
        this.name = builder.name;
        this.org = builder.org;
        this.slug = builder.slug;
        this.labels = builder.labels;
        this.agentInstanceId = builder.agentInstanceId;
        this.subject = builder.subject;
        this.threadId = builder.threadId;
        this.sandboxId = builder.sandboxId;
        this.metadata = builder.metadata;
        this.workspaceEntries = builder.workspaceEntries;
        this.mcpServerUsages = builder.mcpServerUsages;
        this.skillRefs = builder.skillRefs;
    }

    Session toProto() {
        var spec = SessionSpec.newBuilder();
        // Each guard avoids passing null to a protobuf setter, which would throw. A skipped field
        // reads back as an empty string.
        if (agentInstanceId != null) spec.setAgentInstanceId(agentInstanceId);
        if (subject != null) spec.setSubject(subject);
        if (threadId != null) spec.setThreadId(threadId);
        if (sandboxId != null) spec.setSandboxId(sandboxId);
        // Metadata is skipped when it is null and when it is empty. An empty map would add nothing
        // anyway, so the extra check changes no output.
        if (metadata != null && !metadata.isEmpty()) spec.putAllMetadata(metadata);
        // Lists are appended in iteration order, so spec entries keep the caller's order. A null
        // list and an empty list both give no entries, and a null element throws a
        // NullPointerException when item.toProto is called.
        if (workspaceEntries != null) {
            for (var item : workspaceEntries) {
                spec.addWorkspaceEntries(item.toProto());
            }
        }
        if (mcpServerUsages != null) {
            for (var item : mcpServerUsages) {
                spec.addMcpServerUsages(item.toProto());
            }
        }
        if (skillRefs != null) {
            for (var item : skillRefs) {
                spec.addSkillRefs(item.toProto());
            }
        }
        // Name and org are not null-checked, so a session without either fails here with a
        // NullPointerException before any request is sent.
        var metaBuilder = ApiResourceMetadata.newBuilder()
            .setName(name)
            .setOrg(org);
        if (slug != null) metaBuilder.setSlug(slug);
        // Labels go into resource metadata, not into the spec, and a null map is skipped.
        if (labels != null) metaBuilder.putAllLabels(labels);

        // apiVersion and kind are fixed strings stamped on every message, whatever the input.
        return Session.newBuilder()
            .setApiVersion("agentic.garvovan.ai/v1")
            .setKind("Session")
            .setMetadata(metaBuilder.build())
            .setSpec(spec.build())
            .build();
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Each setter overwrites the prior value and returns the same builder for chaining. build can
     * run repeatedly, and every input it builds shares the lists and maps this builder holds.
     */
    public static final class Builder {
        private String name;
        private String org;
        private String slug;
        private Map<String, String> labels;
        private String agentInstanceId;
        private String subject;
        private String threadId;
        private String sandboxId;
        private Map<String, String> metadata;
        private List<WorkspaceEntryInput> workspaceEntries;
        private List<McpServerUsageInput> mcpServerUsages;
        private List<ResourceRef> skillRefs;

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

        public Builder agentInstanceId(String agentInstanceId) {
            this.agentInstanceId = agentInstanceId;
            return this;
        }

        public Builder subject(String subject) {
            this.subject = subject;
            return this;
        }

        public Builder threadId(String threadId) {
            this.threadId = threadId;
            return this;
        }

        public Builder sandboxId(String sandboxId) {
            this.sandboxId = sandboxId;
            return this;
        }

        /**
         * A null map and an empty map both leave spec metadata unset once converted.
         */
        public Builder metadata(Map<String, String> metadata) {
            this.metadata = metadata;
            return this;
        }

        /**
         * The list is stored, not copied, so editing it before toProto changes what is sent.
         */
        public Builder workspaceEntries(List<WorkspaceEntryInput> workspaceEntries) {
            this.workspaceEntries = workspaceEntries;
            return this;
        }

        public Builder mcpServerUsages(List<McpServerUsageInput> mcpServerUsages) {
            this.mcpServerUsages = mcpServerUsages;
            return this;
        }

        /**
         * Skill refs are converted with ResourceRef.toProto, which leaves kind unset.
         */
        public Builder skillRefs(List<ResourceRef> skillRefs) {
            this.skillRefs = skillRefs;
            return this;
        }



        public SessionInput build() {
            return new SessionInput(this);
        }
    }

    /**
     * Pairs a workspace name with its source. Both are optional, so an entry built with neither
     * converts to an empty WorkspaceEntry.
     */
    public static final class WorkspaceEntryInput {
        private final String name;
        private final WorkspaceSourceInput source;

        private WorkspaceEntryInput(Builder builder) {
            this.name = builder.name;
            this.source = builder.source;
        }

        WorkspaceEntry toProto() {
            var builder = WorkspaceEntry.newBuilder();
            if (name != null) builder.setName(name);
            // A null source leaves the entry without a source, rather than with an empty source
            // message.
            if (source != null) builder.setSource(source.toProto());
            return builder.build();
        }

        public static Builder builder() {
            return new Builder();
        }

        public static final class Builder {
            private String name;
            private WorkspaceSourceInput source;

            private Builder() {}

            public Builder name(String name) {
                this.name = name;
                return this;
            }

            public Builder source(WorkspaceSourceInput source) {
                this.source = source;
                return this;
            }

            public WorkspaceEntryInput build() {
                return new WorkspaceEntryInput(this);
            }
        }
    }

    /**
     * Either source, both or neither may be set, and toProto copies whichever are non-null.
     */
    public static final class WorkspaceSourceInput {
        private final GitRepoSourceInput gitRepo;
        private final LocalPathSourceInput localPath;

        private WorkspaceSourceInput(Builder builder) {
            this.gitRepo = builder.gitRepo;
            this.localPath = builder.localPath;
        }

        WorkspaceSource toProto() {
            var builder = WorkspaceSource.newBuilder();
            if (gitRepo != null) builder.setGitRepo(gitRepo.toProto());
            if (localPath != null) builder.setLocalPath(localPath.toProto());
            return builder.build();
        }

        public static Builder builder() {
            return new Builder();
        }

        public static final class Builder {
            private GitRepoSourceInput gitRepo;
            private LocalPathSourceInput localPath;

            private Builder() {}

            public Builder gitRepo(GitRepoSourceInput gitRepo) {
                this.gitRepo = gitRepo;
                return this;
            }

            public Builder localPath(LocalPathSourceInput localPath) {
                this.localPath = localPath;
                return this;
            }

            public WorkspaceSourceInput build() {
                return new WorkspaceSourceInput(this);
            }
        }
    }

    /**
     * Holds a repository url, an optional branch and commit, a depth and a write-back mode for a
     * git workspace source.
     */
    public static final class GitRepoSourceInput {
        private final String url;
        private final String branch;
        private final String commit;
        /**
         * Depth is a primitive int, so it cannot be unset. A builder that never calls depth yields
         * 0, and 0 is what gets sent.
         */
        private final int depth;
        private final GitWriteBackMode writeBackMode;

        private GitRepoSourceInput(Builder builder) {
            this.url = builder.url;
            this.branch = builder.branch;
            this.commit = builder.commit;
            this.depth = builder.depth;
            this.writeBackMode = builder.writeBackMode;
        }

        GitRepoSource toProto() {
            var builder = GitRepoSource.newBuilder();
            if (url != null) builder.setUrl(url);
            if (branch != null) builder.setBranch(branch);
            if (commit != null) builder.setCommit(commit);
            // Depth is set with no guard, so the message always carries the builder's value, and
            // negative values pass through unchanged.
            builder.setDepth(depth);
            // A null mode leaves the enum field at its default, which is the value numbered zero.
            if (writeBackMode != null) builder.setWriteBackMode(writeBackMode);
            return builder.build();
        }

        public static Builder builder() {
            return new Builder();
        }

        /**
         * Strings left unset here stay null and are dropped by toProto.
         */
        public static final class Builder {
            private String url;
            private String branch;
            private String commit;
            private int depth;
            private GitWriteBackMode writeBackMode;

            private Builder() {}

            public Builder url(String url) {
                this.url = url;
                return this;
            }

            public Builder branch(String branch) {
                this.branch = branch;
                return this;
            }

            public Builder commit(String commit) {
                this.commit = commit;
                return this;
            }

            public Builder depth(int depth) {
                this.depth = depth;
                return this;
            }

            public Builder writeBackMode(GitWriteBackMode writeBackMode) {
                this.writeBackMode = writeBackMode;
                return this;
            }

            public GitRepoSourceInput build() {
                return new GitRepoSourceInput(this);
            }
        }
    }

    /**
     * Wraps a single path string for a local workspace source. A null path gives an empty
     * LocalPathSource.
     */
    public static final class LocalPathSourceInput {
        private final String path;

        private LocalPathSourceInput(Builder builder) {
            this.path = builder.path;
        }

        LocalPathSource toProto() {
            var builder = LocalPathSource.newBuilder();
            if (path != null) builder.setPath(path);
            return builder.build();
        }

        public static Builder builder() {
            return new Builder();
        }

        public static final class Builder {
            private String path;

            private Builder() {}

            public Builder path(String path) {
                this.path = path;
                return this;
            }

            public LocalPathSourceInput build() {
                return new LocalPathSourceInput(this);
            }
        }
    }

    /**
     * Pairs a server reference with a list of enabled tool names and per-tool approval overrides,
     * and converts them into an McpServerUsage.
     */
    public static final class McpServerUsageInput {
        private final ResourceRef mcpServerRef;
        private final List<String> enabledTools;
        private final List<ToolApprovalOverrideInput> toolApprovalOverrides;

        private McpServerUsageInput(Builder builder) {
            this.mcpServerRef = builder.mcpServerRef;
            this.enabledTools = builder.enabledTools;
            this.toolApprovalOverrides = builder.toolApprovalOverrides;
        }

        McpServerUsage toProto() {
            var builder = McpServerUsage.newBuilder();
            if (mcpServerRef != null) builder.setMcpServerRef(mcpServerRef.toProto());
            // Tool names are added in one batch with addAllEnabledTools, which throws a
            // NullPointerException if any element is null.
            if (enabledTools != null) builder.addAllEnabledTools(enabledTools);
            // Overrides keep their list order, and each is converted by its own toProto.
            if (toolApprovalOverrides != null) {
                for (var item : toolApprovalOverrides) {
                    builder.addToolApprovalOverrides(item.toProto());
                }
            }
            return builder.build();
        }

        public static Builder builder() {
            return new Builder();
        }

        public static final class Builder {
            private ResourceRef mcpServerRef;
            private List<String> enabledTools;
            private List<ToolApprovalOverrideInput> toolApprovalOverrides;

            private Builder() {}

            public Builder mcpServerRef(ResourceRef mcpServerRef) {
                this.mcpServerRef = mcpServerRef;
                return this;
            }

            public Builder enabledTools(List<String> enabledTools) {
                this.enabledTools = enabledTools;
                return this;
            }

            public Builder toolApprovalOverrides(List<ToolApprovalOverrideInput> toolApprovalOverrides) {
                this.toolApprovalOverrides = toolApprovalOverrides;
                return this;
            }

            public McpServerUsageInput build() {
                return new McpServerUsageInput(this);
            }
        }
    }

    /**
     * Names a tool and whether calls to it need approval, with an optional message, and converts
     * them into a ToolApprovalOverride.
     */
    public static final class ToolApprovalOverrideInput {
        private final String toolName;
        /**
         * requiresApproval is a primitive boolean, so it is false when the builder never sets it,
         * and it is always sent.
         */
        private final boolean requiresApproval;
        private final String message;

        private ToolApprovalOverrideInput(Builder builder) {
            this.toolName = builder.toolName;
            this.requiresApproval = builder.requiresApproval;
            this.message = builder.message;
        }

        ToolApprovalOverride toProto() {
            var builder = ToolApprovalOverride.newBuilder();
            if (toolName != null) builder.setToolName(toolName);
            // This is set without a guard, so an override built without calling requiresApproval
            // sends false.
            builder.setRequiresApproval(requiresApproval);
            if (message != null) builder.setMessage(message);
            return builder.build();
        }

        public static Builder builder() {
            return new Builder();
        }

        /**
         * toolName and message may stay null here, and they are then left out of the message.
         */
        public static final class Builder {
            private String toolName;
            private boolean requiresApproval;
            private String message;

            private Builder() {}

            public Builder toolName(String toolName) {
                this.toolName = toolName;
                return this;
            }

            public Builder requiresApproval(boolean requiresApproval) {
                this.requiresApproval = requiresApproval;
                return this;
            }

            public Builder message(String message) {
                this.message = message;
                return this;
            }

            public ToolApprovalOverrideInput build() {
                return new ToolApprovalOverrideInput(this);
            }
        }
    }

}
