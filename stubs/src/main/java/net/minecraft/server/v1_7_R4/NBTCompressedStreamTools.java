// Stand-in for the Minecraft 1.7.10 server (stubs/): gzip-compressed NBT, read and written by adventure-nbt.
package net.minecraft.server.v1_7_R4;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import net.kyori.adventure.nbt.BinaryTagIO;

public final class NBTCompressedStreamTools {

    private NBTCompressedStreamTools() {
    }

    public static void a(NBTTagCompound compound, OutputStream output) throws IOException {
        BinaryTagIO.writer().write(compound.tag, output, BinaryTagIO.Compression.GZIP);
    }

    public static NBTTagCompound a(InputStream input) throws IOException {
        NBTTagCompound compound = new NBTTagCompound();
        compound.tag = BinaryTagIO.reader().read(input, BinaryTagIO.Compression.GZIP);
        return compound;
    }
}
