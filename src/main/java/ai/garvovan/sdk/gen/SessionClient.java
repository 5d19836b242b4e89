/*
 * Gives callers blocking session calls over one gRPC channel, with writes on a command stub and
 * reads on a query stub. apply, create and update convert a SessionInput into a Session message.
 * delete and get wrap a string id in a SessionId. updateSubject, updateSandboxId, list and
 * listByAgent forward the caller's request message untouched. Every call returns the server's
 * reply directly, and both stubs are created once and reused.
 */
package ai.garvovan.sdk.gen;

import ai.garvovan.agentic.session.v1.ListSessionsByAgentRequest;
import ai.garvovan.agentic.session.v1.ListSessionsRequest;
import ai.garvovan.agentic.session.v1.Session;
import ai.garvovan.agentic.session.v1.SessionCommandControllerGrpc;
import ai.garvovan.agentic.session.v1.SessionId;
import ai.garvovan.agentic.session.v1.SessionList;
import ai.garvovan.agentic.session.v1.SessionQueryControllerGrpc;
import ai.garvovan.agentic.session.v1.UpdateSessionSandboxIdRequest;
import ai.garvovan.agentic.session.v1.UpdateSessionSubjectRequest;

import io.grpc.Channel;
import io.grpc.StatusRuntimeException;

/**
 * Blocking gRPC wrapper for sessions. Each method waits for the reply. Only StatusRuntimeException
 * is turned into GarvovanException; other exceptions propagate as thrown.
 */
public final class SessionClient {

    private final SessionCommandControllerGrpc.SessionCommandControllerBlockingStub command;
    private final SessionQueryControllerGrpc.SessionQueryControllerBlockingStub query;

    /**
     * Both stubs are bound to the given channel when the client is constructed.
     */
    SessionClient(Channel channel) {
        this.command = SessionCommandControllerGrpc.newBlockingStub(channel);
        this.query = SessionQueryControllerGrpc.newBlockingStub(channel);
    }

    public Session apply(SessionInput input) {
        try {
            // apply, create and update all send the same toProto output, and only the RPC that
            // receives it differs.
            return command.apply(input.toProto());
        } catch (StatusRuntimeException e) {
            throw GarvovanException.wrap(e);
        }
    }

    public Session create(SessionInput input) {
        try {
            return command.create(input.toProto());
        } catch (StatusRuntimeException e) {
            throw GarvovanException.wrap(e);
        }
    }

    public Session update(SessionInput input) {
        try {
            return command.update(input.toProto());
        } catch (StatusRuntimeException e) {
            throw GarvovanException.wrap(e);
        }
    }

    /**
     * Unlike update, which sends a whole Session, this method and updateSandboxId take a ready
     * request message, so the caller builds it and no SessionInput mapping runs.
     */
    public Session updateSubject(UpdateSessionSubjectRequest input) {
        try {
            return command.updateSubject(input);
        } catch (StatusRuntimeException e) {
            throw GarvovanException.wrap(e);
        }
    }

    public Session updateSandboxId(UpdateSessionSandboxIdRequest input) {
        try {
            return command.updateSandboxId(input);
        } catch (StatusRuntimeException e) {
            throw GarvovanException.wrap(e);
        }
    }

    public Session delete(String id) {
        try {
            // A null id throws in setValue before the call. That exception is not mapped, because
            // it is not a gRPC status error.
            return command.delete(SessionId.newBuilder().setValue(id).build());
        } catch (StatusRuntimeException e) {
            throw GarvovanException.wrap(e);
        }
    }

    public Session get(String id) {
        try {
            return query.get(SessionId.newBuilder().setValue(id).build());
        } catch (StatusRuntimeException e) {
            throw GarvovanException.wrap(e);
        }
    }

    /**
     * The request is forwarded as built, and this method adds no filtering or defaults.
     */
    public SessionList list(ListSessionsRequest input) {
        try {
            return query.list(input);
        } catch (StatusRuntimeException e) {
            throw GarvovanException.wrap(e);
        }
    }

    public SessionList listByAgent(ListSessionsByAgentRequest input) {
        try {
            return query.listByAgent(input);
        } catch (StatusRuntimeException e) {
            throw GarvovanException.wrap(e);
        }
    }

}
