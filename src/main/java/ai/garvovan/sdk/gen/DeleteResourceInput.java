package ai.garvovan.sdk.gen;

/**
 * Options for a delete call. A null version message means the field is not sent. force defaults
 * to false and is always sent.
 */
public final class DeleteResourceInput {

    private final String resourceId;
    private final boolean force;
    private final String versionMessage;

    private DeleteResourceInput(Builder builder) {
        this.resourceId = builder.resourceId;
        this.force = builder.force;
        this.versionMessage = builder.versionMessage;
    }

    public String getResourceId() {
        return resourceId;
    }

    public boolean isForce() {
        return force;
    }

    public String getVersionMessage() {
        return versionMessage;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {

        private String resourceId;
        private boolean force;
        private String versionMessage;

        private Builder() {}

        public Builder resourceId(String resourceId) {
            this.resourceId = resourceId;
            return this;
        }

        public Builder force(boolean force) {
            this.force = force;
            return this;
        }

        public Builder versionMessage(String versionMessage) {
            this.versionMessage = versionMessage;
            return this;
        }

        /**
         * Takes the builder's current values, so one builder can produce several inputs.
         */
        public DeleteResourceInput build() {
            return new DeleteResourceInput(this);
        }
    }
}
