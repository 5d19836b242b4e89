/*
 * Thin client for IAM policies. The command stub handles policy writes and access changes, and the
 * query stub answers lookups, authorization checks and listings. Unlike the environment and
 * execution-context clients, it uses no SDK input type: callers build the request protos
 * themselves and get the reply protos back. Every method makes exactly one blocking call. Several
 * methods return void, so their only observable result is whether they throw.
 */
package ai.garvovan.sdk.gen;

import ai.garvovan.iam.iampolicy.v1.ApiResourceRef;
import ai.garvovan.iam.iampolicy.v1.AuthorizedPrincipalIdsList;
import ai.garvovan.iam.iampolicy.v1.AuthorizedResourceIdsList;
import ai.garvovan.iam.iampolicy.v1.CheckAuthorizationInput;
import ai.garvovan.iam.iampolicy.v1.CheckAuthorizationResult;
import ai.garvovan.iam.iampolicy.v1.GetPrincipalsCountInput;
import ai.garvovan.iam.iampolicy.v1.IamPolicy;
import ai.garvovan.iam.iampolicy.v1.IamPolicyCommandControllerGrpc;
import ai.garvovan.iam.iampolicy.v1.IamPolicyId;
import ai.garvovan.iam.iampolicy.v1.IamPolicyQueryControllerGrpc;
import ai.garvovan.iam.iampolicy.v1.IamPolicySpec;
import ai.garvovan.iam.iampolicy.v1.ListAuthorizedPrincipalIdsInput;
import ai.garvovan.iam.iampolicy.v1.ListAuthorizedResourceIdsInput;
import ai.garvovan.iam.iampolicy.v1.ListResourceAccessInput;
import ai.garvovan.iam.iampolicy.v1.PrincipalResourceInput;
import ai.garvovan.iam.iampolicy.v1.PrincipalResourceRoles;
import ai.garvovan.iam.iampolicy.v1.PrincipalsCount;
import ai.garvovan.iam.iampolicy.v1.ResourceAccessByPrincipalList;
import ai.garvovan.iam.iampolicy.v1.RevokeOrgAccessInput;

import io.grpc.Channel;
import io.grpc.StatusRuntimeException;

/**
 * Blocking wrapper over the IAM policy services. Every gRPC status failure is rethrown as
 * GarvovanException, while other runtime errors pass through. Request messages are sent as given.
 */
public final class IamPolicyClient {

    /**
     * Created once in the constructor from the caller's channel and reused by every method.
     */
    private final IamPolicyCommandControllerGrpc.IamPolicyCommandControllerBlockingStub command;
    private final IamPolicyQueryControllerGrpc.IamPolicyQueryControllerBlockingStub query;

    /**
     * Both stubs share the one channel passed in; this class neither creates nor closes channels.
     */
    IamPolicyClient(final Channel channel) {
        this.command = IamPolicyCommandControllerGrpc.newBlockingStub(channel);
        this.query = IamPolicyQueryControllerGrpc.newBlockingStub(channel);
    }

    /**
     * create and delete both take a whole IamPolicySpec rather than an id, so deletion names the
     * policy by its spec.
     */
    public IamPolicy create(final IamPolicySpec input) {
        try {
            return command.create(input);
        } catch (final StatusRuntimeException e) {
            throw GarvovanException.wrap(e);
        }
    }

    public IamPolicy delete(final IamPolicySpec input) {
        try {
            return command.delete(input);
        } catch (final StatusRuntimeException e) {
            throw GarvovanException.wrap(e);
        }
    }

    /**
     * Sends the spec unchanged, as create does; only the RPC differs.
     */
    public IamPolicy bootstrapPolicy(final IamPolicySpec input) {
        try {
            return command.bootstrapPolicy(input);
        } catch (final StatusRuntimeException e) {
            throw GarvovanException.wrap(e);
        }
    }

    /**
     * The server's reply is discarded. Returning normally is the only sign of success, and a
     * failure arrives as GarvovanException.
     */
    public void cleanupResourcePolicies(final ApiResourceRef input) {
        try {
            // The call still blocks until the server replies or fails; only the returned message
            // is ignored.
            command.cleanupResourcePolicies(input);
        } catch (final StatusRuntimeException e) {
            throw GarvovanException.wrap(e);
        }
    }

    /**
     * Shares the void contract documented on cleanupResourcePolicies.
     */
    public void revokeOrgAccess(final RevokeOrgAccessInput input) {
        try {
            command.revokeOrgAccess(input);
        } catch (final StatusRuntimeException e) {
            throw GarvovanException.wrap(e);
        }
    }

    public IamPolicy get(final String id) {
        try {
            // The id string is wrapped in IamPolicyId, a type specific to this service.
            return query.get(IamPolicyId.newBuilder().setValue(id).build());
        } catch (final StatusRuntimeException e) {
            throw GarvovanException.wrap(e);
        }
    }

    public CheckAuthorizationResult checkAuthorization(final CheckAuthorizationInput input) {
        try {
            // The input goes through unchanged, and the result is returned as the server sent it,
            // with no reading of allowed or denied here.
            return query.checkAuthorization(input);
        } catch (final StatusRuntimeException e) {
            throw GarvovanException.wrap(e);
        }
    }

    public AuthorizedResourceIdsList listAuthorizedResourceIds(
        final ListAuthorizedResourceIdsInput input) {
        try {
            // This method and the query methods after it forward their input unchanged and return
            // the reply proto without reading it.
            return query.listAuthorizedResourceIds(input);
        } catch (final StatusRuntimeException e) {
            throw GarvovanException.wrap(e);
        }
    }

    public AuthorizedPrincipalIdsList listAuthorizedPrincipalIds(
        final ListAuthorizedPrincipalIdsInput input) {
        try {
            return query.listAuthorizedPrincipalIds(input);
        } catch (final StatusRuntimeException e) {
            throw GarvovanException.wrap(e);
        }
    }

    public ResourceAccessByPrincipalList listResourceAccessByPrincipal(
        final ListResourceAccessInput input) {
        try {
            return query.listResourceAccessByPrincipal(input);
        } catch (final StatusRuntimeException e) {
            throw GarvovanException.wrap(e);
        }
    }

    public PrincipalResourceRoles getPrincipalResourceRoles(final PrincipalResourceInput input) {
        try {
            // A failing call never returns a partial result; the exception replaces the return
            // value.
            return query.getPrincipalResourceRoles(input);
        } catch (final StatusRuntimeException e) {
            throw GarvovanException.wrap(e);
        }
    }

    public PrincipalsCount getPrincipalsCount(final GetPrincipalsCountInput input) {
        try {
            return query.getPrincipalsCount(input);
        } catch (final StatusRuntimeException e) {
            throw GarvovanException.wrap(e);
        }
    }
}
