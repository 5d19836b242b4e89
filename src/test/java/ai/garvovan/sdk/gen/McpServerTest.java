/*
 * Exercises MCP servers through the client's mcpServer calls. The docs helper returns an unbuilt
 * builder for "Docs" under "acme" with an HTTP URL, so each test can add a description or auth.
 * The first test creates, updates, publishes, looks up and applies servers, then shows that
 * connect returns the server's HTTP config until the server is deleted. The second test creates
 * OAuth apps in "acme" and "beta" and points the server at acme's "shared" app. An OAuth connect
 * for "acme" then goes through initiate, complete, status and disconnect. After that, "beta" gets
 * its own app mapping, which changes the authorization URL until the mapping is deleted. The third
 * test shows that completing with an unknown state is an INVALID_ARGUMENT.
 */
package ai.garvovan.sdk.gen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ai.garvovan.agentic.mcpserver.v1.CompleteOAuthConnectInput;
import ai.garvovan.agentic.mcpserver.v1.ConnectInput;
import ai.garvovan.agentic.mcpserver.v1.DeleteOrgOAuthAppInput;
import ai.garvovan.agentic.mcpserver.v1.DisconnectOAuthInput;
import ai.garvovan.agentic.mcpserver.v1.GetOAuthGrantStatusInput;
import ai.garvovan.agentic.mcpserver.v1.GetOrgOAuthAppInput;
import ai.garvovan.agentic.mcpserver.v1.InitiateOAuthConnectInput;
import ai.garvovan.agentic.mcpserver.v1.SetOrgOAuthAppInput;
import ai.garvovan.commons.apiresource.ApiResourceReference;
import ai.garvovan.commons.apiresource.UpdateVisibilityInput;

import io.grpc.Status;

import org.junit.jupiter.api.Test;

import java.util.List;

class McpServerTest extends StandInTest {

    private static McpServerInput.Builder docs() {
        return McpServerInput.builder().name("Docs").org("acme")
            .http(McpServerInput.HttpServerConfigInput.builder().url("https://mcp.test/").build());
    }

    @Test
    void mcpServersAreKeptConnectedAndDeleted() {
        var id = client.mcpServer.create(docs().description("v1").build()).getMetadata().getId();
        // The update has no id, so it is matched by org and name to the "Docs" created above,
        // changing its description to "v2".
        client.mcpServer.update(docs().description("v2").build());
        client.mcpServer.updateVisibility(UpdateVisibilityInput.newBuilder().setResourceId(id).setIsPublic(true).build());
        var found = client.mcpServer.getByReference(ResourceRef.of("acme", "docs"));
        assertEquals("v2", found.getSpec().getDescription());
        assertTrue(found.getMetadata().getIsPublic());
        var other = client.mcpServer.apply(McpServerInput.builder().name("Files").org("acme").build());
        // The server applied under the name "Files" gets the slug "files", read back by id.
        assertEquals("files", client.mcpServer.get(other.getMetadata().getId()).getMetadata().getSlug());

        var connect = ConnectInput.newBuilder().setMcpServerId(id).build();
        // Connect returns the stored server, whose HTTP URL is the one set in docs.
        assertEquals("https://mcp.test/", client.mcpServer.connect(connect).getSpec().getHttp().getUrl());
        client.mcpServer.delete(DeleteResourceInput.builder().resourceId(id).build());
        assertTrue(assertThrows(GarvovanException.class, () -> client.mcpServer.connect(connect)).isNotFound());
    }

    @Test
    void anOAuthConnectionUsesTheServersAppOrTheOrgsOwn() {
        client.oauthapp.create(OAuthAppInput.builder().name("Shared").org("acme").clientId("c1")
            .authorizationUrl("https://auth.test/authorize").scopes(List.of("read", "write")).build());
        client.oauthapp.create(OAuthAppInput.builder().name("Own").org("beta").clientId("c2")
            .authorizationUrl("https://own.test/auth").build());
        var id = client.mcpServer.create(docs().auth(McpServerInput.McpServerAuthInput.builder()
            .oauthAppRef(ResourceRef.of("acme", "shared")).build()).build()).getMetadata().getId();

        var begun = client.mcpServer.initiateOAuthConnect(
            InitiateOAuthConnectInput.newBuilder().setMcpServerId(id).setOrg("acme").build());
        // The URL is the app's authorization URL followed by client_id, the scopes joined with
        // "+", and the server-generated state. The scopes "read" and "write" become
        // scope=read+write.
        assertEquals("https://auth.test/authorize?client_id=c1&scope=read+write&state=" + begun.getState(),
            begun.getAuthorizationUrl());
        // Completion carries only the state and the code. The state returned by initiate is what
        // ties it back to this server and org.
        assertTrue(client.mcpServer.completeOAuthConnect(
            CompleteOAuthConnectInput.newBuilder().setState(begun.getState()).setCode("code").build()).getConnected());
        var status = GetOAuthGrantStatusInput.newBuilder().setMcpServerId(id).setOrg("acme").build();
        assertTrue(client.mcpServer.getOAuthGrantStatus(status).getConnected());
        assertTrue(client.mcpServer.disconnectOAuth(
            DisconnectOAuthInput.newBuilder().setMcpServerId(id).setOrg("acme").build()).getDisconnected());
        // After the disconnect, the grant status for "acme" reports not connected.
        assertFalse(client.mcpServer.getOAuthGrantStatus(status).getConnected());

        var own = ApiResourceReference.newBuilder().setOrg("beta").setSlug("own").build();
        // This gives org "beta" its own app for the server. The server's auth reference still
        // names acme's "shared" app, and that is what "acme" keeps using.
        client.mcpServer.setOrgOAuthApp(SetOrgOAuthAppInput.newBuilder().setMcpServerId(id).setOrg("beta")
            .setOauthAppRef(own).build());
        var get = GetOrgOAuthAppInput.newBuilder().setMcpServerId(id).setOrg("beta").build();
        assertEquals(own, client.mcpServer.getOrgOAuthApp(get).getOauthAppRef());
        // For "beta", the URL now starts from the own app's URL and client id "c2". Only the
        // prefix is compared because the state differs on each call.
        assertTrue(client.mcpServer.initiateOAuthConnect(InitiateOAuthConnectInput.newBuilder().setMcpServerId(id)
            .setOrg("beta").build()).getAuthorizationUrl().startsWith("https://own.test/auth?client_id=c2&"));
        assertTrue(client.mcpServer.deleteOrgOAuthApp(
            DeleteOrgOAuthAppInput.newBuilder().setMcpServerId(id).setOrg("beta").build()).getDeleted());
        assertTrue(assertThrows(GarvovanException.class, () -> client.mcpServer.getOrgOAuthApp(get)).isNotFound());
    }

    @Test
    void aCompletionWithAWrongStateIsInvalid() {
        var wrong = CompleteOAuthConnectInput.newBuilder().setState("wrong").setCode("code").build();
        var error = assertThrows(GarvovanException.class, () -> client.mcpServer.completeOAuthConnect(wrong));
        // The assertion uses getGrpcCode, the raw status code, not the mapped ErrorCode.
        assertEquals(Status.Code.INVALID_ARGUMENT, error.getGrpcCode());
    }
}
