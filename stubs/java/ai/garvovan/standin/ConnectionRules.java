package ai.garvovan.standin;

import ai.garvovan.agentic.environment.v1.Environment;
import ai.garvovan.agentic.mcpserver.v1.CompleteOAuthConnectOutput;
import ai.garvovan.agentic.mcpserver.v1.DeleteOrgOAuthAppOutput;
import ai.garvovan.agentic.mcpserver.v1.DisconnectOAuthOutput;
import ai.garvovan.agentic.mcpserver.v1.GetOAuthGrantStatusOutput;
import ai.garvovan.agentic.mcpserver.v1.GetOrgOAuthAppOutput;
import ai.garvovan.agentic.mcpserver.v1.InitiateOAuthConnectOutput;
import ai.garvovan.agentic.mcpserver.v1.McpServer;
import ai.garvovan.agentic.mcpserver.v1.SetOrgOAuthAppOutput;
import ai.garvovan.agentic.skill.v1.GetArtifactResponse;
import ai.garvovan.agentic.skill.v1.PushSkillFromExecutionArtifactRequest;
import ai.garvovan.agentic.skill.v1.PushSkillRequest;
import ai.garvovan.agentic.skill.v1.Skill;
import ai.garvovan.agentic.skill.v1.SkillSpec;
import ai.garvovan.commons.apiresource.ApiResourceMetadata;
import ai.garvovan.commons.apiresource.ApiResourceReference;
import ai.garvovan.iam.oauthapp.v1.OAuthApp;

import com.google.protobuf.ByteString;
import com.google.protobuf.Message;

import io.grpc.Status;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Part of the stand-in for the platform server (see StandInServer): rules for environments,
 * skills and MCP servers with their OAuth connections.
 */
final class ConnectionRules {
    /** The OAuth apps that orgs set for servers, by server id and org. */
    private final Map<String, ApiResourceReference> orgApps = new HashMap<>();
    /** The states of OAuth connections begun and not yet completed, with their server id and org. */
    private final Map<String, String> pending = new HashMap<>();
    /** The server ids and orgs that hold an OAuth grant. */
    private final Set<String> grants = new HashSet<>();

    void register(Map<String, Rule> rules) {
        rules.put("EnvironmentQueryController/GetSecretValue", call -> {
            var value = environment(call).getSpec().getDataMap().get(call.str("key"));
            if (value == null) throw Call.error(Status.NOT_FOUND, "no variable " + call.str("key"));
            return value;
        });
        rules.put("EnvironmentCommandController/RemoveVariables", call -> {
            var builder = environment(call).toBuilder();
            ((List<?>) call.arg("keys")).forEach(key -> builder.getSpecBuilder().removeData((String) key));
            return call.store.put(builder.build());
        });
        rules.put("SkillCommandController/Push", call -> {
            var request = (PushSkillRequest) call.request;
            return pushSkill(call, request.getOrg(), request.getName(), request.getTag(), request.getSkillMd());
        });
        rules.put("SkillCommandController/PushFromExecutionArtifact", call -> {
            var request = (PushSkillFromExecutionArtifactRequest) call.request;
            var content = call.store.files.get(request.getStorageKey());
            if (content == null) throw Call.error(Status.NOT_FOUND, "no file " + request.getStorageKey());
            return pushSkill(call, request.getOrg(), request.getName(), "", content.toStringUtf8());
        });
        rules.put("SkillQueryController/GetArtifact", call -> {
            var skill = (Skill) call.store.get(Skill.getDescriptor(), Store.targetId(call.request));
            return GetArtifactResponse.newBuilder().setContent(ByteString.copyFromUtf8(skill.getSpec().getSkillMd())).build();
        });
        rules.put("McpServerCommandController/InitiateOAuthConnect", this::initiate);
        rules.put("McpServerCommandController/CompleteOAuthConnect", call -> {
            var key = pending.remove(call.str("state"));
            if (key == null) throw Call.error(Status.INVALID_ARGUMENT, "unknown or used OAuth state");
            grants.add(key);
            return CompleteOAuthConnectOutput.newBuilder().setConnected(true).build();
        });
        rules.put("McpServerQueryController/GetOAuthGrantStatus", call ->
            GetOAuthGrantStatusOutput.newBuilder().setConnected(grants.contains(key(call))).build());
        rules.put("McpServerCommandController/DisconnectOAuth", call ->
            DisconnectOAuthOutput.newBuilder().setDisconnected(grants.remove(key(call))).build());
        rules.put("McpServerCommandController/SetOrgOAuthApp", call -> {
            var ref = (ApiResourceReference) call.arg("oauth_app_ref");
            orgApps.put(key(call), ref);
            return SetOrgOAuthAppOutput.newBuilder().setOauthAppRef(ref).build();
        });
        rules.put("McpServerQueryController/GetOrgOAuthApp", call -> {
            var ref = orgApps.get(key(call));
            if (ref == null) throw Call.error(Status.NOT_FOUND, "no OAuth app of " + call.str("org"));
            return GetOrgOAuthAppOutput.newBuilder().setOauthAppRef(ref).build();
        });
        rules.put("McpServerCommandController/DeleteOrgOAuthApp", call ->
            DeleteOrgOAuthAppOutput.newBuilder().setDeleted(orgApps.remove(key(call)) != null).build());
    }

    /** The server id and org that an OAuth call is about. */
    private static String key(Call call) {
        return Store.targetId(call.request) + "|" + call.str("org");
    }

    private static Environment environment(Call call) {
        return (Environment) call.store.get(Environment.getDescriptor(), Store.targetId(call.request));
    }

    /** A new skill, or new content for the skill of that org and name. */
    private static Message pushSkill(Call call, String org, String name, String tag, String skillMd) {
        return call.store.apply(Skill.newBuilder()
            .setMetadata(ApiResourceMetadata.newBuilder().setOrg(org).setName(name))
            .setSpec(SkillSpec.newBuilder().setTag(tag).setSkillMd(skillMd)).build());
    }

    /**
     * The authorization URL of the OAuth app that the org set for the server, else of the one the
     * server names, with a new state to complete the connection with.
     */
    private Message initiate(Call call) {
        var server = (McpServer) call.store.get(McpServer.getDescriptor(), Store.targetId(call.request));
        var key = key(call);
        var ref = orgApps.getOrDefault(key, server.getSpec().getAuth().getOauthAppRef());
        if (ref.getSlug().isEmpty()) throw Call.error(Status.FAILED_PRECONDITION, "the server names no OAuth app");
        var app = ((OAuthApp) call.store.byReference(OAuthApp.getDescriptor(), ref.getOrg(), ref.getSlug())).getSpec();
        var state = Store.newId();
        pending.put(state, key);
        var scope = app.getScopeParameterName().isEmpty() ? "scope" : app.getScopeParameterName();
        var url = app.getAuthorizationUrl() + (app.getAuthorizationUrl().contains("?") ? "&" : "?")
            + "client_id=" + encode(app.getClientId()) + "&" + scope + "=" + encode(String.join(" ", app.getScopesList()))
            + "&state=" + state;
        return InitiateOAuthConnectOutput.newBuilder().setAuthorizationUrl(url).setState(state).build();
    }

    private static String encode(String value) {
        return URLEncoder.encode(value, StandardCharsets.UTF_8);
    }
}
