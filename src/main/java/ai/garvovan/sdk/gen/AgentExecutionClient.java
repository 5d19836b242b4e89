/*
 * Exposes agent-execution operations over two blocking gRPC stubs that share one Channel. The
 * command stub handles create, update, status changes, deletion, approvals, lifecycle transitions
 * and uploads. The query stub handles lookups, lists, a server stream, artifact access and usage
 * reports. Only create and update take an SDK input object converted with toProto. Three methods
 * take a bare id string and wrap it themselves, and the others forward the caller's proto. The
 * subscription is returned as a GarvovanStream over the stub's iterator, so its errors appear
 * while reading rather than while calling.
 */
package ai.garvovan.sdk.gen;

import ai.garvovan.agentic.agentexecution.v1.AgentExecution;
import ai.garvovan.agentic.agentexecution.v1.AgentExecutionCommandControllerGrpc;
import ai.garvovan.agentic.agentexecution.v1.AgentExecutionId;
import ai.garvovan.agentic.agentexecution.v1.AgentExecutionList;
import ai.garvovan.agentic.agentexecution.v1.AgentExecutionQueryControllerGrpc;
import ai.garvovan.agentic.agentexecution.v1.AgentExecutionUpdateStatusInput;
import ai.garvovan.agentic.agentexecution.v1.CancelAgentExecutionInput;
import ai.garvovan.agentic.agentexecution.v1.GetAgentUsageReportInput;
import ai.garvovan.agentic.agentexecution.v1.GetAgentUsageReportOutput;
import ai.garvovan.agentic.agentexecution.v1.GetArtifactContentRequest;
import ai.garvovan.agentic.agentexecution.v1.GetArtifactContentResponse;
import ai.garvovan.agentic.agentexecution.v1.GetArtifactDownloadUrlRequest;
import ai.garvovan.agentic.agentexecution.v1.GetArtifactDownloadUrlResponse;
import ai.garvovan.agentic.agentexecution.v1.GetOrgUsageReportInput;
import ai.garvovan.agentic.agentexecution.v1.GetOrgUsageReportOutput;
import ai.garvovan.agentic.agentexecution.v1.GetSessionUsageReportInput;
import ai.garvovan.agentic.agentexecution.v1.GetSessionUsageReportOutput;
import ai.garvovan.agentic.agentexecution.v1.ListAgentExecutionsBySessionRequest;
import ai.garvovan.agentic.agentexecution.v1.ListAgentExecutionsRequest;
import ai.garvovan.agentic.agentexecution.v1.PauseAgentExecutionInput;
import ai.garvovan.agentic.agentexecution.v1.RecoverAgentExecutionInput;
import ai.garvovan.agentic.agentexecution.v1.ResumeAgentExecutionInput;
import ai.garvovan.agentic.agentexecution.v1.SubmitApprovalInput;
import ai.garvovan.agentic.agentexecution.v1.TerminateAgentExecutionInput;
import ai.garvovan.agentic.agentexecution.v1.UploadAttachmentRequest;
import ai.garvovan.agentic.agentexecution.v1.UploadAttachmentResponse;
import ai.garvovan.commons.apiresource.ApiResourceId;

import io.grpc.Channel;
import io.grpc.StatusRuntimeException;

import java.util.Iterator;

/**
 * General-purpose client for AgentExecution operations.
 */
public final class AgentExecutionClient {

    private final AgentExecutionCommandControllerGrpc.AgentExecutionCommandControllerBlockingStub command;
    private final AgentExecutionQueryControllerGrpc.AgentExecutionQueryControllerBlockingStub query;

    /**
     * Package-private; both stubs reuse the caller's channel, and this class never closes that
     * channel.
     */
    AgentExecutionClient(Channel channel) {
        this.command = AgentExecutionCommandControllerGrpc.newBlockingStub(channel);
        this.query = AgentExecutionQueryControllerGrpc.newBlockingStub(channel);
    }

    public AgentExecution create(AgentExecutionInput input) {
        try {
            // AgentExecutionInput.toProto always fills apiVersion and kind, so callers supply only
            // metadata and spec values. A null name or org fails inside toProto, before the
            // request is sent.
            return command.create(input.toProto());
        } catch (StatusRuntimeException e) {
            throw GarvovanException.wrap(e);
        }
    }

    public AgentExecution update(AgentExecutionInput input) {
        try {
            // Uses the same conversion as create, so the full message, including the fixed
            // apiVersion and kind, is rebuilt from the input.
            return command.update(input.toProto());
        } catch (StatusRuntimeException e) {
            throw GarvovanException.wrap(e);
        }
    }

    /**
     * Most methods from here on pass the caller's proto message through unchanged. They only turn
     * gRPC failures into GarvovanException.
     */
    public AgentExecution updateStatus(AgentExecutionUpdateStatusInput input) {
        try {
            return command.updateStatus(input);
        } catch (StatusRuntimeException e) {
            throw GarvovanException.wrap(e);
        }
    }

    public AgentExecution delete(String id) {
        try {
            // Unlike get and subscribe, which wrap the id in AgentExecutionId, deletion wraps it
            // in the generic ApiResourceId message that the command stub expects. In every case a
            // null id throws NullPointerException from the protobuf setter.
            return command.delete(
                ApiResourceId.newBuilder()
                    .setValue(id)
                    .build()
            );
        } catch (StatusRuntimeException e) {
            throw GarvovanException.wrap(e);
        }
    }

