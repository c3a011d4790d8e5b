// Stand-in for Fabric Loader's launcher: a Java agent that applies the mixin configs named in
// fabric.mod.json through sponge-mixin and MixinExtras to every class as it loads.
package net.fabricmc.loader.impl.launch;

import com.llamalad7.mixinextras.MixinExtrasBootstrap;

import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.lang.reflect.Method;
import java.security.ProtectionDomain;
import java.util.List;

import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.ModContainer;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;

public final class MixinAgent implements ClassFileTransformer {
    private static final List<String> UNTOUCHED = List.of("java/", "javax/", "jdk/", "sun/", "com/sun/",
            "org/spongepowered/", "org/objectweb/asm/", "com/google/", "com/llamalad7/mixinextras/",
            "org/junit/", "org/apache/maven/", "org/lwjgl/", "org/joml/", "net/fabricmc/loader/impl/launch/");

    public static void premain(String args, Instrumentation instrumentation) throws ReflectiveOperationException {
        MixinBootstrap.init();
        for (ModContainer mod : FabricLoader.getInstance().getAllMods()) {
            mod.mixinConfigs().forEach(Mixins::addConfiguration);
        }
        MixinExtrasBootstrap.init();
        // The side is always client, even for a run without a client; Fabric Loader sets it from
        // the environment it launches.
        MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.CLIENT);
        Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
        gotoPhase.setAccessible(true);
        gotoPhase.invoke(null, MixinEnvironment.Phase.INIT);
        gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);
        instrumentation.addTransformer(new MixinAgent());
    }

    @Override
    public byte[] transform(ClassLoader loader, String name, Class<?> redefined, ProtectionDomain domain, byte[] bytes) {
        if (name == null || UNTOUCHED.stream().anyMatch(name::startsWith)) {
            return null;
        }
        try {
            String className = name.replace('/', '.');
            byte[] transformed = MixinService.transformer().transformClassBytes(className, className, bytes);
            return transformed == bytes ? null : transformed;
        } catch (Throwable e) {
            // The JVM would swallow this and load the class unchanged: a mixin that cannot apply stops the run.
            e.printStackTrace();
            Runtime.getRuntime().halt(1);
            return null;
        }
    }
}
