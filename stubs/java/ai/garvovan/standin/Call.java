package ai.garvovan.standin;

import com.google.protobuf.Message;

import io.grpc.Status;
import io.grpc.StatusRuntimeException;

/**
 * Part of the stand-in for the platform server (see StandInServer): one call, with its request, the
 * type of its reply, the store and the bearer token of the caller (null when none was sent).
 */
final class Call {
    final String method;
    final Message request;
    final Message replyPrototype;
    final Store store;
    final String bearer;

    Call(String method, Message request, Message replyPrototype, Store store, String bearer) {
        this.method = method;
        this.request = request;
        this.replyPrototype = replyPrototype;
        this.store = store;
        this.bearer = bearer;
    }

    /** The method's own name, without its service. */
    String name() {
        return method.substring(method.indexOf('/') + 1);
    }

    Message.Builder reply() {
        return replyPrototype.newBuilderForType();
    }

    /** The value of a request field, by name. */
    Object arg(String field) {
        return request.getField(request.getDescriptorForType().findFieldByName(field));
    }

    String str(String field) {
        return (String) arg(field);
    }

    static StatusRuntimeException error(Status status, String message) {
        return status.withDescription(message).asRuntimeException();
    }
}
