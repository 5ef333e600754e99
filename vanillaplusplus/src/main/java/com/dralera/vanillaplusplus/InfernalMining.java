/*
 * Turns one block break by a player holding an infernal pickaxe or axe into area, vein or tree
 * mining, spread over later server ticks. The left-click handler records which face was hit, so
 * the area plane matches the side the player struck. The break handler stores at most one Job per
 * player UUID. Each tick, every job first runs a breadth-first scan under shared scan budgets to
 * fill its target queue, then breaks a few targets through the player's own game mode. The static
 * harvesting flag is set around each such break so that the break events it fires never start
 * nested jobs.
 */
package com.dralera.vanillaplusplus;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.common.Tags;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/** Area/vein/tree mining limited by origin distance, per-tick budgets and pending queues. */
@EventBusSubscriber(modid = "obsidiansurvival")
public final class InfernalMining {
  public static final int BLOCKS_PER_PLAYER_TICK = 12;
  public static final int MAX_VEIN_BLOCKS = 256;
  public static final int MAX_TREE_LOGS = 512;
  /**
   * Shared by all jobs in one tick; at 12 per player, 96 lets eight jobs take a full share, and
   * jobs reached later in map order get less or nothing.
   */
  private static final int GLOBAL_BREAK_BUDGET = 96;
  private static final int SCAN_PER_PLAYER_TICK = 512;
  private static final int GLOBAL_SCAN_BUDGET = 4096;
  /**
   * Caps each job's visited set; once it is full, enqueue ignores every new position.
   */
  private static final int MAX_SCAN_NODES = 16384;
  private static final Map<UUID, Job> JOBS = new HashMap<>();
  private static final Map<UUID, HitFace> HIT_FACES = new HashMap<>();
  /**
   * True only while a job is inside destroyBlock, so onBreak can ignore the break events that job
   * causes.
   */
  private static boolean harvesting;

  private InfernalMining() {}

  private enum Kind { AREA, VEIN, TREE }
  /**
   * The tick lets onBreak discard a face recorded more than 200 ticks before the break.
   */
  private record HitFace(ServerLevel level, BlockPos pos, Direction face, long tick) {}
  private record Target(BlockPos pos, BlockState state) {}

  /**
   * Drops the player's pending job; called on logout and when the pickaxe changes mode.
   */
  public static void cancel(Player player) {
    JOBS.remove(player.getUUID());
  }

  public static boolean hasPendingJob(Player player) {
    return JOBS.containsKey(player.getUUID());
  }

  @SubscribeEvent(priority = EventPriority.LOWEST)
  public static void rememberHitFace(PlayerInteractEvent.LeftClickBlock event) {
    // Only the start of a left click on a server player is recorded.
    if (!(event.getEntity() instanceof ServerPlayer player)
        || event.getAction() != PlayerInteractEvent.LeftClickBlock.Action.START) {
      return;
    }
    if (player.getMainHandItem().getItem() instanceof InfernalPickaxeItem && event.getFace() != null) {
      HIT_FACES.put(player.getUUID(), new HitFace(
          player.serverLevel(), event.getPos().immutable(), event.getFace(), player.level().getGameTime()));
    }
  }

  @SubscribeEvent(priority = EventPriority.LOWEST)
  public static void onBreak(BlockEvent.BreakEvent event) {
    // Sneaking breaks a single block; the harvesting check stops breaks made by a running job from
    // spawning new jobs.
    if (harvesting || !(event.getPlayer() instanceof ServerPlayer player)
        || player.isShiftKeyDown() || !(event.getLevel() instanceof ServerLevel level)) return;
    ItemStack tool = player.getMainHandItem();
    BlockState state = event.getState();
    Kind kind;
    if (tool.getItem() instanceof InfernalPickaxeItem) {
      kind = InfernalPickaxeItem.getMode(tool) == InfernalPickaxeItem.Mode.AREA
          ? Kind.AREA : Kind.VEIN;
      // Vein mode only starts on pickaxe-mineable ores, while area mode accepts any block that
      // passes canHarvest.
      if (kind == Kind.VEIN && (!state.is(BlockTags.MINEABLE_WITH_PICKAXE) || !isOre(state))) {
        return;
      }
    } else if (tool.getItem() instanceof InfernalAxeItem && isTreeLog(state)) {
      kind = Kind.TREE;
    } else {
      return;
    }
    if (!canHarvest(player, tool, event.getPos(), state)) return;
    HitFace hit = HIT_FACES.get(player.getUUID());
    // Uses the recorded face only if it is on this level and position and is at most 200 ticks
    // old. Otherwise it takes the axis nearest the look vector and flips it: looking straight down
    // gives DOWN, flipped to UP, so the area plane lies flat.
    Direction face = hit != null && hit.level == level && hit.pos.equals(event.getPos())
        && level.getGameTime() - hit.tick <= 200 ? hit.face
        : Direction.getNearest(player.getLookAngle().x, player.getLookAngle().y, player.getLookAngle().z)
            .getOpposite();
    // A new break replaces any job the player still has pending.
    JOBS.put(player.getUUID(), new Job(player, tool, event.getPos().immutable(), state, kind, face, event));
  }

