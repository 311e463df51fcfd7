/*
 * Produces a random UUID string that is fixed at construction and returned by toString.
 */
package com.solrovel.helper;

import java.util.UUID;

// 生成带“-”的GUID
public class GuidCreator {
    private final String guid = UUID.randomUUID().toString();

    @Override
    public String toString() {
        return guid;
    }
}
