/*
 * Collects the fields of an IAM invitation through a fluent builder and converts them in toProto
 * into an Invitation message with the fixed apiVersion iam.garvovan.ai/v1 and kind Invitation. The
 * builder setters only store values and nothing is checked until toProto runs, so bad input shows
 * up there as an exception rather than at build time. Name, org, slug and labels go into
 * ApiResourceMetadata and the remaining fields into InvitationSpec.
 */
package ai.garvovan.sdk.gen;

import ai.garvovan.commons.apiresource.ApiResourceMetadata;
import ai.garvovan.iam.invitation.v1.Invitation;
import ai.garvovan.iam.invitation.v1.InvitationSpec;
import ai.garvovan.iam.v1.IamRole;

import com.google.protobuf.Timestamp;

import java.time.Instant;
import java.util.Map;

public final class InvitationInput {

	private final String name;
	private final String org;
	private final String slug;
	private final Map<String, String> labels;
	private final IamRole role;
	private final int maxRedemptions;
	private final String expiresAt;
	private final String label;

	private InvitationInput(Builder builder) {
		this.name = builder.name;
		this.org = builder.org;
		this.slug = builder.slug;
		this.labels = builder.labels;
		this.role = builder.role;
		this.maxRedemptions = builder.maxRedemptions;
		this.expiresAt = builder.expiresAt;
		this.label = builder.label;
	}

	/**
	 * Null optional fields are skipped because protobuf setters throw NullPointerException on
	 * null. Name and org have no such guard, so both must be set before this is called.
	 */
	Invitation toProto() {
		InvitationSpec.Builder spec = InvitationSpec.newBuilder();
		if (role != null) {
			spec.setRole(role);
		}
		// Always written; if the builder setter was never called the value is 0, which protobuf
		// treats the same as absent.
		spec.setMaxRedemptions(maxRedemptions);
		// An empty string is treated like null. Any other text must be an ISO-8601 instant, for
		// example one ending in Z, or Instant.parse throws DateTimeParseException. A fraction of
		// .5 seconds becomes seconds unchanged and nanos 500000000.
		if (expiresAt != null && !expiresAt.isEmpty()) {
			Instant instant = Instant.parse(expiresAt);
			spec.setExpiresAt(Timestamp.newBuilder()
					.setSeconds(instant.getEpochSecond())
					.setNanos(instant.getNano())
					.build());
		}
		if (label != null) {
			spec.setLabel(label);
		}

		ApiResourceMetadata.Builder metaBuilder = ApiResourceMetadata.newBuilder()
				.setName(name)
				.setOrg(org);
		if (slug != null) {
			metaBuilder.setSlug(slug);
		}
		if (labels != null) {
			metaBuilder.putAllLabels(labels);
		}

		return Invitation.newBuilder()
				.setApiVersion("iam.garvovan.ai/v1")
				.setKind("Invitation")
				.setMetadata(metaBuilder.build())
				.setSpec(spec.build())
				.build();
	}

	public static Builder builder() {
		return new Builder();
	}

	public static final class Builder {

		private String name;
		private String org;
		private String slug;
		private Map<String, String> labels;
		private IamRole role;
		private int maxRedemptions;
		private String expiresAt;
		private String label;

		private Builder() {
		}

		public Builder name(String name) {
			this.name = name;
			return this;
		}

		public Builder org(String org) {
			this.org = org;
			return this;
		}

		public Builder slug(String slug) {
			this.slug = slug;
			return this;
		}

		public Builder labels(Map<String, String> labels) {
			this.labels = labels;
			return this;
		}

		public Builder role(IamRole role) {
			this.role = role;
			return this;
		}

		public Builder maxRedemptions(int maxRedemptions) {
			this.maxRedemptions = maxRedemptions;
			return this;
		}

		public Builder expiresAt(String expiresAt) {
			this.expiresAt = expiresAt;
			return this;
		}

		public Builder label(String label) {
			this.label = label;
			return this;
		}

		public InvitationInput build() {
			return new InvitationInput(this);
		}
	}
}