    public AgentExecution submitApproval(SubmitApprovalInput input) {
        try {
            return command.submitApproval(input);
        } catch (StatusRuntimeException e) {
            throw GarvovanException.wrap(e);
        }
    }

    public AgentExecution cancel(CancelAgentExecutionInput input) {
        try {
            return command.cancel(input);
        } catch (StatusRuntimeException e) {
            throw GarvovanException.wrap(e);
        }
    }

    public AgentExecution terminate(TerminateAgentExecutionInput input) {
        try {
            return command.terminate(input);
        } catch (StatusRuntimeException e) {
            throw GarvovanException.wrap(e);
        }
    }

    public AgentExecution recover(RecoverAgentExecutionInput input) {
        try {
            return command.recover(input);
        } catch (StatusRuntimeException e) {
            throw GarvovanException.wrap(e);
        }
    }

    public AgentExecution pause(PauseAgentExecutionInput input) {
        try {
            return command.pause(input);
        } catch (StatusRuntimeException e) {
            throw GarvovanException.wrap(e);
        }
    }

    public AgentExecution resume(ResumeAgentExecutionInput input) {
        try {
            return command.resume(input);
        } catch (StatusRuntimeException e) {
            throw GarvovanException.wrap(e);
        }
    }

    public UploadAttachmentResponse uploadAttachment(UploadAttachmentRequest input) {
        try {
            // Returns the server's UploadAttachmentResponse as is, rather than an AgentExecution.
            // The request is forwarded without any conversion.
            return command.uploadAttachment(input);
        } catch (StatusRuntimeException e) {
            throw GarvovanException.wrap(e);
        }
    }

    public AgentExecution get(String id) {
        try {
            // Builds the same AgentExecutionId message that subscribe uses, so both methods
            // address an execution the same way.
            return query.get(
                AgentExecutionId.newBuilder()
                    .setValue(id)
                    .build()
            );
        } catch (StatusRuntimeException e) {
            throw GarvovanException.wrap(e);
        }
    }

    public AgentExecutionList list(ListAgentExecutionsRequest input) {
        try {
            // Both list methods return the generated AgentExecutionList unchanged. By contrast,
            // AgentClient.list copies search results into a ListResult.
            return query.list(input);
        } catch (StatusRuntimeException e) {
            throw GarvovanException.wrap(e);
        }
    }

    public AgentExecutionList listBySession(ListAgentExecutionsBySessionRequest input) {
        try {
            // Takes the per-session request message directly; paging or filtering fields are
            // whatever the caller set on it.
            return query.listBySession(input);
        } catch (StatusRuntimeException e) {
            throw GarvovanException.wrap(e);
        }
    }

    /**
     * A blocking server-streaming call returns its iterator before any message arrives. This catch
     * therefore covers only failures raised when the call starts. Status errors during iteration
     * come from the iterator's hasNext or next, outside this try, and surface while the
     * GarvovanStream is consumed.
     */
    public GarvovanStream<AgentExecution> subscribe(String id) {
        try {
            // The returned iterator is lazy. Each message is pulled from the server only when the
            // iterator is advanced, so this call can succeed even if the stream later fails.
            Iterator<AgentExecution> iter = query.subscribe(
                AgentExecutionId.newBuilder()
                    .setValue(id)
                    .build()
            );
            // GarvovanStream receives the raw iterator. After this point the client keeps no
            // reference to it, so reading and ending the stream are up to the caller.
            return new GarvovanStream<>(iter);
        } catch (StatusRuntimeException e) {
            throw GarvovanException.wrap(e);
        }
    }

    public GetArtifactDownloadUrlResponse getArtifactDownloadUrl(GetArtifactDownloadUrlRequest input) {
        try {
            // Both artifact methods forward a single unary query: one returns a download-URL
            // response, the other returns a content response.
            return query.getArtifactDownloadUrl(input);
        } catch (StatusRuntimeException e) {
            throw GarvovanException.wrap(e);
        }
    }

    public GetArtifactContentResponse getArtifactContent(GetArtifactContentRequest input) {
        try {
            return query.getArtifactContent(input);
        } catch (StatusRuntimeException e) {
            throw GarvovanException.wrap(e);
        }
    }

    public GetSessionUsageReportOutput getSessionUsageReport(GetSessionUsageReportInput input) {
        try {
            // The three usage-report methods differ only in their request and response types. Each
            // is one unary query whose output is returned unmodified.
            return query.getSessionUsageReport(input);
        } catch (StatusRuntimeException e) {
            throw GarvovanException.wrap(e);
        }
    }

    public GetAgentUsageReportOutput getAgentUsageReport(GetAgentUsageReportInput input) {
        try {
            return query.getAgentUsageReport(input);
        } catch (StatusRuntimeException e) {
            throw GarvovanException.wrap(e);
        }
    }

    public GetOrgUsageReportOutput getOrgUsageReport(GetOrgUsageReportInput input) {
        try {
            return query.getOrgUsageReport(input);
        } catch (StatusRuntimeException e) {
            throw GarvovanException.wrap(e);
        }
    }

}
