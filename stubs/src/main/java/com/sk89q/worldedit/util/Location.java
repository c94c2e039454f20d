// Stand-in for WorldEdit (stubs/, see README.md): a block position in a named world.
package com.sk89q.worldedit.util;

public record Location(String world, int x, int y, int z) {
}
