/*
 * Exercises the environment calls of the client inherited from StandInTest. One test takes an
 * environment through creation, variable changes, a secret read, an update, an apply, a listing
 * and a delete. Two shorter tests check that an absent secret key and an unknown id both come back
 * as not-found GarvovanExceptions. The prod helper builds the shared starting point: an "acme"
 * environment named "Prod" that holds one secret variable, TOKEN. It returns the server-assigned
 * id that the later calls key on.
 */
package ai.garvovan.sdk.gen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ai.garvovan.agentic.environment.v1.EnvironmentSecretValueInput;
import ai.garvovan.agentic.environment.v1.EnvironmentValue;
import ai.garvovan.agentic.environment.v1.ListEnvironmentsRequest;
import ai.garvovan.agentic.environment.v1.RemoveEnvironmentVariablesRequest;
import ai.garvovan.agentic.environment.v1.UpdateEnvironmentVariablesRequest;

import org.junit.jupiter.api.Test;

import java.util.Map;
import java.util.Set;

class EnvironmentTest extends StandInTest {

    private String prod() {
        return client.environment.create(EnvironmentInput.builder().name("Prod").org("acme").description("v1")
            .data(Map.of("TOKEN", EnvVarInput.builder().value("t1").isSecret(true).build())).build())
            .getMetadata().getId();
    }

    private static EnvironmentSecretValueInput secret(String id, String key) {
        return EnvironmentSecretValueInput.newBuilder().setEnvironmentId(id).setKey(key).build();
    }

    @Test
    void environmentsAreKeptTheirVariablesChangedAndDeleted() {
        var id = prod();
        // The update overwrites TOKEN with "t2" and adds REGION. The removal then drops REGION
        // again, so TOKEN is the only key the check below should see.
        client.environment.updateVariables(UpdateEnvironmentVariablesRequest.newBuilder().setEnvironmentId(id)
            .putData("TOKEN", EnvironmentValue.newBuilder().setValue("t2").setIsSecret(true).build())
            .putData("REGION", EnvironmentValue.newBuilder().setValue("eu").build()).build());
        client.environment.removeVariables(
            RemoveEnvironmentVariablesRequest.newBuilder().setEnvironmentId(id).addKeys("REGION").build());
        // The key set shows two things: the removal took effect, and the earlier update kept TOKEN
        // rather than replacing the whole map.
        assertEquals(Set.of("TOKEN"), client.environment.get(id).getSpec().getDataMap().keySet());
        var token = client.environment.getSecretValue(secret(id, "TOKEN"));
        assertEquals("t2", token.getValue());
        assertTrue(token.getIsSecret());

        // The update carries no id, so it is matched by org and name to "Prod" under "acme". The
        // lookup that follows reaches it through the slug "prod".
        client.environment.update(EnvironmentInput.builder().name("Prod").org("acme").description("v2").build());
        assertEquals("v2", client.environment.getByReference(ResourceRef.of("acme", "prod")).getSpec().getDescription());
        client.environment.apply(EnvironmentInput.builder().name("Dev").org("acme").build());
        // The list holds two items, "Prod" and "Dev", so apply created "Dev" because no
        // environment of that name existed yet.
        assertEquals(2, client.environment.list(ListEnvironmentsRequest.newBuilder().setOrg("acme").build()).getItemsCount());

        // The delete returns the removed environment, and a get on the same id afterwards fails as
        // not found.
        assertEquals(id, client.environment.delete(DeleteResourceInput.builder().resourceId(id).build()).getMetadata().getId());
        assertTrue(assertThrows(GarvovanException.class, () -> client.environment.get(id)).isNotFound());
    }

    @Test
    void aSecretOfAKeyTheEnvironmentDoesNotHoldIsNotFound() {
        var id = prod();
        assertTrue(assertThrows(GarvovanException.class,
            () -> client.environment.getSecretValue(secret(id, "MISSING"))).isNotFound());
    }

    @Test
    void aDeleteOfAnUnknownIdIsNotFound() {
        var input = DeleteResourceInput.builder().resourceId("unknown").build();
        assertTrue(assertThrows(GarvovanException.class, () -> client.environment.delete(input)).isNotFound());
    }
}
