package com.dorvalor.plugin.core.model;

/**
 * One ad unit of a config, equal to another of the same id.
 */
public class AdUnit {
    private final String id;

    public AdUnit(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    @Override
    public boolean equals(Object other) {
        // A null id throws NullPointerException here and in hashCode.
        return other instanceof AdUnit && id.equals(((AdUnit) other).id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }
}
