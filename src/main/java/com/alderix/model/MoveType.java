/*
 * The two kinds of limited block move, each with a lowercase key string and a display label; the
 * switch in displayName must cover every constant, so adding one means adding a case there.
 */
package com.alderix.model;

public enum MoveType {
    HOPPER_BLOCK("hopper_block"),
    DROPPER("dropper");

    private final String configKey;

    MoveType(String configKey) {
        this.configKey = configKey;
    }

    public String configKey() {
        return configKey;
    }

    public String displayName() {
        return switch (this) {
            case HOPPER_BLOCK -> "Hopper (block)";
            case DROPPER -> "Dropper";
        };
    }
}
