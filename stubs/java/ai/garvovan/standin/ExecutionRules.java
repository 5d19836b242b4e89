package ai.garvovan.standin;

import ai.garvovan.agentic.agentexecution.v1.UploadAttachmentRequest;
import ai.garvovan.agentic.agentexecution.v1.UploadAttachmentResponse;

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
    }
}
