/*
 * SDK-side error categories. fromGrpcCode maps a gRPC status code to the constant of the same
 * name.
 */
package ai.garvovan.sdk.gen;

import io.grpc.Status;

public enum ErrorCode {
    UNKNOWN,
    NOT_FOUND,
    PERMISSION_DENIED,
    UNAUTHENTICATED,
    INVALID_ARGUMENT,
    ALREADY_EXISTS,
    RESOURCE_EXHAUSTED,
    FAILED_PRECONDITION,
    INTERNAL,
    UNAVAILABLE;

    /**
     * Nine codes map one-to-one. Every other code, for example DEADLINE_EXCEEDED, CANCELLED or OK,
     * becomes UNKNOWN. A null code throws NullPointerException from the switch.
     */
    static ErrorCode fromGrpcCode(final Status.Code code) {
        switch (code) {
            case NOT_FOUND: return NOT_FOUND;
            case PERMISSION_DENIED: return PERMISSION_DENIED;
            case UNAUTHENTICATED: return UNAUTHENTICATED;
            case INVALID_ARGUMENT: return INVALID_ARGUMENT;
            case ALREADY_EXISTS: return ALREADY_EXISTS;
            case RESOURCE_EXHAUSTED: return RESOURCE_EXHAUSTED;
            case FAILED_PRECONDITION: return FAILED_PRECONDITION;
            case INTERNAL: return INTERNAL;
            case UNAVAILABLE: return UNAVAILABLE;
            default: return UNKNOWN;
        }
    }
}
