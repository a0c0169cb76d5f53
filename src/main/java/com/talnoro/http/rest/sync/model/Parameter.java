/*
 * Describes a named request parameter with a type, default value, description, required flag and
 * environment tag. The nested Builder creates parameters that are always string-typed.
 */
package com.talnoro.http.rest.sync.model;

import com.talnoro.ghTester.environment.model.EnvironmentProperty;
import com.talnoro.type.NativeTypes;
import com.talnoro.type.Type;

public interface Parameter {
    String getName();
    Type getType();
    String getDefaultValue();
    String getDescription();
    boolean isRequired();
    EnvironmentProperty getTag();

    public static class Builder {
        final String name;
        /**
         * Fixed for every built parameter; the builder has no method to change it.
         */
        final Type type = NativeTypes.STRING.getInstance();
        /**
         * Defaults are no default value, no description, not required and no tag.
         */
        String defaultValue = null;
        String description;
        boolean isRequired = false;
        EnvironmentProperty tag;

        private Builder(String name) {
            this.name = name;
        }

        /**
         * This is the only way to obtain a Builder, because the constructor is private.
         */
        public static Builder newStringParemeter(String name) {
            return new Builder(name);
        }

        public Builder defaultValue(String value) {
            this.defaultValue = value;
            return this;
        }

        public Builder description(String description) {
            this.description = description;
            return this;
        }

        public Builder required(boolean isRequired) {
            this.isRequired = isRequired;
            return this;
        }

        public Builder tag(EnvironmentProperty property) {
            this.tag = property;
            return this;
        }

        public Parameter build() {
            // The anonymous class reads the builder's fields when its getters are called, not when
            // build runs. Calling defaultValue, description, required or tag after build therefore
            // changes parameters already built, and every parameter from one builder reports the
            // same values.
            return new Parameter() {

                @Override
                public String getName() {
                    return name;
                }

                @Override
                public Type getType() {
                    return type;
                }

                @Override
                public String getDefaultValue() {
                    return defaultValue;
                }

                @Override
                public boolean isRequired() {
                    return isRequired;
                }

                @Override
                public EnvironmentProperty getTag() {
                    return tag;
                }

                @Override
                public String getDescription() {
                    return description;
                }
            };
        }
    }
}
