/*
 * Gives callers blocking project calls over one gRPC channel. Commands (apply, create, update,
 * delete) go through one stub and reads (get, getByReference) through the other. Write methods
 * turn a ProjectInput into a Project message, id methods wrap the string in a ProjectId, and each
 * call returns the server's Project reply. Both stubs are built once in the constructor and shared
 * by every call, and the class keeps no other state.
 */
package ai.garvovan.sdk.gen;

import ai.garvovan.commons.apiresource.apiresourcekind.ApiResourceKind;
import ai.garvovan.tenancy.project.v1.Project;
import ai.garvovan.tenancy.project.v1.ProjectCommandControllerGrpc;
import ai.garvovan.tenancy.project.v1.ProjectId;
import ai.garvovan.tenancy.project.v1.ProjectQueryControllerGrpc;

import io.grpc.Channel;
import io.grpc.StatusRuntimeException;

/**
 * Blocking gRPC wrapper for projects. Each method waits for the reply. Only StatusRuntimeException
 * is turned into GarvovanException. Anything else, such as a NullPointerException while building
 * the request, passes through unchanged.
 */
public final class ProjectClient {

    private final ProjectCommandControllerGrpc.ProjectCommandControllerBlockingStub command;
    private final ProjectQueryControllerGrpc.ProjectQueryControllerBlockingStub query;

    /**
     * The constructor is package-private, so instances come from code in this package, and both
     * stubs are bound to the channel passed here.
     */
    ProjectClient(Channel channel) {
        this.command = ProjectCommandControllerGrpc.newBlockingStub(channel);
        this.query = ProjectQueryControllerGrpc.newBlockingStub(channel);
    }

    public Project apply(ProjectInput input) {
        try {
            return command.apply(input.toProto());
        } catch (StatusRuntimeException e) {
            throw GarvovanException.wrap(e);
        }
    }

    public Project create(ProjectInput input) {
        try {
            return command.create(input.toProto());
        } catch (StatusRuntimeException e) {
            throw GarvovanException.wrap(e);
        }
    }

    public Project update(ProjectInput input) {
        try {
            return command.update(input.toProto());
        } catch (StatusRuntimeException e) {
            throw GarvovanException.wrap(e);
        }
    }

    public Project delete(String id) {
        try {
            // A null id throws in setValue before any request is sent, while an empty id is still
            // sent as is.
            return command.delete(ProjectId.newBuilder().setValue(id).build());
        } catch (StatusRuntimeException e) {
            throw GarvovanException.wrap(e);
        }
    }

    public Project get(String id) {
        try {
            return query.get(ProjectId.newBuilder().setValue(id).build());
        } catch (StatusRuntimeException e) {
            throw GarvovanException.wrap(e);
        }
    }

    public Project getByReference(ResourceRef ref) {
        try {
            // The reference is copied into a builder and its kind is always overwritten with
            // project. ResourceRef.toProto leaves kind unset, so callers never supply it.
            return query.getByReference(ref.toProto().toBuilder().setKind(ApiResourceKind.project).build());
        } catch (StatusRuntimeException e) {
            throw GarvovanException.wrap(e);
        }
    }

}
