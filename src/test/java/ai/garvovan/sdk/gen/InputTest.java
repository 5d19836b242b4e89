/*
 * Checks what the input builders place in protobuf messages through toProto, without making any
 * call. Each input type supplies its own kind and apiVersion, and empty strings and empty lists
 * are left unset. Timestamps such as expiresAt are parsed as ISO instants, missing names or orgs
 * throw, and ResourceRef fills in version only when one is given.
 */
package ai.garvovan.sdk.gen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.format.DateTimeParseException;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/** What the inputs send and leave out, before any call is made. */
class InputTest {

    @Test
    void nullAndEmptyFieldsAreLeftOutAndPrimitivesAlwaysSent() {
        var project = ProjectInput.builder().name("App").org("acme").build().toProto();
        assertEquals("tenancy.garvovan.ai/v1", project.getApiVersion());
        assertEquals("Project", project.getKind());
        // No slug was given, so the slug stays at its protobuf default, the empty string.
        assertEquals("", project.getMetadata().getSlug());

        // An empty expiresAt string and an empty origins list count as absent: no timestamp is set
        // and no origins are added.
        var client = PlatformClientInput.builder().name("c").org("acme").expiresAt("").allowedOrigins(List.of()).build().toProto();
        assertFalse(client.getSpec().hasExpiresAt());
        assertEquals(0, client.getSpec().getAllowedOriginsCount());

        var agent = AgentInput.builder().name("A").org("acme").labels(Map.of("team", "x"))
            .envSpec(EnvSpecInput.builder().build()).build().toProto();
        assertEquals("Agent", agent.getKind());
        assertEquals("x", agent.getMetadata().getLabelsOrThrow("team"));
        // Even an empty EnvSpecInput sets the field, so hasEnvSpec separates an empty spec from no
        // spec.
        assertTrue(agent.getSpec().hasEnvSpec());
        assertEquals("Workflow", WorkflowInput.builder().name("W").org("acme").build().toProto().getKind());
    }

    @Test
    void expiresAtIsParsedToSecondsAndNanos() {
        // The input "1970-01-01T00:00:01.5Z" is 1.5 s after the epoch, which splits into 1 second
        // and 500,000,000 nanos. Giving an expiry leaves neverExpires false.
        var spec = ApiKeyInput.builder().name("k").org("acme").expiresAt("1970-01-01T00:00:01.5Z").build().toProto().getSpec();
        assertEquals(1, spec.getExpiresAt().getSeconds());
        assertEquals(500_000_000, spec.getExpiresAt().getNanos());
        assertFalse(spec.getNeverExpires());
        // Bad input throws DateTimeParseException instead of being dropped. Both a free word and a
        // date with month 13 and no time are rejected.
        assertThrows(DateTimeParseException.class,
            () -> ApiKeyInput.builder().name("k").org("acme").expiresAt("tomorrow").build().toProto());
        assertThrows(DateTimeParseException.class,
            () -> InvitationInput.builder().name("i").org("acme").expiresAt("2030-13-01").build().toProto());
    }

    @Test
    void nameAndOrgAreRequired() {
        // A missing name, a missing org and a null org in a ResourceRef all fail with
        // NullPointerException.
        assertThrows(NullPointerException.class, () -> AgentInstanceInput.builder().org("acme").build().toProto());
        assertThrows(NullPointerException.class, () -> WorkflowInstanceInput.builder().name("w").build().toProto());
        assertThrows(NullPointerException.class, () -> ResourceRef.of(null, "slug").toProto());
    }

    @Test
    void resourceRefSendsVersionOnlyWhenGiven() {
        assertEquals("", ResourceRef.of("acme", "app").toProto().getVersion());
        var ref = ResourceRef.of("acme", "app", "v2").toProto();
        assertEquals("acme/app/v2", ref.getOrg() + "/" + ref.getSlug() + "/" + ref.getVersion());
    }
}
