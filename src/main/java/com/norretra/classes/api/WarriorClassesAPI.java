package com.norretra.classes.api;

import java.util.UUID;
import java.util.function.Function;

/**
 * Punto de acceso para otros plugins. WarriorClasses registra el proveedor al habilitarse;
 * antes de eso getProfile devuelve null.
 */
public final class WarriorClassesAPI {

    private static Function<UUID, IWarriorProfile> provider;

    private WarriorClassesAPI() {
    }

    public static void registerProvider(Function<UUID, IWarriorProfile> profileProvider) {
        provider = profileProvider;
    }

    public static IWarriorProfile getProfile(UUID uuid) {
        return provider == null ? null : provider.apply(uuid);
    }
}
