/*
 * Turns Agent operations into synchronous gRPC calls over three blocking stubs that share one
 * Channel. Writes go to the command controller, single reads go to the query controller, and
 * listing goes through the generic search service, narrowed to the agent kind. Inputs arrive in
 * three forms: SDK input objects converted with toProto, bare id strings wrapped into AgentId, or
 * proto messages forwarded as given. Each method waits for the server reply before returning.
 */
package ai.garvovan.sdk.gen;

import ai.garvovan.agentic.agent.v1.Agent;
import ai.garvovan.agentic.agent.v1.AgentCommandControllerGrpc;
import ai.garvovan.agentic.agent.v1.AgentId;
import ai.garvovan.agentic.agent.v1.AgentQueryControllerGrpc;
import ai.garvovan.agentic.agent.v1.GetDefaultAgentRequest;
import ai.garvovan.commons.apiresource.UpdateVisibilityInput;
import ai.garvovan.commons.apiresource.apiresourcekind.ApiResourceKind;
import ai.garvovan.commons.rpc.PageInfo;
import ai.garvovan.search.v1.SearchRequest;
import ai.garvovan.search.v1.SearchResponse;
import ai.garvovan.search.v1.SearchServiceGrpc;

import io.grpc.Channel;
import io.grpc.StatusRuntimeException;

/**
 * General-purpose client for Agent operations.
 */
public final class AgentClient {

    private final AgentCommandControllerGrpc.AgentCommandControllerBlockingStub command;
    private final AgentQueryControllerGrpc.AgentQueryControllerBlockingStub query;
    private final SearchServiceGrpc.SearchServiceBlockingStub search;

    /**
     * Package-private, so instances are created only from within this package. All three stubs
     * share the given channel, and nothing in this class shuts that channel down.
     */
    AgentClient(Channel channel) {
        this.command = AgentCommandControllerGrpc.newBlockingStub(channel);
        this.query = AgentQueryControllerGrpc.newBlockingStub(channel);
        this.search = SearchServiceGrpc.newBlockingStub(channel);
    }

    /**
     * Each method converts only StatusRuntimeException, through GarvovanException.wrap. Anything
     * else, such as a NullPointerException from a null input, reaches the caller unchanged.
     */
    public Agent apply(AgentInput input) {
        try {
            return command.apply(input.toProto());
        } catch (StatusRuntimeException e) {
            throw GarvovanException.wrap(e);
        }
    }

    public Agent create(AgentInput input) {
        try {
            return command.create(input.toProto());
        } catch (StatusRuntimeException e) {
            throw GarvovanException.wrap(e);
        }
    }

    public Agent update(AgentInput input) {
        try {
            return command.update(input.toProto());
        } catch (StatusRuntimeException e) {
            throw GarvovanException.wrap(e);
        }
    }

    public Agent updateVisibility(UpdateVisibilityInput input) {
        try {
            return command.updateVisibility(input);
        } catch (StatusRuntimeException e) {
            throw GarvovanException.wrap(e);
        }
    }

    public Agent delete(String id) {
        try {
            // The bare id string is wrapped in an AgentId message. A null id makes the protobuf
            // setter throw NullPointerException before any request is sent.
            return command.delete(
                AgentId.newBuilder()
                    .setValue(id)
                    .build()
            );
        } catch (StatusRuntimeException e) {
            throw GarvovanException.wrap(e);
        }
    }

    public Agent get(String id) {
        try {
            return query.get(
                AgentId.newBuilder()
                    .setValue(id)
                    .build()
            );
        } catch (StatusRuntimeException e) {
            throw GarvovanException.wrap(e);
        }
    }

    public Agent getByReference(ResourceRef ref) {
        try {
            // Whatever kind the caller's ref carries is overwritten with agent. A ref built for
            // another kind is therefore still sent as an agent lookup.
            return query.getByReference(ref.toProto().toBuilder().setKind(ApiResourceKind.agent).build());
        } catch (StatusRuntimeException e) {
            throw GarvovanException.wrap(e);
        }
    }

    public Agent getDefault(GetDefaultAgentRequest input) {
        try {
            return query.getDefault(input);
        } catch (StatusRuntimeException e) {
            throw GarvovanException.wrap(e);
        }
    }

    public ListResult list(ListParams params) {
        try {
            // The search is restricted to the agent kind only. This is what makes the generic
            // search service behave as an agent list.
            var req = SearchRequest.newBuilder()
                .addKinds(ApiResourceKind.agent);
            // org, query and page are copied only when non-null, because protobuf setters reject
            // null.
            if (params.getOrg() != null) {
                req.setOrg(params.getOrg());
            }
            if (params.getQuery() != null) {
                req.setQuery(params.getQuery());
            }
            // Both flags are primitives and are always set, so a caller who never touched them
            // sends false.
            req.setExcludePublic(params.isExcludePublic());
            req.setCrossOrgPublic(params.isCrossOrgPublic());
            if (params.getPage() != null) {
                // Page fields are copied one by one into the common PageInfo message. For example,
                // page num 2 with size 20 becomes PageInfo{num=2, size=20}.
                req.setPage(PageInfo.newBuilder()
                    .setNum(params.getPage().getNum())
                    .setSize(params.getPage().getSize())
                    .build());
            }
            SearchResponse resp = search.search(req.build());
            // Entries come back exactly as the search service returned them, with no client-side
            // filtering or sorting. The totals are copied from the server response.
            return new ListResult(resp.getEntriesList(), resp.getTotalCount(), resp.getTotalPages());
        } catch (StatusRuntimeException e) {
            throw GarvovanException.wrap(e);
        }
    }

}
