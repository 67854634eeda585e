package com.gardazo.ksherpospay.provider.base;

/**
 * Marker for the row models of the provider's tables.
 */
public interface BaseModel {
}
