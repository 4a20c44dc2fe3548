/*
 * Holder class that cannot be instantiated from outside; registering its extensions adds nothing
 * to the registry.
 */
package com.sellerex.websocket.proxy.protocol;

import com.google.protobuf.ExtensionRegistryLite;

public final class Notifications {
    private Notifications() {
    }

    public static void registerAllExtensions(ExtensionRegistryLite registry) {
    }
}
