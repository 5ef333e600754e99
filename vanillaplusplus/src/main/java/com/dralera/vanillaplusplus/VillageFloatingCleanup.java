/*
 * Reflectively scans the 93 x 93 columns around a village center, in a 17-block band starting one
 * block above the height that AbyssManager.determineVillageY returns. Every game class, method and
 * block constant is resolved once in init and cached in static fields, which the small helpers
 * then use. The first loop hands artifact blocks with air below, no supported side and decoration
 * above to buildSupportToGround. The second loop, which sees the first loop's results, replaces
 * such blocks without decoration above and with at most one solid face neighbour by air.
 */
package com.dralera.vanillaplusplus;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Второй проход для деревни Абисса: один раз на ключ подпирает висящие
 * декоративные блоки опорами до земли и удаляет явно плавающие.
 */
public final class VillageFloatingCleanup {
    /**
     * In-memory only: a key is recorded for the life of the process, not saved with the world.
     */
    private static final Set<Long> CLEANED = ConcurrentHashMap.newKeySet();
    /**
     * Filled once in init with whichever of the listed Blocks constants exist.
     */
    private static final Set<Object> ARTIFACT_BLOCKS = new HashSet<>();
    /**
     * ready marks init as finished; failed turns every later call into a no-op.
     */
    private static volatile boolean ready;
    private static volatile boolean failed;

    /**
     * Reflective handles filled in by init and used by the helper methods.
     */
    private static Constructor<?> blockPosCtor;
    private static Method getBlockState;
    private static Method setBlock;
    private static Method isAir;
    private static Method getBlock;
    private static Method defaultBlockState;
    private static Method determineVillageY;
    private static Method buildSupportToGround;
    private static Object airBlock;

    private VillageFloatingCleanup() {
    }

    /**
     * CLEANED.add comes last in the guard, so a call that is out of range or made after a failure
     * does not use up the key. 110 squared is 12100.
     */
    public static void maybeCleanup(Object level, int cx, int cz, long regionKey, double distanceSq) {
        // Только в радиусе 110 блоков и не больше одного раза на ключ.
        if (distanceSq > 110.0D * 110.0D || failed || !CLEANED.add(regionKey)) {
            return;
        }
        try {
            init(level);
            // determineVillageY is static, hence the null target. A result of 64 gives a scan from
            // y 65 to 81.
            int baseY = ((Integer) determineVillageY.invoke(null, level, cx, cz)).intValue() + 1;
            // Сначала подпираем висящие блоки, над которыми есть вертикальный декор.
            for (int x = cx - 46; x <= cx + 46; x++) {
                // x and z each span center ±46, which is 93 columns per axis.
                for (int z = cz - 46; z <= cz + 46; z++) {
                    for (int y = baseY; y <= baseY + 16; y++) {
                        Object pos = pos(x, y, z);
                        Object state = state(level, pos);
                        if (isArtifact(state)
                                && isAir(state(level, pos(x, y - 1, z)))
                                && !hasSupportedSide(level, x, y, z)
                                && hasVerticalDecorationAbove(level, x, y, z)) {
                            // Arguments go in the order level, x, z, y, with z before the block's
                            // own y.
                            buildSupportToGround.invoke(null, level, x, z, y);
                        }
                    }
                }
            }

            // Затем удаляем плавающие блоки без декора сверху и почти без соседей.
            for (int x = cx - 46; x <= cx + 46; x++) {
                for (int z = cz - 46; z <= cz + 46; z++) {
                    for (int y = baseY; y <= baseY + 16; y++) {
                        Object pos = pos(x, y, z);
                        Object state = state(level, pos);
                        // Blocks that the first pass supported now have a non-air block below
                        // them, so this pass skips them.
                        if (isArtifact(state)
                                && isAir(state(level, pos(x, y - 1, z)))
                                && !hasSupportedSide(level, x, y, z)
                                && !hasVerticalDecorationAbove(level, x, y, z)
                                && solidNeighborCount(level, x, y, z) <= 1) {
                            // Flag 2 is Minecraft's send-to-clients update flag, without neighbour
                            // updates.
                            setBlock.invoke(level, pos, defaultBlockState.invoke(airBlock), 2);
                        }
                    }
                }
            }
        } catch (Throwable t) {
            // После первого сбоя проход отключается целиком, ключ снимается.
            CLEANED.remove(regionKey);
            // Any Throwable, including reflection and lookup failures, disables the pass for the
            // rest of the process.
            failed = true;
            System.err.println("[Beyond Bedrock] Abyss village floating-decor cleanup failed: " + t);
        }
    }

