/*
 * Describes an MCP server resource in plain Java values and converts it into the McpServer
 * protobuf message with apiVersion agentic.garvovan.ai/v1 and kind McpServer. The top-level
 * toProto builds metadata from name, org, slug and labels and builds the spec from everything
 * else. It hands each nested section (stdio, http, env declarations, pinned tool approvals, auth)
 * to that nested type's own toProto. Every type here is built the same way: a private constructor
 * takes its fields from a mutable Builder, and conversion skips null optional fields while always
 * writing numeric and boolean ones. No input is validated before conversion, so errors appear only
 * when toProto runs.
 */
package ai.garvovan.sdk.gen;

import ai.garvovan.agentic.environment.v1.EnvVarDeclaration;
import ai.garvovan.agentic.mcpserver.v1.HttpServerConfig;
import ai.garvovan.agentic.mcpserver.v1.McpServer;
import ai.garvovan.agentic.mcpserver.v1.McpServerAuth;
import ai.garvovan.agentic.mcpserver.v1.McpServerSpec;
import ai.garvovan.agentic.mcpserver.v1.StdioServerConfig;
import ai.garvovan.agentic.mcpserver.v1.ToolApprovalPolicy;
import ai.garvovan.commons.apiresource.ApiResourceMetadata;

import java.util.List;
import java.util.Map;

public final class McpServerInput {

	private final String name;
	private final String org;
	private final String slug;
	private final Map<String, String> labels;
	private final String description;
	private final String iconUrl;
	private final StdioServerConfigInput stdio;
	private final HttpServerConfigInput http;
	/**
	 * A null or empty list adds no tools to the spec.
	 */
	private final List<String> defaultEnabledTools;
	/**
	 * Keyed by variable name. Each value is converted with its own toProto, so a null value in the
	 * map causes NullPointerException during conversion.
	 */
	private final Map<String, EnvVarDeclarationInput> env;
	private final List<ToolApprovalPolicyInput> pinnedToolApprovals;
	private final String repositoryUrl;
	/**
	 * Defaults to 0 when unset, and 0 is still written to the spec.
	 */
	private final int githubStars;
	private final McpServerAuthInput auth;

	private McpServerInput(Builder builder) {
		this.name = builder.name;
		this.org = builder.org;
		this.slug = builder.slug;
		this.labels = builder.labels;
		this.description = builder.description;
		this.iconUrl = builder.iconUrl;
		this.stdio = builder.stdio;
		this.http = builder.http;
		this.defaultEnabledTools = builder.defaultEnabledTools;
		this.env = builder.env;
		this.pinnedToolApprovals = builder.pinnedToolApprovals;
		this.repositoryUrl = builder.repositoryUrl;
		this.githubStars = builder.githubStars;
		this.auth = builder.auth;
	}

