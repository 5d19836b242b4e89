/*
 * Exposes invitation operations as blocking calls over one gRPC channel: create, revoke and redeem
 * use the command stub, while get, listByOrg and getByToken use the query stub. Each method makes
 * one stub call and rethrows a StatusRuntimeException from it as the result of
 * GarvovanException.wrap. Both stubs are built once in the constructor on the same channel, so the
 * methods need no call order.
 */
package ai.garvovan.sdk.gen;

import ai.garvovan.iam.invitation.v1.Invitation;
import ai.garvovan.iam.invitation.v1.InvitationCommandControllerGrpc;
import ai.garvovan.iam.invitation.v1.InvitationPreview;
import ai.garvovan.iam.invitation.v1.InvitationQueryControllerGrpc;
import ai.garvovan.iam.invitation.v1.InvitationTokenInput;
import ai.garvovan.iam.invitation.v1.Invitations;
import ai.garvovan.iam.invitation.v1.ListInvitationsByOrgInput;
import ai.garvovan.iam.invitation.v1.RedeemInvitationInput;

import io.grpc.Channel;
import io.grpc.StatusRuntimeException;

/**
 * Per-resource façade over {@code InvitationCommandController}
 * + {@code InvitationQueryController}.
 *
 * <p>Every call is blocking; gRPC status errors are rethrown as
 * {@link GarvovanException}.
 */
public final class InvitationClient {

  /**
   * Command-side stub, used by create, revoke and redeem.
   */
  private final InvitationCommandControllerGrpc.InvitationCommandControllerBlockingStub command;
  private final InvitationQueryControllerGrpc.InvitationQueryControllerBlockingStub query;

  /**
   * Package-private, so instances are made by code in this package; the channel is not closed
   * here.
   */
  InvitationClient(Channel channel) {
    this.command = InvitationCommandControllerGrpc.newBlockingStub(channel);
    this.query = InvitationQueryControllerGrpc.newBlockingStub(channel);
  }

  // ===== Command methods =====

  /** Create a new invitation. */
  public Invitation create(InvitationInput input) {
    try {
      // toProto runs inside the try, but only StatusRuntimeException is caught, so any other
      // exception it throws reaches the caller unwrapped.
      return this.command.create(input.toProto());
    } catch (StatusRuntimeException e) {
      throw GarvovanException.wrap(e);
    }
  }

  /** Revoke an invitation by id. */
  public Invitation revoke(String id) {
    try {
      // The bare id string is wrapped in an InvitationId message; get builds the same message for
      // the query side.
      return this.command.revoke(ai.garvovan.iam.invitation.v1.InvitationId.newBuilder()
          .setValue(id)
          .build());
    } catch (StatusRuntimeException e) {
      throw GarvovanException.wrap(e);
    }
  }

  /** Redeem an invitation. */
  public Invitation redeem(RedeemInvitationInput input) {
    try {
      return this.command.redeem(input);
    } catch (StatusRuntimeException e) {
      throw GarvovanException.wrap(e);
    }
  }

  // ===== Query methods =====

  /** Get invitation by id. */
  public Invitation get(String id) {
    try {
      return this.query.get(ai.garvovan.iam.invitation.v1.InvitationId.newBuilder()
          .setValue(id)
          .build());
    } catch (StatusRuntimeException e) {
      throw GarvovanException.wrap(e);
    }
  }

  /** List invitations for an org. */
  public Invitations listByOrg(ListInvitationsByOrgInput input) {
    try {
      // The request proto is passed through unchanged, unlike create, which converts its wrapper
      // first.
      return this.query.listByOrg(input);
    } catch (StatusRuntimeException e) {
      throw GarvovanException.wrap(e);
    }
  }

  /** Get an invitation preview by token. */
  public InvitationPreview getByToken(InvitationTokenInput input) {
    try {
      return this.query.getByToken(input);
    } catch (StatusRuntimeException e) {
      throw GarvovanException.wrap(e);
    }
  }
}
