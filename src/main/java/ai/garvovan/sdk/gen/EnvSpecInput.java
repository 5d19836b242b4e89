/*
 * Immutable holder for a map of named variables that converts into an EnvironmentSpec proto. A
 * caller fills it through Builder, then toProto turns each EnvVarInput into an EnvironmentValue
 * under the same key. The map is kept by reference and not copied, so later changes to it show up
 * in the next toProto call.
 */
package ai.garvovan.sdk.gen;

import ai.garvovan.agentic.environment.v1.EnvironmentSpec;
import ai.garvovan.agentic.environment.v1.EnvironmentValue;

import java.util.Map;

public final class EnvSpecInput {

    private final Map<String, EnvVarInput> variables;

    private EnvSpecInput(final Builder builder) {
        this.variables = builder.variables;
    }

    public Map<String, EnvVarInput> getVariables() {
        return variables;
    }

    /**
     * A null map yields an empty spec. Each entry's value must be non-null, because protobuf
     * setters throw NullPointerException on null. A null description is simply left unset.
     */
    EnvironmentSpec toProto() {
        final EnvironmentSpec.Builder builder = EnvironmentSpec.newBuilder();
        if (variables != null) {
            for (final Map.Entry<String, EnvVarInput> entry : variables.entrySet()) {
                final EnvironmentValue.Builder vb =
                    EnvironmentValue.newBuilder()
                        .setValue(entry.getValue().getValue())
                        .setIsSecret(entry.getValue().isSecret());
                if (entry.getValue().getDescription() != null) {
                    vb.setDescription(entry.getValue().getDescription());
                }
                builder.putData(entry.getKey(), vb.build());
            }
        }
        return builder.build();
    }

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {

        private Map<String, EnvVarInput> variables;

        private Builder() {}

        public Builder variables(final Map<String, EnvVarInput> variables) {
            this.variables = variables;
            return this;
        }

        public EnvSpecInput build() {
            return new EnvSpecInput(this);
        }
    }
}