	/**
	 * Name and org are written without null checks, so both must be set or the protobuf setter
	 * throws NullPointerException. Every other reference field is checked first.
	 */
	McpServer toProto() {
		McpServerSpec.Builder spec = McpServerSpec.newBuilder();
		if (description != null) {
			spec.setDescription(description);
		}
		if (iconUrl != null) {
			spec.setIconUrl(iconUrl);
		}
		// Each nested input is converted only when present, so an unset section leaves that spec
		// field at its protobuf default.
		if (stdio != null) {
			spec.setStdio(stdio.toProto());
		}
		if (http != null) {
			spec.setHttp(http.toProto());
		}
		// The isEmpty check only avoids a call that would add nothing; an empty list leaves the
		// spec unchanged either way.
		if (defaultEnabledTools != null && !defaultEnabledTools.isEmpty()) {
			spec.addAllDefaultEnabledTools(defaultEnabledTools);
		}
		if (env != null && !env.isEmpty()) {
			// Entries are converted one at a time because each value must pass through its own
			// toProto before it can be put into the spec map.
			for (Map.Entry<String, EnvVarDeclarationInput> entry : env.entrySet()) {
				spec.putEnv(entry.getKey(), entry.getValue().toProto());
			}
		}
		if (pinnedToolApprovals != null) {
			// Unlike env, an empty list is not special-cased here; it simply adds nothing. Items
			// keep the list's order, and a null item throws NullPointerException.
			for (ToolApprovalPolicyInput item : pinnedToolApprovals) {
				spec.addPinnedToolApprovals(item.toProto());
			}
		}
		if (repositoryUrl != null) {
			spec.setRepositoryUrl(repositoryUrl);
		}
		spec.setGithubStars(githubStars);
		if (auth != null) {
			spec.setAuth(auth.toProto());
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

		return McpServer.newBuilder()
				.setApiVersion("agentic.garvovan.ai/v1")
				.setKind("McpServer")
				.setMetadata(metaBuilder.build())
				.setSpec(spec.build())
				.build();
	}

	public static Builder builder() {
		return new Builder();
	}

	/**
	 * Setters store the given references without copying them, so changing a list or map after
	 * build but before toProto changes what is sent. Repeated build calls produce inputs that
	 * share those same references.
	 */
	public static final class Builder {

		private String name;
		private String org;
		private String slug;
		private Map<String, String> labels;
		private String description;
		private String iconUrl;
		private StdioServerConfigInput stdio;
		private HttpServerConfigInput http;
		private List<String> defaultEnabledTools;
		private Map<String, EnvVarDeclarationInput> env;
		private List<ToolApprovalPolicyInput> pinnedToolApprovals;
		private String repositoryUrl;
		private int githubStars;
		private McpServerAuthInput auth;

		private Builder() {
		}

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

		public Builder iconUrl(String iconUrl) {
			this.iconUrl = iconUrl;
			return this;
		}

		public Builder stdio(StdioServerConfigInput stdio) {
			this.stdio = stdio;
			return this;
		}

		public Builder http(HttpServerConfigInput http) {
			this.http = http;
			return this;
		}

		public Builder defaultEnabledTools(List<String> defaultEnabledTools) {
			this.defaultEnabledTools = defaultEnabledTools;
			return this;
		}

		public Builder env(Map<String, EnvVarDeclarationInput> env) {
			this.env = env;
			return this;
		}

		public Builder pinnedToolApprovals(List<ToolApprovalPolicyInput> pinnedToolApprovals) {
			this.pinnedToolApprovals = pinnedToolApprovals;
			return this;
		}

		public Builder repositoryUrl(String repositoryUrl) {
			this.repositoryUrl = repositoryUrl;
			return this;
		}

		public Builder githubStars(int githubStars) {
			this.githubStars = githubStars;
			return this;
		}

		public Builder auth(McpServerAuthInput auth) {
			this.auth = auth;
			return this;
		}

		public McpServerInput build() {
			return new McpServerInput(this);
		}
	}

	/**
	 * Holds the command, argument list and working directory for the stdio section of the spec.
	 * Every field is optional and is left out of the proto when null.
	 */
	public static final class StdioServerConfigInput {

		private final String command;
		private final List<String> args;
		private final String workingDir;

		private StdioServerConfigInput(Builder builder) {
			this.command = builder.command;
			this.args = builder.args;
			this.workingDir = builder.workingDir;
		}

		StdioServerConfig toProto() {
			StdioServerConfig.Builder builder = StdioServerConfig.newBuilder();
			if (command != null) {
				builder.setCommand(command);
			}
			if (args != null) {
				// Arguments are appended in list order, so their positions are kept. A null
				// element makes addAllArgs throw NullPointerException.
				builder.addAllArgs(args);
			}
			if (workingDir != null) {
				builder.setWorkingDir(workingDir);
			}
			return builder.build();
		}

		public static Builder builder() {
			return new Builder();
		}

		public static final class Builder {

			private String command;
			private List<String> args;
			private String workingDir;

			private Builder() {
			}

			public Builder command(String command) {
				this.command = command;
				return this;
			}

			public Builder args(List<String> args) {
				this.args = args;
				return this;
			}

			public Builder workingDir(String workingDir) {
				this.workingDir = workingDir;
				return this;
			}

			public StdioServerConfigInput build() {
				return new StdioServerConfigInput(this);
			}
		}
	}

	/**
	 * Holds the URL, the header and query-parameter maps and a timeout in seconds for the http
	 * section of the spec.
	 */
	public static final class HttpServerConfigInput {

		private final String url;
		private final Map<String, String> headers;
		private final Map<String, String> queryParams;
		private final int timeoutSeconds;

		private HttpServerConfigInput(Builder builder) {
			this.url = builder.url;
			this.headers = builder.headers;
			this.queryParams = builder.queryParams;
			this.timeoutSeconds = builder.timeoutSeconds;
		}

		HttpServerConfig toProto() {
			HttpServerConfig.Builder builder = HttpServerConfig.newBuilder();
			if (url != null) {
				builder.setUrl(url);
			}
			// Empty maps are skipped just like null ones; either way the proto maps stay empty.
			if (headers != null && !headers.isEmpty()) {
				builder.putAllHeaders(headers);
			}
			if (queryParams != null && !queryParams.isEmpty()) {
				builder.putAllQueryParams(queryParams);
			}
			// Always written, so a builder whose timeout was never set sends 0.
			builder.setTimeoutSeconds(timeoutSeconds);
			return builder.build();
		}

		public static Builder builder() {
			return new Builder();
		}

		public static final class Builder {

			private String url;
			private Map<String, String> headers;
			private Map<String, String> queryParams;
			private int timeoutSeconds;

			private Builder() {
			}

			public Builder url(String url) {
				this.url = url;
				return this;
			}

			public Builder headers(Map<String, String> headers) {
				this.headers = headers;
				return this;
			}

			public Builder queryParams(Map<String, String> queryParams) {
				this.queryParams = queryParams;
				return this;
			}

			public Builder timeoutSeconds(int timeoutSeconds) {
				this.timeoutSeconds = timeoutSeconds;
				return this;
			}

			public HttpServerConfigInput build() {
				return new HttpServerConfigInput(this);
			}
		}
	}

	/**
	 * Describes one entry of the env map. The variable's name is not stored here; it comes from
	 * the map key in McpServerInput.toProto.
	 */
	public static final class EnvVarDeclarationInput {

		private final boolean isSecret;
		private final String description;
		private final boolean optional;

		private EnvVarDeclarationInput(Builder builder) {
			this.isSecret = builder.isSecret;
			this.description = builder.description;
			this.optional = builder.optional;
		}

		EnvVarDeclaration toProto() {
			EnvVarDeclaration.Builder builder = EnvVarDeclaration.newBuilder();
			// Both booleans are always written, so false is sent when their setters are never
			// called. Only description is null-checked.
			builder.setIsSecret(isSecret);
			if (description != null) {
				builder.setDescription(description);
			}
			builder.setOptional(optional);
			return builder.build();
		}

		public static Builder builder() {
			return new Builder();
		}

		public static final class Builder {

			private boolean isSecret;
			private String description;
			private boolean optional;

			private Builder() {
			}

			public Builder isSecret(boolean isSecret) {
				this.isSecret = isSecret;
				return this;
			}

			public Builder description(String description) {
				this.description = description;
				return this;
			}

			public Builder optional(boolean optional) {
				this.optional = optional;
				return this;
			}

			public EnvVarDeclarationInput build() {
				return new EnvVarDeclarationInput(this);
			}
		}
	}

	/**
	 * Pairs a tool name with a message for the pinnedToolApprovals list. Both fields are optional
	 * and are skipped when null.
	 */
	public static final class ToolApprovalPolicyInput {

		private final String toolName;
		private final String message;

		private ToolApprovalPolicyInput(Builder builder) {
			this.toolName = builder.toolName;
			this.message = builder.message;
		}

		ToolApprovalPolicy toProto() {
			ToolApprovalPolicy.Builder builder = ToolApprovalPolicy.newBuilder();
			if (toolName != null) {
				builder.setToolName(toolName);
			}
			if (message != null) {
				builder.setMessage(message);
			}
			return builder.build();
		}

		public static Builder builder() {
			return new Builder();
		}

		public static final class Builder {

			private String toolName;
			private String message;

			private Builder() {
			}

			public Builder toolName(String toolName) {
				this.toolName = toolName;
				return this;
			}

			public Builder message(String message) {
				this.message = message;
				return this;
			}

			public ToolApprovalPolicyInput build() {
				return new ToolApprovalPolicyInput(this);
			}
		}
	}

	/**
	 * Holds the auth section: a reference converted through ResourceRef.toProto, a target env var
	 * name, a token lifetime hint string, a list of scope hints and a discovery URL.
	 */
	public static final class McpServerAuthInput {

		private final ResourceRef oauthAppRef;
		private final String targetEnvVar;
		private final String tokenLifetimeHint;
		private final List<String> scopeHints;
		private final String discoveryUrl;

		private McpServerAuthInput(Builder builder) {
			this.oauthAppRef = builder.oauthAppRef;
			this.targetEnvVar = builder.targetEnvVar;
			this.tokenLifetimeHint = builder.tokenLifetimeHint;
			this.scopeHints = builder.scopeHints;
			this.discoveryUrl = builder.discoveryUrl;
		}

		McpServerAuth toProto() {
			McpServerAuth.Builder builder = McpServerAuth.newBuilder();
			if (oauthAppRef != null) {
				// The reference is converted as it is; unlike getByReference in McpServerClient,
				// no kind is forced onto it here.
				builder.setOauthAppRef(oauthAppRef.toProto());
			}
			if (targetEnvVar != null) {
				builder.setTargetEnvVar(targetEnvVar);
			}
			if (tokenLifetimeHint != null) {
				builder.setTokenLifetimeHint(tokenLifetimeHint);
			}
			if (scopeHints != null) {
				// Scope hints are appended in list order; a null list adds none.
				builder.addAllScopeHints(scopeHints);
			}
			if (discoveryUrl != null) {
				builder.setDiscoveryUrl(discoveryUrl);
			}
			return builder.build();
		}

		public static Builder builder() {
			return new Builder();
		}

		public static final class Builder {

			private ResourceRef oauthAppRef;
			private String targetEnvVar;
			private String tokenLifetimeHint;
			private List<String> scopeHints;
			private String discoveryUrl;

			private Builder() {
			}

			public Builder oauthAppRef(ResourceRef oauthAppRef) {
				this.oauthAppRef = oauthAppRef;
				return this;
			}

			public Builder targetEnvVar(String targetEnvVar) {
				this.targetEnvVar = targetEnvVar;
				return this;
			}

			public Builder tokenLifetimeHint(String tokenLifetimeHint) {
				this.tokenLifetimeHint = tokenLifetimeHint;
				return this;
			}

			public Builder scopeHints(List<String> scopeHints) {
				this.scopeHints = scopeHints;
				return this;
			}

			public Builder discoveryUrl(String discoveryUrl) {
				this.discoveryUrl = discoveryUrl;
				return this;
			}

			public McpServerAuthInput build() {
				return new McpServerAuthInput(this);
			}
		}
	}
}
