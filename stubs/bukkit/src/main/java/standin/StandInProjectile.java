// Stand-in for a Bukkit server: projectiles and lightning, as proxies implementing the requested entity interface.
package standin;

import org.bukkit.Location;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

/**
 * The entity behind a proxy: the requested interfaces declare only Entity's members, and every
 * call goes to this entity. It also remembers the shooter (for the killer of a projectile hit).
 */
public class StandInProjectile extends StandInEntity implements InvocationHandler {
    private static final Map<String, String> TYPES = new HashMap<String, String>();

    static {
        String[] pairs = {"Fireball", "FIREBALL", "LargeFireball", "FIREBALL", "SmallFireball", "SMALL_FIREBALL",
                "WitherSkull", "WITHER_SKULL", "Egg", "EGG", "Arrow", "ARROW", "EnderPearl", "ENDER_PEARL",
                "Snowball", "SNOWBALL", "ThrownExpBottle", "THROWN_EXP_BOTTLE", "ThrownPotion", "SPLASH_POTION",
                "FishHook", "FISHING_HOOK", "Fish", "FISHING_HOOK", "LightningStrike", "LIGHTNING"};
        for (int i = 0; i < pairs.length; i += 2) {
            TYPES.put(pairs[i], pairs[i + 1]);
        }
    }

    private final Class<?> kind;
    private final LivingEntity shooter;

    private StandInProjectile(StandInWorld world, Location location, Class<?> kind, LivingEntity shooter) {
        super(world, location, typeOf(kind), null);
        this.kind = kind;
        this.shooter = shooter;
    }

    private static EntityType typeOf(Class<?> kind) {
        return EntityType.valueOf(TYPES.get(kind.getSimpleName()));
    }

    static <T> T create(Class<T> kind, StandInWorld world, Location location, LivingEntity shooter) {
        StandInProjectile entity = new StandInProjectile(world, location, kind, shooter);
        return kind.cast(Proxy.newProxyInstance(kind.getClassLoader(), new Class<?>[]{kind}, entity));
    }

    /** The entity that launched the proxy, or null. */
    static LivingEntity shooterOf(Entity proxy) {
        return ((StandInProjectile) Proxy.getInvocationHandler(proxy)).shooter;
    }

    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        if (method.getDeclaringClass() == Object.class) {
            if (method.getName().equals("equals")) {
                return proxy == args[0];
            }
            if (method.getName().equals("hashCode")) {
                return System.identityHashCode(proxy);
            }
            return kind.getSimpleName() + "[" + getUniqueId() + "]";
        }
        try {
            return method.invoke(this, args);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
    }
}
