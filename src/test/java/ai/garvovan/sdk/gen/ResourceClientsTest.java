/*
 * Runs each resource client of GeneratedClient that follows the project pattern through create,
 * update, apply, get, getByReference and delete. Some clients also have their own extra calls,
 * such as visibility, the default agent, lookup by execution id and listing by org. Each test
 * builds a few resources in one org and changes them by org and name. It reads them back by id and
 * by reference, then deletes them and expects not-found.
 */
package ai.garvovan.sdk.gen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ai.garvovan.agentic.agent.v1.GetDefaultAgentRequest;
import ai.garvovan.agentic.executioncontext.v1.ExecutionContextExecutionIdInput;
import ai.garvovan.commons.apiresource.UpdateVisibilityInput;
import ai.garvovan.iam.oauthapp.v1.ListOAuthAppsByOrgInput;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/** The clients shaped like ProjectClient, each through its whole set of calls. */
class ResourceClientsTest extends StandInTest {

    @Test
    void agents() {
        // The env spec holds a map of variables keyed by name, each an EnvVarInput; MODE is read
        // back below.
        var first = client.agent.create(AgentInput.builder().name("Helper").org("acme").description("helps")
            .envSpec(EnvSpecInput.builder().variables(Map.of("MODE", EnvVarInput.builder().value("fast").build())).build())
            .build());
        var id = first.getMetadata().getId();
        // This second agent matters later: once Helper is deleted, getDefault is expected to
        // return it.
        client.agent.apply(AgentInput.builder().name("Second").org("acme").build());
        // getDataOrThrow throws when the key is absent, so this also checks that MODE survived the
        // round trip.
        assertEquals("fast", client.agent.get(id).getSpec().getEnvSpec().getDataOrThrow("MODE").getValue());

        // Update finds Helper by org and name; only the new description is checked afterwards.
        client.agent.update(AgentInput.builder().name("Helper").org("acme").description("helps more").build());
        assertEquals("helps more", client.agent.getByReference(ResourceRef.of("acme", "helper")).getSpec().getDescription());
        // updateVisibility takes the generated proto input, not an SDK builder, and returns the
        // agent with its new public flag.
        assertTrue(client.agent.updateVisibility(UpdateVisibilityInput.newBuilder().setResourceId(id).setIsPublic(true).build())
            .getMetadata().getIsPublic());
        // Acme holds Helper and Second, and the default is expected to be Helper, the first one
        // created.
        assertEquals(id, client.agent.getDefault(GetDefaultAgentRequest.newBuilder().setOrg("acme").build()).getMetadata().getId());

        client.agent.delete(id);
        assertTrue(assertThrows(GarvovanException.class, () -> client.agent.get(id)).isNotFound());
        // Once Helper is gone, the default moves to Second.
        assertEquals("second", client.agent.getDefault(GetDefaultAgentRequest.newBuilder().setOrg("acme").build())
            .getMetadata().getSlug());
        // Globex has no agents, so asking for its default gives not-found.
        assertTrue(assertThrows(GarvovanException.class,
            () -> client.agent.getDefault(GetDefaultAgentRequest.newBuilder().setOrg("globex").build())).isNotFound());
    }

    @Test
    void agentInstances() {
        var created = client.agentInstance.create(AgentInstanceInput.builder().name("Bot").org("acme").agentId("a1").build());
        var id = created.getMetadata().getId();
        // Update and apply both reach the same instance Bot, so get sees only the last agentId,
        // a3.
        client.agentInstance.update(AgentInstanceInput.builder().name("Bot").org("acme").agentId("a2").build());
        client.agentInstance.apply(AgentInstanceInput.builder().name("Bot").org("acme").agentId("a3").build());
        assertEquals("a3", client.agentInstance.get(id).getSpec().getAgentId());
        assertEquals(id, client.agentInstance.getByReference(ResourceRef.of("acme", "bot")).getMetadata().getId());
        client.agentInstance.delete(id);
        // A second delete of the same id is not-found rather than a silent success.
        assertTrue(assertThrows(GarvovanException.class, () -> client.agentInstance.delete(id)).isNotFound());
    }

    @Test
    void workflows() {
        var id = client.workflow.create(WorkflowInput.builder().name("Nightly").org("acme").build()).getMetadata().getId();
        client.workflow.update(WorkflowInput.builder().name("Nightly").org("acme").description("runs at night").build());
        // Apply with a new name, Weekly, creates a second workflow and leaves Nightly's
        // description as the update set it.
        client.workflow.apply(WorkflowInput.builder().name("Weekly").org("acme").build());
        assertEquals("runs at night", client.workflow.get(id).getSpec().getDescription());
        assertEquals(id, client.workflow.getByReference(ResourceRef.of("acme", "nightly")).getMetadata().getId());
        client.workflow.delete(id);
        assertTrue(assertThrows(GarvovanException.class, () -> client.workflow.get(id)).isNotFound());
    }

