/*
 * Immutable record of one variable: its value, whether it is secret, and an optional description.
 * These are set once through Builder and read by the spec and input classes when they build
 * protos.
 */
package ai.garvovan.sdk.gen;

public final class EnvVarInput {

    private final String value;
    private final boolean isSecret;
    private final String description;

    private EnvVarInput(final Builder builder) {
        this.value = builder.value;
        this.isSecret = builder.isSecret;
        this.description = builder.description;
    }

    public String getValue() {
        return value;
    }

    public boolean isSecret() {
        return isSecret;
    }

    public String getDescription() {
        return description;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {

        private String value;
        /**
         * Defaults to false, so a variable is not secret unless isSecret(true) is called.
         */
        private boolean isSecret;
        private String description;

        private Builder() {}

        /**
         * A value left null here makes the later toProto conversion throw NullPointerException
         * from the protobuf setter.
         */
        public Builder value(final String value) {
            this.value = value;
            return this;
        }

        public Builder isSecret(final boolean isSecret) {
            this.isSecret = isSecret;
            return this;
        }

        public Builder description(final String description) {
            this.description = description;
            return this;
        }

        public EnvVarInput build() {
            return new EnvVarInput(this);
        }
    }
}
