package ai.garvovan.sdk.gen;

import ai.garvovan.commons.apiresource.apiresourcekind.ApiResourceKind;
import ai.garvovan.agentic.agentinstance.v1.AgentInstance;
import ai.garvovan.agentic.agentinstance.v1.AgentInstanceCommandControllerGrpc;
import ai.garvovan.agentic.agentinstance.v1.AgentInstanceId;
import ai.garvovan.agentic.agentinstance.v1.AgentInstanceQueryControllerGrpc;

import io.grpc.Channel;
import io.grpc.StatusRuntimeException;

/**
 * Blocking gRPC wrapper for agent instances. Each method waits for the reply. Only
 * StatusRuntimeException is turned into GarvovanException. Anything else, such as a
 * NullPointerException while building the request, passes through unchanged.
 */
public final class AgentInstanceClient {

    private final AgentInstanceCommandControllerGrpc.AgentInstanceCommandControllerBlockingStub command;
    private final AgentInstanceQueryControllerGrpc.AgentInstanceQueryControllerBlockingStub query;

    /**
     * Both stubs use the caller's channel. This class never closes it.
     */
    AgentInstanceClient(Channel channel) {
        this.command = AgentInstanceCommandControllerGrpc.newBlockingStub(channel);
        this.query = AgentInstanceQueryControllerGrpc.newBlockingStub(channel);
    }

    public AgentInstance apply(AgentInstanceInput input) {
        try {
            return command.apply(input.toProto());
        } catch (StatusRuntimeException e) {
            throw GarvovanException.wrap(e);
        }
    }

    public AgentInstance create(AgentInstanceInput input) {
        try {
            return command.create(input.toProto());
        } catch (StatusRuntimeException e) {
            throw GarvovanException.wrap(e);
        }
    }

    public AgentInstance update(AgentInstanceInput input) {
        try {
            return command.update(input.toProto());
        } catch (StatusRuntimeException e) {
            throw GarvovanException.wrap(e);
        }
    }

    public AgentInstance delete(String id) {
        try {
            // A null id throws in the protobuf builder before any call is sent, and is not
            // wrapped.
            return command.delete(AgentInstanceId.newBuilder().setValue(id).build());
        } catch (StatusRuntimeException e) {
            throw GarvovanException.wrap(e);
        }
    }

    public AgentInstance get(String id) {
        try {
            return query.get(AgentInstanceId.newBuilder().setValue(id).build());
        } catch (StatusRuntimeException e) {
            throw GarvovanException.wrap(e);
        }
    }

    public AgentInstance getByReference(ResourceRef ref) {
        try {
            // The kind is forced to agent_instance because ResourceRef has no kind. Any kind
            // already on the converted reference is replaced.
            return query.getByReference(
                ref.toProto().toBuilder().setKind(ApiResourceKind.agent_instance).build());
        } catch (StatusRuntimeException e) {
            throw GarvovanException.wrap(e);
        }
    }

}