  @SubscribeEvent
  public static void onServerTick(ServerTickEvent.Post event) {
    tickJobs();
  }

  public static void tickJobs() {
    int breaksLeft = GLOBAL_BREAK_BUDGET;
    int scansLeft = GLOBAL_SCAN_BUDGET;
    Iterator<Job> iterator = JOBS.values().iterator();
    while (iterator.hasNext()) {
      Job job = iterator.next();
      if (!job.isValid()) { iterator.remove(); continue; }
      if (!job.started) {
        // The job is checked one tick after the event instead of at once. If the event was
        // canceled, or the origin still holds the original block, the break never happened and the
        // job is dropped.
        if (job.sourceEvent.isCanceled() || job.level.getBlockState(job.origin).is(job.original.getBlock())) {
          iterator.remove(); continue;
        }
        job.started = true;
      }
      // Each job scans at most 512 nodes, charged against the 4096 shared by all jobs this tick.
      if (!job.scanned && scansLeft > 0) scansLeft -= job.scan(Math.min(SCAN_PER_PLAYER_TICK, scansLeft));
      // Breaking waits until scanning is complete, so the tree checks can clear the targets before
      // anything is felled.
      if (job.scanned && breaksLeft > 0) {
        int allowance = Math.min(BLOCKS_PER_PLAYER_TICK, breaksLeft);
        for (int i = 0; i < allowance && !job.targets.isEmpty(); i++) {
          // Validity is checked again before each break; if it fails, the remaining targets are
          // dropped and the job is removed below.
          if (!job.isValid()) { job.targets.clear(); break; }
          Target target = job.targets.removeFirst();
          // The budget is spent even when the target is then skipped.
          breaksLeft--;
          if (!job.level.hasChunkAt(target.pos)) continue;
          BlockState current = job.level.getBlockState(target.pos);
          // Block states are shared instances, so an identity match means the block is unchanged
          // since the scan.
          if (current == target.state && canHarvest(job.player, job.tool, target.pos, current)) {
            harvesting = true;
            try {
              job.player.gameMode.destroyBlock(target.pos);
            } finally {
              harvesting = false;
            }
          }
        }
      }
      if (job.scanned && job.targets.isEmpty()) iterator.remove();
    }
  }

