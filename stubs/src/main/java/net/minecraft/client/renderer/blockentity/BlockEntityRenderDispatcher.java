// Stand-in for Minecraft's BlockEntityRenderDispatcher: holds the block entity renderers and finds the one for a block entity.
package net.minecraft.client.renderer.blockentity;

import java.util.Map;
import java.util.function.Supplier;
import javax.annotation.Nullable;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;

public class BlockEntityRenderDispatcher {
    private final EntityModelSet entityModelSet;
    private final Supplier<ItemRenderer> itemRenderer;
    private Map<BlockEntityType<?>, BlockEntityRenderer<?>> renderers = Map.of();

    public BlockEntityRenderDispatcher(EntityModelSet entityModelSet, Supplier<ItemRenderer> itemRenderer) {
        this.entityModelSet = entityModelSet;
        this.itemRenderer = itemRenderer;
    }

    @Nullable
    @SuppressWarnings("unchecked")
    public <E extends BlockEntity> BlockEntityRenderer<E> getRenderer(E blockEntity) {
        return (BlockEntityRenderer<E>) renderers.get(blockEntity.getType());
    }

    // Builds the renderers from the registered providers, as the game's resource reload does.
    public void onResourceManagerReload() {
        renderers = BlockEntityRenderers.createEntityRenderers(new BlockEntityRendererProvider.Context(itemRenderer.get(), entityModelSet));
    }
}
