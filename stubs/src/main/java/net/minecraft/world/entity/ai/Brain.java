// Stand-in for Minecraft 26.1: the memories a mob holds, of the types it was made with.
package net.minecraft.world.entity.ai;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;

public class Brain<E extends LivingEntity> {
    private final Map<MemoryModuleType<?>, Optional<?>> memories = new HashMap<>();

    public Brain(Collection<MemoryModuleType<?>> memoryTypes) {
        memoryTypes.forEach(type -> memories.put(type, Optional.empty()));
    }

    @SuppressWarnings("unchecked")
    public <U> Optional<U> getMemory(MemoryModuleType<U> type) {
        Optional<?> memory = memories.get(type);
        if (memory == null) {
            throw new IllegalStateException("Unregistered memory fetched: " + type);
        }
        return (Optional<U>) memory;
    }

    /**
     * Private in this stub, so callers can only erase memories; Minecraft's Brain also lets
     * callers set them, optionally with an expiry time.
     */
    private <U> void setMemory(MemoryModuleType<U> type, U value) {
        if (memories.containsKey(type)) {
            memories.put(type, Optional.ofNullable(value));
        }
    }

    public <U> void eraseMemory(MemoryModuleType<U> type) {
        setMemory(type, null);
    }
}
