package ai.garvovan.sdk.gen;

import ai.garvovan.commons.apiresource.ApiResourceAuditActor;
import ai.garvovan.iam.identityaccount.v1.CreateFederatedAccountInput;
import ai.garvovan.iam.identityaccount.v1.DeprovisionFederatedAccountInput;
import ai.garvovan.iam.identityaccount.v1.ExternalSubLookup;
import ai.garvovan.iam.identityaccount.v1.IdentityAccount;
import ai.garvovan.iam.identityaccount.v1.IdentityAccountCommandControllerGrpc;
import ai.garvovan.iam.identityaccount.v1.IdentityAccountEmail;
import ai.garvovan.iam.identityaccount.v1.IdentityAccountQueryControllerGrpc;
import ai.garvovan.iam.identityaccount.v1.UpdateFederatedAccountInput;

import io.grpc.Channel;
import io.grpc.StatusRuntimeException;

/**
 * Per-resource façade over {@code IdentityAccountCommandController}
 * + {@code IdentityAccountQueryController}.
 *
 * <p>Every call is blocking; gRPC status errors are rethrown as
 * {@link GarvovanException}.
 */
public final class IdentityAccountClient {

  private final IdentityAccountCommandControllerGrpc.IdentityAccountCommandControllerBlockingStub command;
  private final IdentityAccountQueryControllerGrpc.IdentityAccountQueryControllerBlockingStub query;

  /**
   * Both stubs share the given channel. The constructor is package-private, so instances are
   * created only from inside this package.
   */
  IdentityAccountClient(Channel channel) {
    this.command = IdentityAccountCommandControllerGrpc.newBlockingStub(channel);
    this.query = IdentityAccountQueryControllerGrpc.newBlockingStub(channel);
  }

  // ===== Command methods =====

  /** Insert the resource. */
  public IdentityAccount create(IdentityAccountInput input) {
    try {
      // Only StatusRuntimeException is converted. A NullPointerException from input.toProto(), for
      // example when name or org was never set, propagates unchanged and no call is made.
      return this.command.create(input.toProto());
    } catch (StatusRuntimeException e) {
      throw GarvovanException.wrap(e);
    }
  }

  /** Update the resource. */
  public IdentityAccount update(IdentityAccountInput input) {
    try {
      return this.command.update(input.toProto());
    } catch (StatusRuntimeException e) {
      throw GarvovanException.wrap(e);
    }
  }

  /** Delete the resource by id and return the server's response. */
  public IdentityAccount delete(String id) {
    try {
      // A null id fails in setValue with a NullPointerException, which is not wrapped.
      return this.command.delete(ai.garvovan.iam.identityaccount.v1.IdentityAccountId.newBuilder()
          .setValue(id)
          .build());
    } catch (StatusRuntimeException e) {
      throw GarvovanException.wrap(e);
    }
  }

  /** Create an account for a federated identity. */
  public IdentityAccount createFederatedAccount(CreateFederatedAccountInput input) {
    try {
      // Federated-account inputs are proto messages and are sent as given, without a wrapper or
      // kind stamping.
      return this.command.createFederatedAccount(input);
    } catch (StatusRuntimeException e) {
      throw GarvovanException.wrap(e);
    }
  }

  /** Update a federated account. */
  public IdentityAccount updateFederatedAccount(UpdateFederatedAccountInput input) {
    try {
      return this.command.updateFederatedAccount(input);
    } catch (StatusRuntimeException e) {
      throw GarvovanException.wrap(e);
    }
  }

  /** Deprovision a federated account. */
  public IdentityAccount deprovisionFederatedAccount(DeprovisionFederatedAccountInput input) {
    try {
      return this.command.deprovisionFederatedAccount(input);
    } catch (StatusRuntimeException e) {
      throw GarvovanException.wrap(e);
    }
  }

  /** Call the simulate-signup-webhook RPC; its response is discarded. */
  public void simulateSignupWebhook(IdentityAccountEmail input) {
    try {
      // Any response from the server is dropped; only a failure status reaches the caller, as a
      // GarvovanException.
      this.command.simulateSignupWebhook(input);
    } catch (StatusRuntimeException e) {
      throw GarvovanException.wrap(e);
    }
  }

  // ===== Query methods =====

  /** Get the resource by id. */
  public IdentityAccount get(String id) {
    try {
      return this.query.get(ai.garvovan.iam.identityaccount.v1.IdentityAccountId.newBuilder()
          .setValue(id)
          .build());
    } catch (StatusRuntimeException e) {
      throw GarvovanException.wrap(e);
    }
  }

  /** Get the account of the authenticated caller. */
  public IdentityAccount whoAmI() {
    try {
      // The request carries no fields, so the account returned depends only on what travels with
      // the call outside the message.
      return this.query.whoAmI(com.google.protobuf.Empty.getDefaultInstance());
    } catch (StatusRuntimeException e) {
      throw GarvovanException.wrap(e);
    }
  }

  /** Look up an account by email. */
  public IdentityAccount getByEmail(IdentityAccountEmail input) {
    try {
      return this.query.getByEmail(input);
    } catch (StatusRuntimeException e) {
      throw GarvovanException.wrap(e);
    }
  }

  /** Look up an account by its IdP id. */
  public IdentityAccount getByIdpId(String id) {
    try {
      // The IdP id is wrapped in an IdpId message, not the IdentityAccountId used by get, delete
      // and getActorInfo.
      return this.query.getByIdpId(ai.garvovan.iam.identityaccount.v1.IdpId.newBuilder()
          .setValue(id)
          .build());
    } catch (StatusRuntimeException e) {
      throw GarvovanException.wrap(e);
    }
  }

  /** Look up an account by external subject. */
  public IdentityAccount getByExternalSub(ExternalSubLookup input) {
    try {
      return this.query.getByExternalSub(input);
    } catch (StatusRuntimeException e) {
      throw GarvovanException.wrap(e);
    }
  }

  /** Get the audit actor info for the account with the given id. */
  public ApiResourceAuditActor getActorInfo(String id) {
    try {
      return this.query.getActorInfo(ai.garvovan.iam.identityaccount.v1.IdentityAccountId.newBuilder()
          .setValue(id)
          .build());
    } catch (StatusRuntimeException e) {
      throw GarvovanException.wrap(e);
    }
  }
}
