/*
 * Exposes Skill operations as blocking gRPC calls over one channel: writes go to the command stub,
 * reads to the query stub and listing to the search stub. Each public method builds or forwards
 * one request message and makes a single call. Any StatusRuntimeException is rethrown as a
 * GarvovanException through GarvovanException.wrap, while other runtime exceptions pass through
 * unchanged. The class holds no state beyond the three stubs, which are created once in the
 * constructor.
 */
package ai.garvovan.sdk.gen;

import ai.garvovan.agentic.skill.v1.GetArtifactRequest;
import ai.garvovan.agentic.skill.v1.GetArtifactResponse;
import ai.garvovan.agentic.skill.v1.PushSkillFromExecutionArtifactRequest;
import ai.garvovan.agentic.skill.v1.PushSkillRequest;
import ai.garvovan.agentic.skill.v1.Skill;
import ai.garvovan.agentic.skill.v1.SkillCommandControllerGrpc;
import ai.garvovan.agentic.skill.v1.SkillId;
import ai.garvovan.agentic.skill.v1.SkillQueryControllerGrpc;
import ai.garvovan.commons.apiresource.UpdateVisibilityInput;
import ai.garvovan.commons.apiresource.apiresourcekind.ApiResourceKind;
import ai.garvovan.commons.rpc.PageInfo;
import ai.garvovan.search.v1.SearchRequest;
import ai.garvovan.search.v1.SearchResponse;
import ai.garvovan.search.v1.SearchServiceGrpc;

import io.grpc.Channel;
import io.grpc.StatusRuntimeException;

/**
 * Client for the Skill service.
 *
 * <p>Wraps three gRpc stubs;
 * all methods translate {@link StatusRuntimeException}
 * to {@link GarvovanException}.
 */
public final class SkillClient {
    private final SkillCommandControllerGrpc.SkillCommandControllerBlockingStub command;
    private final SkillQueryControllerGrpc.SkillQueryControllerBlockingStub query;
    private final SearchServiceGrpc.SearchServiceBlockingStub search;

    /**
     * Only code in this package can construct the client; all three stubs share the given channel
     * and its connection settings.
     */
    SkillClient(Channel channel) {
        this.command = SkillCommandControllerGrpc.newBlockingStub(channel);
        this.query = SkillQueryControllerGrpc.newBlockingStub(channel);
        this.search = SearchServiceGrpc.newBlockingStub(channel);
    }

    /** Push a skill. */
    public Skill push(PushSkillRequest input) {
        try {
            return command.push(input);
        } catch (StatusRuntimeException e) {
            throw GarvovanException.wrap(e);
        }
    }

    /** Push a skill from an execution artifact. */
    public Skill pushFromExecutionArtifact(PushSkillFromExecutionArtifactRequest input) {
        try {
            return command.pushFromExecutionArtifact(input);
        } catch (StatusRuntimeException e) {
            throw GarvovanException.wrap(e);
        }
    }

    /** Update the visibility of a resource. */
    public Skill updateVisibility(UpdateVisibilityInput input) {
        try {
            return command.updateVisibility(input);
        } catch (StatusRuntimeException e) {
            throw GarvovanException.wrap(e);
        }
    }

    /** Delete a Skill. */
    public Skill delete(String id) {
        try {
            // The id is wrapped in a SkillId message; a null id makes the protobuf setter throw
            // NullPointerException, which the catch does not convert.
            return command.delete(SkillId.newBuilder().setValue(id).build());
        } catch (StatusRuntimeException e) {
            throw GarvovanException.wrap(e);
        }
    }

    /** Fetch a Skill by id. */
    public Skill get(String id) {
        try {
            return query.get(SkillId.newBuilder().setValue(id).build());
        } catch (StatusRuntimeException e) {
            throw GarvovanException.wrap(e);
        }
    }

    /** Fetch a Skill by reference. */
    public Skill getByReference(ResourceRef ref) {
        try {
            // The reference's kind is overwritten with skill whatever the caller set, as
            // WorkflowClient does with workflow; the other converted fields go through unchanged.
            return query.getByReference(ref.toProto().toBuilder().setKind(ApiResourceKind.skill).build());
        } catch (StatusRuntimeException e) {
            throw GarvovanException.wrap(e);
        }
    }

    /** Fetch the artifact backing a Skill. */
    public GetArtifactResponse getArtifact(GetArtifactRequest input) {
        try {
            return query.getArtifact(input);
        } catch (StatusRuntimeException e) {
            throw GarvovanException.wrap(e);
        }
    }

    /** List Skills through the search service. */
    public ListResult list(ListParams params) {
        try {
            // Listing always filters by the skill kind, and params offers no way to add other
            // resource kinds.
            SearchRequest.Builder req = SearchRequest.newBuilder()
                    .addKinds(ApiResourceKind.skill);
            // org, query and page are set only when present, because protobuf setters reject null;
            // an absent field leaves the request default for the server to apply.
            if (params.getOrg() != null) {
                req.setOrg(params.getOrg());
            }
            if (params.getQuery() != null) {
                req.setQuery(params.getQuery());
            }
            // Both flags are copied on every call, whatever else params holds.
            req.setExcludePublic(params.isExcludePublic());
            req.setCrossOrgPublic(params.isCrossOrgPublic());
            if (params.getPage() != null) {
                req.setPage(PageInfo.newBuilder()
                        .setNum(params.getPage().getNum())
                        .setSize(params.getPage().getSize())
                        .build());
            }
            SearchResponse resp = search.search(req.build());
            // Only the entries and the two totals are carried over; a response with 3 entries,
            // total count 23 and total pages 3 becomes a ListResult holding those three values.
            return new ListResult(resp.getEntriesList(), resp.getTotalCount(), resp.getTotalPages());
        } catch (StatusRuntimeException e) {
            throw GarvovanException.wrap(e);
        }
    }
}