  @SubscribeEvent public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
    cancel(event.getEntity());
    HIT_FACES.remove(event.getEntity().getUUID());
  }

  @SubscribeEvent public static void onServerStopped(ServerStoppedEvent event) {
    JOBS.clear();
    HIT_FACES.clear();
    harvesting = false;
  }

  /**
   * Counts a block as ore if it has the common ores tag or its registry path ends in "_ore".
   */
  public static boolean isOre(BlockState state) {
    return state.is(Tags.Blocks.ORES)
        || BuiltInRegistries.BLOCK.getKey(state.getBlock()).getPath().endsWith("_ore");
  }

  /**
   * "oak_log" passes, while "stripped_oak_log" fails on its prefix and "oak_wood" fails on its
   * suffix.
   */
  private static boolean isTreeLog(BlockState state) {
    String path = BuiltInRegistries.BLOCK.getKey(state.getBlock()).getPath();
    return state.is(BlockTags.LOGS) && !path.startsWith("stripped_")
        && (path.endsWith("_log") || path.endsWith("_stem"));
  }

  /**
   * Refuses air, bedrock, liquids, blocks with block entities and unbreakable blocks. Also refuses
   * unloaded positions, positions outside the world border and positions the player may not
   * interact with or act on in their game mode. Blocks that need a proper tool count only when the
   * tool is correct or the player is in creative mode.
   */
  private static boolean canHarvest(ServerPlayer player, ItemStack tool, BlockPos pos, BlockState state) {
    ServerLevel level = player.serverLevel();
    return !state.isAir() && !state.is(Blocks.BEDROCK) && !(state.getBlock() instanceof LiquidBlock)
        && !state.hasBlockEntity() && state.getDestroySpeed(level, pos) >= 0
        && level.hasChunkAt(pos) && level.getWorldBorder().isWithinBounds(pos)
        && level.mayInteract(player, pos)
        && !player.blockActionRestricted(level, pos, player.gameMode.getGameModeForPlayer())
        && (player.getAbilities().instabuild || !state.requiresCorrectToolForDrops()
            || tool.isCorrectToolForDrops(state));
  }

  /**
   * Builds the 9x9 plane through origin across the face's axis: for an UP or DOWN face, x and z
   * each run from -4 to 4 at the origin's height.
   */
  public static List<BlockPos> areaPositions(BlockPos origin, Direction face) {
    ArrayList<BlockPos> positions = new ArrayList<>(81);
    for (int a = -4; a <= 4; a++)
      for (int b = -4; b <= 4; b++)
        positions.add(switch (face.getAxis()) {
          case X -> origin.offset(0, a, b);
          case Y -> origin.offset(a, 0, b);
          case Z -> origin.offset(a, b, 0);
        });
    // The sort is stable and nearest first, so blocks break outward from the origin.
    positions.sort(Comparator.comparingDouble(origin::distSqr));
    return positions;
  }

  /**
   * Holds one player's pending operation: the scan frontier and visited set, the target queue, and
   * the tree flags gathered during the scan.
   */
  private static final class Job {
    final ServerPlayer player;
    final ServerLevel level;
    final ItemStack tool;
    final BlockPos origin;
    final BlockState original;
    final Kind kind;
    final BlockEvent.BreakEvent sourceEvent;
    /**
     * The origin's tags under the c namespace with an "ores/" path, used to match other ore blocks
     * that share them.
     */
    final List<TagKey<Block>> oreTypes;
    final ArrayDeque<BlockPos> frontier = new ArrayDeque<>();
    final Set<BlockPos> visited = new HashSet<>();
    final ArrayDeque<Target> targets = new ArrayDeque<>();
    final long createdTick;
    boolean started;
    boolean scanned;
    boolean naturalFoliage;
    boolean rooted;
    /**
     * Counts matches including the origin, which is checked against the per-kind cap.
     */
    int matchingBlocks;

    Job(ServerPlayer player, ItemStack tool, BlockPos origin, BlockState original,
        Kind kind, Direction face, BlockEvent.BreakEvent sourceEvent) {
      this.player = player;
      this.level = player.serverLevel();
      this.tool = tool;
      this.origin = origin;
      this.original = original;
      this.kind = kind;
      this.sourceEvent = sourceEvent;
      this.createdTick = level.getGameTime();
      this.oreTypes = original.getTags().filter(tag -> tag.location().getNamespace().equals("c")
          && tag.location().getPath().startsWith("ores/")).toList();
      // Area jobs enqueue the whole plane and never grow from it; vein and tree jobs grow outward
      // from the origin.
      if (kind == Kind.AREA) areaPositions(origin, face).forEach(this::enqueue);
      else enqueue(origin);
    }

    /**
     * The job ends if the player dies, leaves or changes level, sneaks, stops holding that exact
     * stack, or moves more than 16 blocks (256 squared) from the origin. It also ends 400 ticks
     * after creation, or when the pickaxe mode no longer matches the job kind.
     */
    boolean isValid() {
      return player.isAlive() && !player.isRemoved() && !player.isSpectator()
          && player.serverLevel() == level && !player.isShiftKeyDown()
          && player.getMainHandItem() == tool && !tool.isEmpty()
          && level.getGameTime() - createdTick < 400
          && player.distanceToSqr(Vec3.atCenterOf(origin)) <= 256 && level.hasChunkAt(origin)
          && (!(tool.getItem() instanceof InfernalPickaxeItem)
          || ((InfernalPickaxeItem.getMode(tool) == InfernalPickaxeItem.Mode.AREA) == (kind == Kind.AREA)));
    }

    void enqueue(BlockPos pos) {
      // The visited set both stops repeat visits and enforces the node cap.
      if (visited.size() >= MAX_SCAN_NODES || visited.contains(pos)) return;
      // Trees may spread 32 blocks sideways and 64 vertically, other kinds 16 in each direction;
      // positions outside are not marked visited.
      int horizontal = kind == Kind.TREE ? 32 : 16;
      int vertical = kind == Kind.TREE ? 64 : 16;
      if (Math.abs(pos.getX() - origin.getX()) > horizontal
          || Math.abs(pos.getZ() - origin.getZ()) > horizontal
          || Math.abs(pos.getY() - origin.getY()) > vertical) return;
      BlockPos immutable = pos.immutable();
      visited.add(immutable);
      frontier.addLast(immutable);
    }

    /**
     * Breadth-first over the frontier. Each dequeued position costs one unit, matched or not, and
     * the units used are returned for the global budget.
     */
    int scan(int budget) {
      int used = 0;
      while (!frontier.isEmpty() && used < budget) {
        BlockPos pos = frontier.removeFirst();
        used++;
        if (!level.hasChunkAt(pos) || level.isOutsideBuildHeight(pos)) continue;
        // By scan time the origin has already been broken, so its saved state is used in place of
        // the live block.
        BlockState state = pos.equals(origin) ? original : level.getBlockState(pos);
        if (kind == Kind.TREE) {
          // Only natural leaves (not persistent) at or above the origin's height prove a real
          // tree.
          if (pos.getY() >= origin.getY()
              && state.is(BlockTags.LEAVES) && state.hasProperty(BlockStateProperties.PERSISTENT)
              && !state.getValue(BlockStateProperties.PERSISTENT)) {
            naturalFoliage = true;
          }
          // Crimson and warped stems count their matching wart blocks as foliage.
          if (pos.getY() >= origin.getY()
              && original.is(BlockTags.CRIMSON_STEMS) && state.is(Blocks.NETHER_WART_BLOCK)) {
            naturalFoliage = true;
          }
          if (pos.getY() >= origin.getY()
              && original.is(BlockTags.WARPED_STEMS) && state.is(Blocks.WARPED_WART_BLOCK)) {
            naturalFoliage = true;
          }
        }
        boolean matches = switch (kind) {
          case AREA -> true;
          // A vein block must be an ore and be either the same block or share one of the origin's
          // ore tags.
          case VEIN -> isOre(state) && (state.is(original.getBlock())
              || oreTypes.stream().anyMatch(state::is));
          case TREE -> state.is(original.getBlock());
        };
        if (!matches || !canHarvest(player, tool, pos, state)) continue;
        matchingBlocks++;
        int maximum = kind == Kind.TREE ? MAX_TREE_LOGS : kind == Kind.VEIN ? MAX_VEIN_BLOCKS : 81;
        // With a vein cap of 256, the origin plus 255 queued targets are kept and the 257th match
        // stops the scan. Area jobs have only 81 positions and never reach their cap.
        if (matchingBlocks > maximum) {
          if (kind == Kind.TREE) targets.clear(); // avoid removing partial giant trees
          frontier.clear();
          break;
        }
        // The origin is left out because the player's own break already removed it.
        if (!pos.equals(origin)) targets.addLast(new Target(pos, state));
        // One matched log standing on dirt, nylium or mangrove roots marks the tree as rooted.
        if (kind == Kind.TREE && level.hasChunkAt(pos.below())) {
          BlockState below = level.getBlockState(pos.below());
          if (below.is(BlockTags.DIRT) || below.is(BlockTags.NYLIUM)
              || below.is(Blocks.MANGROVE_ROOTS) || below.is(Blocks.MUDDY_MANGROVE_ROOTS)) {
            rooted = true;
          }
        }
        if (kind != Kind.AREA) {
          // All 26 neighbours, diagonals included, so branches joined only at corners are still
          // found.
          for (int x = -1; x <= 1; x++) for (int y = -1; y <= 1; y++) for (int z = -1; z <= 1; z++) {
            if (x != 0 || y != 0 || z != 0) enqueue(pos.offset(x, y, z));
          }
        }
      }
      // If the budget ran out first, the frontier stays non-empty and the scan continues on a
      // later tick.
      if (frontier.isEmpty()) {
        scanned = true;
        // A tree needs both natural foliage and a rooted log; otherwise nothing is felled.
        if (kind == Kind.TREE && (!naturalFoliage || !rooted)) targets.clear();
      }
      return used;
    }
  }
}
