/*
 * Checks how failed gRPC calls reach callers as GarvovanException. A unary call throws at once,
 * while a server stream throws only when it is read. A closed server gives a retryable
 * UNAVAILABLE. The static wrap maps status codes onto ErrorCode, and it uses the code name as the
 * message when the status has no description.
 */
package ai.garvovan.sdk.gen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.grpc.Status;
import io.grpc.StatusRuntimeException;

import org.junit.jupiter.api.Test;

class ErrorTest extends StandInTest {

    @Test
    void aFailedCallRaisesGarvovanException() {
        var e = assertThrows(GarvovanException.class, () -> client.workflow.get("w-404"));
        assertEquals(ErrorCode.NOT_FOUND, e.getCode());
        assertEquals(Status.Code.NOT_FOUND, e.getGrpcCode());
        assertTrue(e.getMessage().contains("w-404"));
        assertFalse(e.isRetryable());
    }

    @Test
    void aStreamFailsWhileItIsRead() {
        var stream = client.agentExecution.subscribe("e-404");
        // The subscribe call itself does not throw. The not-found failure is raised by hasNext,
        // the first read of the stream.
        assertTrue(assertThrows(GarvovanException.class, stream::hasNext).isNotFound());
    }

    @Test
    void anUnreachableServerIsRetryable() {
        // The server is closed before the call, so the call fails in transport. That failure maps
        // to UNAVAILABLE and counts as retryable.
        server.close();
        var e = assertThrows(GarvovanException.class, () -> client.project.get("p1"));
        assertEquals(ErrorCode.UNAVAILABLE, e.getCode());
        assertTrue(e.isRetryable());
    }

    @Test
    void wrapMapsCodesAndFallsBackToTheCodeName() {
        var bare = GarvovanException.wrap(new StatusRuntimeException(Status.PERMISSION_DENIED));
        assertEquals("PERMISSION_DENIED", bare.getMessage());
        assertTrue(bare.isPermissionDenied());
        assertTrue(GarvovanException.wrap(Status.UNAUTHENTICATED.withDescription("who?").asRuntimeException()).isUnauthenticated());
        assertTrue(GarvovanException.wrap(Status.INTERNAL.asRuntimeException()).isRetryable());

        // DEADLINE_EXCEEDED has no ErrorCode of its own, so it becomes UNKNOWN while getGrpcCode
        // still reports the original code. Unlike INTERNAL above, it is not retryable.
        var unmapped = GarvovanException.wrap(Status.DEADLINE_EXCEEDED.withDescription("slow").asRuntimeException());
        assertEquals(ErrorCode.UNKNOWN, unmapped.getCode());
        assertEquals(Status.Code.DEADLINE_EXCEEDED, unmapped.getGrpcCode());
        assertEquals("slow", unmapped.getMessage());
        assertFalse(unmapped.isRetryable());
    }
}
