package ai.garvovan.standin;

import ai.garvovan.agentic.agentexecution.v1.AgentExecution;
import ai.garvovan.agentic.agentexecution.v1.GetArtifactContentResponse;
import ai.garvovan.agentic.agentexecution.v1.GetArtifactDownloadUrlResponse;
import ai.garvovan.agentic.agentexecution.v1.UploadAttachmentRequest;
import ai.garvovan.agentic.agentexecution.v1.UploadAttachmentResponse;
import ai.garvovan.agentic.workflowexecution.v1.SendSignalInput;
import ai.garvovan.agentic.workflowexecution.v1.WorkflowExecution;

import com.google.protobuf.ByteString;
import com.google.protobuf.Descriptors.Descriptor;
import com.google.protobuf.Descriptors.EnumValueDescriptor;
import com.google.protobuf.Message;

import io.grpc.Status;

import java.util.Map;

/**
 * Part of the stand-in for the platform server (see StandInServer): rules for sessions, agent
 * executions and workflow executions.
 */
final class ExecutionRules {

    void register(Map<String, Rule> rules) {
        rules.put("AgentExecutionCommandController/UploadAttachment", call -> {
            var request = (UploadAttachmentRequest) call.request;
            var key = Store.newId() + "/" + request.getFilename();
            call.store.files.put(key, request.getContent());
            return UploadAttachmentResponse.newBuilder().setStorageKey(key).build();
        });
        rules.put("AgentExecutionQueryController/GetArtifactDownloadUrl", call -> {
            file(call);
            return GetArtifactDownloadUrlResponse.newBuilder().setUrl("/artifacts/" + call.str("storage_key")).build();
        });
        rules.put("AgentExecutionQueryController/GetArtifactContent",
            call -> GetArtifactContentResponse.newBuilder().setContent(file(call)).build());
        // Each report input names one field (session_id, agent_id or org) that the executions share.
        Rule usage = call -> call.reply().setField(call.replyPrototype.getDescriptorForType().getFields().get(0),
            call.store.matching(AgentExecution.getDescriptor(), call.request).size()).build();
        for (var report : new String[] {"Session", "Agent", "Org"}) {
            rules.put("AgentExecutionQueryController/Get" + report + "UsageReport", usage);
        }
        for (var type : new Descriptor[] {AgentExecution.getDescriptor(), WorkflowExecution.getDescriptor()}) {
            var service = type.getName() + "CommandController/";
            rules.put(service + "Create", call -> {
                var status = type.findFieldByName("status");
                var unset = ((EnumValueDescriptor) call.request.getField(status)).getNumber() == 0;
                return call.store.create(unset ? moved(call.request, "pending") : call.request);
            });
            rules.put(service + "SubmitApproval", call -> call.store.put(moved(
                call.store.get(type, Store.targetId(call.request)), (Boolean) call.arg("approved") ? "running" : "cancelled")));
        }
        rules.put("WorkflowExecutionCommandController/SendSignal", call -> {
            var request = (SendSignalInput) call.request;
            var execution = (WorkflowExecution) call.store.get(WorkflowExecution.getDescriptor(), Store.targetId(request));
            return call.store.put(execution.toBuilder().setSpec(execution.getSpec().toBuilder()
                .putTriggerMetadata(request.getSignalName(), request.getPayload())).build());
        });
    }

    /** The stored upload that the request's storage key names. */
    private static ByteString file(Call call) {
        var content = call.store.files.get(call.str("storage_key"));
        if (content == null) throw Call.error(Status.NOT_FOUND, "no file under " + call.str("storage_key"));
        return content;
    }

    /** The execution with its status set to that phase. */
    private static Message moved(Message execution, String phase) {
        var status = execution.getDescriptorForType().findFieldByName("status");
        return execution.toBuilder().setField(status, status.getEnumType().findValueByName(phase)).build();
    }
}