    /**
     * Synchronized together with the ready check, so only the first caller does the lookups.
     * Classes are loaded through the level's own class loader without being initialized.
     */
    private static synchronized void init(Object level) throws Exception {
        if (ready) {
            return;
        }
        ClassLoader cl = level.getClass().getClassLoader();
        Class<?> blockPosClass = Class.forName("net.minecraft.core.BlockPos", false, cl);
        Class<?> blockStateClass = Class.forName("net.minecraft.world.level.block.state.BlockState", false, cl);
        Class<?> blockClass = Class.forName("net.minecraft.world.level.block.Block", false, cl);
        Class<?> blocksClass = Class.forName("net.minecraft.world.level.block.Blocks", false, cl);
        blockPosCtor = blockPosClass.getConstructor(int.class, int.class, int.class);
        // Looked up on the level's runtime class with getMethod, so only public methods match.
        getBlockState = level.getClass().getMethod("getBlockState", blockPosClass);
        setBlock = level.getClass().getMethod("setBlock", blockPosClass, blockStateClass, int.class);
        isAir = blockStateClass.getMethod("isAir");
        getBlock = blockStateClass.getMethod("getBlock");
        defaultBlockState = blockClass.getMethod("defaultBlockState");
        airBlock = blocksClass.getField("AIR").get(null);
        // Names missing in the running game are skipped, so the set may hold fewer than ten
        // blocks.
        for (String name : new String[]{"POLISHED_BASALT", "BLACKSTONE", "POLISHED_BLACKSTONE", "POLISHED_BLACKSTONE_BRICKS", "CHISELED_POLISHED_BLACKSTONE", "CRYING_OBSIDIAN", "DEEPSLATE_BRICKS", "DEEPSLATE_TILES", "BASALT", "SMOOTH_BASALT"}) {
            try {
                Field f = blocksClass.getField(name);
                ARTIFACT_BLOCKS.add(f.get(null));
            } catch (NoSuchFieldException ignored) {
            }
        }
        // The helpers are matched only by name and parameter count. setAccessible lets them be
        // called even when they are not public.
        Class<?> manager = Class.forName("com.dralera.vanillaplusplus.AbyssManager", false, cl);
        for (Method m : manager.getDeclaredMethods()) {
            if (m.getName().equals("determineVillageY") && m.getParameterCount() == 3) {
                determineVillageY = m;
                determineVillageY.setAccessible(true);
            } else if (m.getName().equals("buildSupportToGround") && m.getParameterCount() == 4) {
                buildSupportToGround = m;
                buildSupportToGround.setAccessible(true);
            }
        }
        // The exception reaches maybeCleanup's catch, which sets failed.
        if (determineVillageY == null || buildSupportToGround == null) {
            throw new NoSuchMethodException("Abyss village support helpers not found");
        }
        // Set last, so a failed init leaves ready false.
        ready = true;
    }

    /**
     * Builds a new BlockPos on every call through the cached constructor.
     */
    private static Object pos(int x, int y, int z) throws Exception {
        return blockPosCtor.newInstance(x, y, z);
    }

    private static Object state(Object level, Object pos) throws Exception {
        return getBlockState.invoke(level, pos);
    }

    private static boolean isAir(Object state) throws Exception {
        return (Boolean) isAir.invoke(state);
    }

    private static boolean isArtifact(Object state) throws Exception {
        return ARTIFACT_BLOCKS.contains(getBlock.invoke(state));
    }

    /**
     * Looks up to 4 blocks up and stops at the first block that is neither air nor an artifact:
     * air, air, then an artifact gives true, while a solid non-artifact at +1 gives false.
     */
    private static boolean hasVerticalDecorationAbove(Object level, int x, int y, int z) throws Exception {
        for (int dy = 1; dy <= 4; dy++) {
            Object s = state(level, pos(x, y + dy, z));
            if (isArtifact(s)) {
                return true;
            }
            if (!isAir(s)) {
                break;
            }
        }
        return false;
    }

    /**
     * A side counts as support only when the horizontal neighbour and the block under that
     * neighbour are both non-air, like a column beside it reaching down at least one level.
     */
    private static boolean hasSupportedSide(Object level, int x, int y, int z) throws Exception {
        int[][] dirs = {{1, 0}, {-1, 0}, {0, 1}, {0, -1}};
        for (int[] d : dirs) {
            Object side = state(level, pos(x + d[0], y, z + d[1]));
            if (!isAir(side)) {
                Object sideBelow = state(level, pos(x + d[0], y - 1, z + d[1]));
                if (!isAir(sideBelow)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Counts non-air blocks among the six face neighbours. Callers only ask when the block below
     * is air, so the count there is at most 5.
     */
    private static int solidNeighborCount(Object level, int x, int y, int z) throws Exception {
        int count = 0;
        int[][] dirs = {{1, 0, 0}, {-1, 0, 0}, {0, 1, 0}, {0, -1, 0}, {0, 0, 1}, {0, 0, -1}};
        for (int[] d : dirs) {
            if (!isAir(state(level, pos(x + d[0], y + d[1], z + d[2])))) {
                count++;
            }
        }
        return count;
    }
}