    @Test
    void workflowInstances() {
        var id = client.workflowInstance.create(WorkflowInstanceInput.builder().name("Run").org("acme").workflowId("w1").build())
            .getMetadata().getId();
        client.workflowInstance.update(WorkflowInstanceInput.builder().name("Run").org("acme").workflowId("w2").build());
        // This apply uses another name and no workflowId, so it creates a separate instance and
        // Run keeps w2 from the update.
        client.workflowInstance.apply(WorkflowInstanceInput.builder().name("Other run").org("acme").build());
        assertEquals("w2", client.workflowInstance.getByReference(ResourceRef.of("acme", "run")).getSpec().getWorkflowId());
        client.workflowInstance.delete(id);
        assertTrue(assertThrows(GarvovanException.class, () -> client.workflowInstance.get(id)).isNotFound());
    }

    @Test
    void apiKeys() {
        // The expiry is sent as an ISO-8601 string and expected back as a protobuf Timestamp;
        // 1893456000 is that instant in seconds since the Unix epoch, UTC.
        var created = client.apiKey.create(ApiKeyInput.builder().name("CI").org("acme").expiresAt("2030-01-01T00:00:00Z").build());
        var id = created.getMetadata().getId();
        assertEquals(1893456000L, created.getSpec().getExpiresAt().getSeconds());
        // The update sets neverExpires without an expiresAt; only the flag is checked afterwards.
        client.apiKey.update(ApiKeyInput.builder().name("CI").org("acme").neverExpires(true).build());
        client.apiKey.apply(ApiKeyInput.builder().name("Deploy").org("acme").build());
        assertTrue(client.apiKey.get(id).getSpec().getNeverExpires());
        assertEquals(id, client.apiKey.getByReference(ResourceRef.of("acme", "ci")).getMetadata().getId());
        client.apiKey.delete(id);
        assertTrue(assertThrows(GarvovanException.class, () -> client.apiKey.get(id)).isNotFound());
    }

    @Test
    void executionContexts() {
        // TOKEN is marked secret, and the same map is sent with both writes.
        var data = Map.of("TOKEN", EnvVarInput.builder().value("t").isSecret(true).build());
        var created = client.executionContext.create(
            ExecutionContextInput.builder().name("Ctx").org("acme").executionId("e1").data(data).build());
        var id = created.getMetadata().getId();
        // Apply with the same org and name moves the existing context from execution e1 to e2.
        client.executionContext.apply(ExecutionContextInput.builder().name("Ctx").org("acme").executionId("e2").data(data).build());
        assertEquals("e2", client.executionContext.get(id).getSpec().getExecutionId());
        assertEquals(id, client.executionContext.getByReference(ResourceRef.of("acme", "ctx")).getMetadata().getId());
        // Lookup by execution id follows the latest value, so e2 finds the context.
        assertEquals(id, client.executionContext.getByExecutionId(
            ExecutionContextExecutionIdInput.newBuilder().setExecutionId("e2").build()).getMetadata().getId());
        // The old value e1 no longer finds the context.
        assertTrue(assertThrows(GarvovanException.class, () -> client.executionContext.getByExecutionId(
            ExecutionContextExecutionIdInput.newBuilder().setExecutionId("e1").build())).isNotFound());
        // This client's delete takes a DeleteResourceInput rather than a bare id.
        client.executionContext.delete(DeleteResourceInput.builder().resourceId(id).build());
        assertTrue(assertThrows(GarvovanException.class, () -> client.executionContext.get(id)).isNotFound());
    }

    @Test
    void oauthApps() {
        var id = client.oauthapp.create(OAuthAppInput.builder().name("GitHub").org("acme").clientId("c1")
            .scopes(List.of("repo")).build()).getMetadata().getId();
        // This app is in globex and must not count in acme's list below.
        client.oauthapp.create(OAuthAppInput.builder().name("Other").org("globex").build());
        client.oauthapp.update(OAuthAppInput.builder().name("GitHub").org("acme").clientId("c2").build());
        client.oauthapp.apply(OAuthAppInput.builder().name("Slack").org("acme").build());
        assertEquals("c2", client.oauthapp.get(id).getSpec().getClientId());
        assertEquals(id, client.oauthapp.getByReference(ResourceRef.of("acme", "github")).getMetadata().getId());
        // Acme holds two apps, GitHub and Slack from apply; Other in globex is left out.
        assertEquals(2, client.oauthapp.listByOrg(ListOAuthAppsByOrgInput.newBuilder().setOrg("acme").build()).getItemsCount());
        // force and versionMessage are passed along; the test checks only that the count then
        // drops to one.
        client.oauthapp.delete(DeleteResourceInput.builder().resourceId(id).force(true).versionMessage("gone").build());
        assertEquals(1, client.oauthapp.listByOrg(ListOAuthAppsByOrgInput.newBuilder().setOrg("acme").build()).getItemsCount());
    }
}
