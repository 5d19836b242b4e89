package ai.garvovan.sdk.gen;

import io.grpc.Status;
import io.grpc.StatusRuntimeException;

/**
 * Typed exception representing a garvovan gRPC error.
 *
 * <p>All client methods catch {@link StatusRuntimeException} from gRPC and
 * translate to {@link GarvovanException} with a typed {@link ErrorCode}.
 */
public final class GarvovanException extends RuntimeException {
    private final ErrorCode code;
    /**
     * The raw gRPC code is kept next to the mapped ErrorCode, so callers can still see the exact
     * status.
     */
    private final Status.Code grpcCode;

    /** Create a new GarvovanException. */
    public GarvovanException(ErrorCode code, String message, Status.Code grpcCode) {
        super(message);
        this.code = code;
        this.grpcCode = grpcCode;
    }

    /** The error code. */
    public ErrorCode getCode() {
        return code;
    }

    /** The underlying gRPC status code. */
    public Status.Code getGrpcCode() {
        return grpcCode;
    }

    /**
     * Returns {@code true} if the error is NotFound; {@code false} otherwise.
     */
    public boolean isNotFound() {
        return code == ErrorCode.NOT_FOUND;
    }

    /**
     * Returns {@code true} if the error is Unauthenticated; {@code false} otherwise.
     */
    public boolean isUnauthenticated() {
        return code == ErrorCode.UNAUTHENTICATED;
    }

    /**
     * Returns {@code true} if the error is PermissionDenied; {@code false} otherwise.
     */
    public boolean isPermissionDenied() {
        return code == ErrorCode.PERMISSION_DENIED;
    }

    /**
     * Returns {@code true} if the error is Internal or Unavailable; {@code false} otherwise.
     */
    public boolean isRetryable() {
        // Only INTERNAL and UNAVAILABLE count as retryable, and every other code returns false.
        return code == ErrorCode.INTERNAL || code == ErrorCode.UNAVAILABLE;
    }

    /** Translate a gRPC error, falling back to the status code name when there is no description. */
    public static GarvovanException wrap(StatusRuntimeException e) {
        ErrorCode code = ErrorCode.fromGrpcCode(e.getStatus().getCode());
        // With no description, the message becomes the code name. For example, a bare NOT_FOUND
        // status yields the message "NOT_FOUND".
        String msg = e.getStatus().getDescription();
        if (msg == null) {
            msg = e.getStatus().getCode().name();
        }
        // Only the code and message are carried over. The StatusRuntimeException is not attached
        // as the cause.
        return new GarvovanException(code, msg, e.getStatus().getCode());
    }

    @Override
    public String toString() {
        return "GarvovanException{" +
            "code=" + code +
            ", grpcCode=" + grpcCode +
            ", message=" + getMessage() +
            '}';
    }
}
