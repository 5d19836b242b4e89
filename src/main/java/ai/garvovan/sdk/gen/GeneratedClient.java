/*
 * Entry point that builds one client per resource type over a single gRPC channel, so every client
 * sends its calls through that same channel. The clients are created eagerly in the constructor
 * and exposed as public final fields rather than getters.
 */
package ai.garvovan.sdk.gen;

import io.grpc.Channel;

/**
 * Not final, unlike the per-resource clients, so it can be subclassed.
 */
public class GeneratedClient {

    public final AgentClient agent;
    public final AgentExecutionClient agentExecution;
    public final AgentInstanceClient agentInstance;
    public final ApiKeyClient apiKey;
    public final EnvironmentClient environment;
    public final ExecutionContextClient executionContext;
    public final IamPolicyClient iamPolicy;
    public final IdentityAccountClient identityAccount;
    public final IdentityProviderClient identityProvider;
    public final InvitationClient invitation;
    public final McpServerClient mcpServer;
    public final OAuthAppClient oauthapp;
    public final OrganizationClient organization;
    public final PlatformClientClient platformclient;
    public final ProjectClient project;
    public final SessionClient session;
    public final SkillClient skill;
    public final WorkflowClient workflow;
    public final WorkflowExecutionClient workflowExecution;
    public final WorkflowInstanceClient workflowInstance;

    /**
     * All twenty clients are created from the same channel. This class never shuts the channel
     * down, so closing it after the last call is left to the caller.
     */
    public GeneratedClient(final Channel channel) {
        this.agent = new AgentClient(channel);
        this.agentExecution = new AgentExecutionClient(channel);
        this.agentInstance = new AgentInstanceClient(channel);
        this.apiKey = new ApiKeyClient(channel);
        // The environment, execution-context and IAM policy clients only bind blocking stubs in
        // their constructors, so creating them makes no call to the server.
        this.environment = new EnvironmentClient(channel);
        this.executionContext = new ExecutionContextClient(channel);
        this.iamPolicy = new IamPolicyClient(channel);
        this.identityAccount = new IdentityAccountClient(channel);
        this.identityProvider = new IdentityProviderClient(channel);
        this.invitation = new InvitationClient(channel);
        this.mcpServer = new McpServerClient(channel);
        this.oauthapp = new OAuthAppClient(channel);
        this.organization = new OrganizationClient(channel);
        this.platformclient = new PlatformClientClient(channel);
        this.project = new ProjectClient(channel);
        this.session = new SessionClient(channel);
        this.skill = new SkillClient(channel);
        this.workflow = new WorkflowClient(channel);
        this.workflowExecution = new WorkflowExecutionClient(channel);
        this.workflowInstance = new WorkflowInstanceClient(channel);
    }
}
