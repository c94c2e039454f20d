// Stand-in for the Paper API (stubs/, see README.md).
package org.bukkit.inventory;

public interface InventoryHolder {
    Inventory getInventory();
}
