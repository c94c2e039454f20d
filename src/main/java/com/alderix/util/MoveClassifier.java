/*
 * Turns hopper, dropper and inventory-move events into a MoveContext holding the device type, its
 * location, any custom name and whether items leave or enter it. classifyInventoryMove tries the
 * source holder as output first and falls back to the destination as input. When Paper hopper
 * search limits are active, hoppers met in inventory moves are skipped, leaving them to
 * fromHopperSearch. Dispense events go through fromDispense. Every public method returns empty for
 * blocks that are not a hopper or dropper.
 */
package com.alderix.util;

import com.alderix.model.MoveDirection;
import com.alderix.model.MoveType;

import java.util.Optional;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Nameable;
import org.bukkit.block.Block;
import org.bukkit.block.BlockState;
import org.bukkit.block.Dropper;
import org.bukkit.block.Hopper;
import org.bukkit.event.block.BlockDispenseEvent;
import org.bukkit.event.inventory.HopperInventorySearchEvent;
import org.bukkit.event.inventory.InventoryMoveItemEvent;
import org.bukkit.inventory.InventoryHolder;

/** Maps Bukkit inventory move events onto supported device types. */
public final class MoveClassifier {
    private MoveClassifier() {
    }

    public static Optional<MoveContext> classifyInventoryMove(
            InventoryMoveItemEvent event,
            boolean paperHopperSearchActive) {
        // The false argument asks Paper for the holder without taking a block-state snapshot.
        Optional<MoveContext> fromSource = classifyHolder(
                event.getSource().getHolder(false),
                paperHopperSearchActive,
                MoveDirection.OUTPUT);
        // If the source is skipped, the destination still gets checked. For example, with Paper
        // search limits active, a hopper feeding a dropper counts as dropper input.
        if (fromSource.isPresent()) {
            return fromSource;
        }
        return classifyHolder(
                event.getDestination().getHolder(false),
                paperHopperSearchActive,
                MoveDirection.INPUT);
    }

    /** Classifies a hopper's {@link HopperInventorySearchEvent} as hopper output. */
    public static Optional<MoveContext> fromHopperSearch(HopperInventorySearchEvent event) {
        Block block = event.getBlock();
        // The material check comes before reading the block state, so non-hopper blocks return
        // empty without that lookup.
        if (block.getType() != Material.HOPPER) {
            return Optional.empty();
        }
        BlockState state = block.getState();
        if (state instanceof Hopper hopper) {
            return Optional.of(context(MoveType.HOPPER_BLOCK, hopper.getLocation(), customName(hopper), MoveDirection.OUTPUT));
        }
        return Optional.empty();
    }

    public static Optional<MoveContext> classifyHolder(
            InventoryHolder holder,
            boolean paperHopperSearchActive,
            MoveDirection direction) {
        if (holder == null) {
            return Optional.empty();
        }

        // While Paper search limits are active, hoppers return empty here; their output is
        // classified by fromHopperSearch instead.
        if (holder instanceof Hopper) {
            if (paperHopperSearchActive) {
                return Optional.empty();
            }
            return contextFromHolder(MoveType.HOPPER_BLOCK, holder, direction);
        }

        if (holder instanceof Dropper dropper) {
            // A Dropper holder whose block no longer reads as DROPPER material is not classified.
            if (dropper.getBlock().getType() != Material.DROPPER) {
                return Optional.empty();
            }
            return contextFromHolder(MoveType.DROPPER, dropper, direction);
        }

        return Optional.empty();
    }

    /** Classifies a dropper's dispense as dropper output. */
    public static Optional<MoveContext> fromDispense(BlockDispenseEvent event) {
        Block block = event.getBlock();
        if (block.getType() != Material.DROPPER) {
            return Optional.empty();
        }
        Location location = block.getLocation();
        String customName = null;
        BlockState state = block.getState();
        // The custom name stays null when the state is not Nameable or has no name set.
        if (state instanceof Nameable nameable) {
            customName = nameable.getCustomName();
        }
        return Optional.of(context(MoveType.DROPPER, location, customName, MoveDirection.OUTPUT));
    }

    /**
     * The type is passed in by the caller rather than derived here; the location always comes from
     * the holder's block.
     */
    private static Optional<MoveContext> contextFromHolder(MoveType type, InventoryHolder holder, MoveDirection direction) {
        if (holder instanceof Hopper hopper) {
            return Optional.of(context(type, hopper.getBlock().getLocation(), customName(hopper), direction));
        }
        if (holder instanceof Dropper dropper) {
            return Optional.of(context(type, dropper.getBlock().getLocation(), customName(dropper), direction));
        }
        return Optional.empty();
    }

    private static MoveContext context(MoveType type, Location location, String customName, MoveDirection direction) {
        return new MoveContext(type, location, customName, direction);
    }

    private static String customName(BlockState state) {
        if (state instanceof Nameable nameable) {
            return nameable.getCustomName();
        }
        return null;
    }

    /**
     * customName may be null, since it is null whenever the block has no custom name.
     */
    public record MoveContext(MoveType type, Location location, String customName, MoveDirection direction) {
    }
}
