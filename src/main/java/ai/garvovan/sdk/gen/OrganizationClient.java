/*
 * Exposes organization operations over two blocking gRPC stubs, command and query, that share one
 * channel, and converts each StatusRuntimeException from a call into a GarvovanException. Writes
 * send the message built by OrganizationInput.toProto. delete and get wrap a bare id string in an
 * OrganizationId, while find, findMyOrganizations and getByExternalOrgId pass their request
 * messages straight through. The stubs are the only state, so calls have no required order.
 */
package ai.garvovan.sdk.gen;

import ai.garvovan.commons.apiresource.FindApiResourcesRequest;
import ai.garvovan.tenancy.organization.v1.Organization;
import ai.garvovan.tenancy.organization.v1.OrganizationCommandControllerGrpc;
import ai.garvovan.tenancy.organization.v1.OrganizationExternalLookup;
import ai.garvovan.tenancy.organization.v1.OrganizationId;
import ai.garvovan.tenancy.organization.v1.OrganizationList;
import ai.garvovan.tenancy.organization.v1.OrganizationQueryControllerGrpc;
import ai.garvovan.tenancy.organization.v1.Organizations;

import com.google.protobuf.Empty;

import io.grpc.Channel;
import io.grpc.StatusRuntimeException;

/**
 * Typed client for {@code Organization}: command, query, and lifecycle operations.
 */
public final class OrganizationClient {

    private final OrganizationCommandControllerGrpc.OrganizationCommandControllerBlockingStub command;
    private final OrganizationQueryControllerGrpc.OrganizationQueryControllerBlockingStub query;

    /**
     * Package-private: instances are made by code in this package, and no call is issued until a
     * method runs.
     */
    OrganizationClient(Channel channel) {
        this.command = OrganizationCommandControllerGrpc.newBlockingStub(channel);
        this.query = OrganizationQueryControllerGrpc.newBlockingStub(channel);
    }

    // --- Lifecycle ---

    public Organization apply(OrganizationInput input) {
        // Only StatusRuntimeException is converted through GarvovanException.wrap. Other
        // exceptions, including NullPointerException from a null id in the request builders, reach
        // the caller unchanged.
        try {
            return command.apply(input.toProto());
        } catch (StatusRuntimeException e) {
            throw GarvovanException.wrap(e);
        }
    }

    // --- Command ---

    public Organization create(OrganizationInput input) {
        try {
            return command.create(input.toProto());
        } catch (StatusRuntimeException e) {
            throw GarvovanException.wrap(e);
        }
    }

    public Organization update(OrganizationInput input) {
        try {
            return command.update(input.toProto());
        } catch (StatusRuntimeException e) {
            throw GarvovanException.wrap(e);
        }
    }

    public Organization delete(String id) {
        try {
            // Unlike delete in the OAuth app and platform client clients, this takes only an id
            // string, with no force flag or version message, and sends it as an OrganizationId.
            return command.delete(OrganizationId.newBuilder()
                    .setValue(id).build());
        } catch (StatusRuntimeException e) {
            throw GarvovanException.wrap(e);
        }
    }

    // --- Query ---

    public Organization get(String id) {
        try {
            // Uses OrganizationId rather than the ApiResourceId used by the other clients' get
            // methods; a null id throws NullPointerException from the builder.
            return query.get(OrganizationId.newBuilder()
                    .setValue(id).build());
        } catch (StatusRuntimeException e) {
            throw GarvovanException.wrap(e);
        }
    }

    public OrganizationList find(FindApiResourcesRequest input) {
        try {
            // The find request is sent unchanged, so any filtering or paging is whatever the
            // caller put in it.
            return query.find(input);
        } catch (StatusRuntimeException e) {
            throw GarvovanException.wrap(e);
        }
    }

    public Organizations findMyOrganizations() {
        try {
            // The request carries no fields, so the shared default Empty instance is sent.
            return query.findMyOrganizations(Empty.getDefaultInstance());
        } catch (StatusRuntimeException e) {
            throw GarvovanException.wrap(e);
        }
    }

    public Organization getByExternalOrgId(OrganizationExternalLookup input) {
        try {
            // The lookup message is passed through unchanged.
            return query.getByExternalOrgId(input);
        } catch (StatusRuntimeException e) {
            throw GarvovanException.wrap(e);
        }
    }

}
