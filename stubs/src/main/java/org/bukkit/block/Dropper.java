// Stand-in for the Paper API (stubs/, see README.md).
package org.bukkit.block;

public class Dropper extends Container {

    public Dropper(Block block) {
        super(block);
    }
}
