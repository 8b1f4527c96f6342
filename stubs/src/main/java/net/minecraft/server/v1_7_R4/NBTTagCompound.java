// Stand-in for the Minecraft 1.7.10 server (stubs/): an NBT compound, held by adventure-nbt.
package net.minecraft.server.v1_7_R4;

import net.kyori.adventure.nbt.CompoundBinaryTag;

public class NBTTagCompound {

    public CompoundBinaryTag tag = CompoundBinaryTag.empty();
}
