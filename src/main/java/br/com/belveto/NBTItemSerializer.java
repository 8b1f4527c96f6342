/*
 * Converts Bukkit items to and from Base64 strings by going through the server's internal item
 * type and its NBT compound, so the item's full tag data is kept. KitManager writes these strings
 * into kit YAML files and reads them back.
 */
package br.com.belveto;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.xml.bind.DatatypeConverter;

import net.minecraft.server.v1_7_R4.NBTCompressedStreamTools;
import net.minecraft.server.v1_7_R4.NBTTagCompound;

import org.bukkit.craftbukkit.v1_7_R4.inventory.CraftItemStack;
import org.bukkit.inventory.ItemStack;

public final class NBTItemSerializer {

    private NBTItemSerializer() {
    }

    /**
     * Returns null for a null item or when the copy yields no server item. saveKit leaves such
     * items out of the file.
     */
    public static String toBase64(ItemStack item) throws Exception {
        if (item == null) {
            return null;
        }

        net.minecraft.server.v1_7_R4.ItemStack nms = CraftItemStack.asNMSCopy(item);
        if (nms == null) {
            return null;
        }

        NBTTagCompound compound = new NBTTagCompound();
        nms.save(compound);

        ByteArrayOutputStream output = new ByteArrayOutputStream();
        NBTCompressedStreamTools.a(compound, output);
        return DatatypeConverter.printBase64Binary(output.toByteArray());
    }

    /**
     * Blank input returns null. Input that does not decode into an NBT compound throws, and
     * loadKit catches that separately for each slot.
     */
    public static ItemStack fromBase64(String data) throws Exception {
        if (data == null || data.trim().isEmpty()) {
            return null;
        }

        byte[] bytes = DatatypeConverter.parseBase64Binary(data.trim());
        NBTTagCompound compound = NBTCompressedStreamTools.a(new ByteArrayInputStream(bytes));
        net.minecraft.server.v1_7_R4.ItemStack nms = net.minecraft.server.v1_7_R4.ItemStack.createStack(compound);
        if (nms == null) {
            return null;
        }

        return CraftItemStack.asBukkitCopy(nms);
    }
}
