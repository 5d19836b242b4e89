package ai.garvovan.sdk.gen;

import ai.garvovan.iam.identityprovider.v1.IdentityProvider;
import ai.garvovan.iam.identityprovider.v1.IdentityProviderCommandControllerGrpc;
import ai.garvovan.iam.identityprovider.v1.IdentityProviderQueryControllerGrpc;
import ai.garvovan.iam.identityprovider.v1.IdentityProviders;
import ai.garvovan.iam.identityprovider.v1.ListIdentityProvidersByOrgInput;
import ai.garvovan.iam.identityprovider.v1.OrganizationSsoLookup;
import ai.garvovan.iam.identityprovider.v1.SsoProviderInfo;

import io.grpc.Channel;
import io.grpc.StatusRuntimeException;

/**
 * Per-resource façade over {@code IdentityProviderCommandController}
 * + {@code IdentityProviderQueryController}.
 *
 * <p>Every call is blocking; gRPC status errors are rethrown as
 * {@link GarvovanException}.
 */
public final class IdentityProviderClient {

  private final IdentityProviderCommandControllerGrpc.IdentityProviderCommandControllerBlockingStub command;
  private final IdentityProviderQueryControllerGrpc.IdentityProviderQueryControllerBlockingStub query;

  IdentityProviderClient(Channel channel) {
    // Both stubs share the one channel passed in.
    this.command = IdentityProviderCommandControllerGrpc.newBlockingStub(channel);
    this.query = IdentityProviderQueryControllerGrpc.newBlockingStub(channel);
  }

  // ===== Command methods =====

  /** Apply the resource. */
  public IdentityProvider apply(IdentityProviderInput input) {
    try {
      // apply sends the same proto as create and update; only the RPC differs.
      return this.command.apply(input.toProto());
    } catch (StatusRuntimeException e) {
      throw GarvovanException.wrap(e);
    }
  }

  /** Insert the resource. */
  public IdentityProvider create(IdentityProviderInput input) {
    try {
      return this.command.create(input.toProto());
    } catch (StatusRuntimeException e) {
      throw GarvovanException.wrap(e);
    }
  }

  /** Update the resource. */
  public IdentityProvider update(IdentityProviderInput input) {
    try {
      return this.command.update(input.toProto());
    } catch (StatusRuntimeException e) {
      throw GarvovanException.wrap(e);
    }
  }

  /** Delete the resource; the version message is sent only when it is set. */
  public IdentityProvider delete(DeleteResourceInput input) {
    try {
      // A null resource id throws a NullPointerException here, outside the gRPC call, and is not
      // wrapped. Force is a boolean and is always sent.
      ai.garvovan.commons.apiresource.ApiResourceDeleteInput.Builder req = ai.garvovan.commons.apiresource.ApiResourceDeleteInput.newBuilder()
          .setResourceId(input.getResourceId())
          .setForce(input.isForce());
      // Protobuf setters reject null, so an absent version message must be skipped rather than
      // passed on.
      if (input.getVersionMessage() != null) {
        req.setVersionMessage(input.getVersionMessage());
      }
      return this.command.delete(req.build());
    } catch (StatusRuntimeException e) {
      throw GarvovanException.wrap(e);
    }
  }

  // ===== Query methods =====

  /** Get the resource by id. */
  public IdentityProvider get(String id) {
    try {
      // Unlike IdentityAccount, the id is sent as the shared ApiResourceId type.
      return this.query.get(ai.garvovan.commons.apiresource.ApiResourceId.newBuilder()
          .setValue(id)
          .build());
    } catch (StatusRuntimeException e) {
      throw GarvovanException.wrap(e);
    }
  }

  /** Resolve an IdentityProvider by reference; the reference kind is always set to identity_provider. */
  public IdentityProvider getByReference(ResourceRef ref) {
    try {
      // Whatever kind the caller put on the reference is replaced, so a ref built with another
      // kind is still looked up as identity_provider.
      return this.query.getByReference(ref.toProto().toBuilder()
          .setKind(ai.garvovan.commons.apiresource.apiresourcekind.ApiResourceKind.identity_provider)
          .build());
    } catch (StatusRuntimeException e) {
      throw GarvovanException.wrap(e);
    }
  }

  /** List IdentityProviders for an organization. */
  public IdentityProviders listByOrg(ListIdentityProvidersByOrgInput input) {
    try {
      return this.query.listByOrg(input);
    } catch (StatusRuntimeException e) {
      throw GarvovanException.wrap(e);
    }
  }

  /** Get the SSO identity provider for an organization. */
  public SsoProviderInfo getSsoProvider(OrganizationSsoLookup input) {
    try {
      return this.query.getSsoProvider(input);
    } catch (StatusRuntimeException e) {
      throw GarvovanException.wrap(e);
    }
  }
}
