package ai.garvovan.sdk.gen;

/**
 * Non-proto input wrapper for {@code IdentityAccount}.
 *
 * <p>Constructed by the user via {@link #builder()}.
 *
 * <p>The only things in this wrapper are the user-set values.
 * Kind and apiVersion are stamped by {@link #toProto()}, never by the user.
 */
public final class IdentityAccountInput {

  private final String name;
  private final String org;
  private final String slug;
  private final java.util.Map<String, String> labels;
  private final String idpId;
  private final String email;
  private final String firstName;
  private final String lastName;
  private final String pictureUrl;
  private final boolean isMachineAccount;
  private final ai.garvovan.iam.identityaccount.v1.IdentityAccountProvisioningMode provisioningMode;
  private final ResourceRef identityProviderRef;

  private IdentityAccountInput(Builder builder) {
    this.name = builder.name;
    this.org = builder.org;
    this.slug = builder.slug;
    // The labels map is kept by reference, so changes to it after build() are seen by toProto().
    this.labels = builder.labels;
    this.idpId = builder.idpId;
    this.email = builder.email;
    this.firstName = builder.firstName;
    this.lastName = builder.lastName;
    this.pictureUrl = builder.pictureUrl;
    this.isMachineAccount = builder.isMachineAccount;
    this.provisioningMode = builder.provisioningMode;
    this.identityProviderRef = builder.identityProviderRef;
  }

  /**
   * Builds the {@code IdentityAccount} proto. Name, org and the machine
   * account flag are always set; every other field is set only when it
   * is not null.
   */
  ai.garvovan.iam.identityaccount.v1.IdentityAccount toProto() {
    // The spec is always attached; with no fields set it still carries isMachineAccount as false.
    ai.garvovan.iam.identityaccount.v1.IdentityAccountSpec.Builder spec = ai.garvovan.iam.identityaccount.v1.IdentityAccountSpec.newBuilder();
    if (this.idpId != null) {
      spec.setIdpId(this.idpId);
    }
    if (this.email != null) {
      spec.setEmail(this.email);
    }
    if (this.firstName != null) {
      spec.setFirstName(this.firstName);
    }
    if (this.lastName != null) {
      spec.setLastName(this.lastName);
    }
    if (this.pictureUrl != null) {
      spec.setPictureUrl(this.pictureUrl);
    }
    // Always written, unlike the reference fields. The primitive cannot be null, so an untouched
    // builder sends false and the server cannot tell unset from false.
    spec.setIsMachineAccount(this.isMachineAccount);
    if (this.provisioningMode != null) {
      // When null, the proto keeps its default enum value for provisioningMode.
      spec.setProvisioningMode(this.provisioningMode);
    }
    if (this.identityProviderRef != null) {
      // The reference is converted through its own toProto(); a null reference leaves the field
      // unset.
      spec.setIdentityProviderRef(this.identityProviderRef.toProto());
    }

    // Protobuf setters reject null with a NullPointerException, so name and org must be set before
    // toProto() runs. Nothing earlier checks them.
    ai.garvovan.commons.apiresource.ApiResourceMetadata.Builder metaBuilder = ai.garvovan.commons.apiresource.ApiResourceMetadata.newBuilder().setName(this.name).setOrg(this.org);
    if (this.slug != null) {
      metaBuilder.setSlug(this.slug);
    }
    if (this.labels != null) {
      metaBuilder.putAllLabels(this.labels);
    }
    return ai.garvovan.iam.identityaccount.v1.IdentityAccount.newBuilder()
      .setApiVersion("iam.garvovan.ai/v1")
      .setKind("IdentityAccount")
      .setMetadata(metaBuilder.build())
      .setSpec(spec.build())
      .build();
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * Builder for {@code IdentityAccountInput}. All value fields start
   * unset (null references / zero-valued primitives); null fields other
   * than name and org are left off the proto.
   */
  public static final class Builder {

    private String name;
    private String org;
    private String slug;
    private java.util.Map<String, String> labels;
    private String idpId;
    private String email;
    private String firstName;
    private String lastName;
    private String pictureUrl;
    private boolean isMachineAccount;
    private ai.garvovan.iam.identityaccount.v1.IdentityAccountProvisioningMode provisioningMode;
    private ResourceRef identityProviderRef;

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

    public Builder labels(java.util.Map<String, String> labels) {
      this.labels = labels;
      return this;
    }

    /**
     * Id of the account at the identity provider.
     */
    public Builder idpId(String idpId) {
      this.idpId = idpId;
      return this;
    }

    public Builder email(String email) {
      this.email = email;
      return this;
    }

    public Builder firstName(String firstName) {
      this.firstName = firstName;
      return this;
    }

    /**
     * Last name associated with the account.
     */
    public Builder lastName(String lastName) {
      this.lastName = lastName;
      return this;
    }

    /**
     * Profile picture URL.
     */
    public Builder pictureUrl(String pictureUrl) {
      this.pictureUrl = pictureUrl;
      return this;
    }

    /**
     * Marks service/automation accounts as distinct from human users.
     */
    public Builder isMachineAccount(boolean isMachineAccount) {
      this.isMachineAccount = isMachineAccount;
      return this;
    }

    /**
     * How the account is provisioned.
     */
    public Builder provisioningMode(ai.garvovan.iam.identityaccount.v1.IdentityAccountProvisioningMode provisioningMode) {
      this.provisioningMode = provisioningMode;
      return this;
    }

    /**
     * Reference to the IdentityProvider resource this account was
     * provisioned from.
     */
    public Builder identityProviderRef(ResourceRef identityProviderRef) {
      this.identityProviderRef = identityProviderRef;
      return this;
    }

    /**
     * build() checks nothing; every rule on required values is enforced only when toProto() runs.
     */
    public IdentityAccountInput build() {
      return new IdentityAccountInput(this);
    }
  }

}
