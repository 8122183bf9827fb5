/* A stand-in for the Paper server: a player's 36 slots and 4 armour slots. */
package org.bukkit.inventory;

public class PlayerInventory {

    private ItemStack[] contents = new ItemStack[36];
    private ItemStack[] armor = new ItemStack[4];

    public synchronized ItemStack[] getContents() { return contents.clone(); }
    public synchronized void setContents(ItemStack[] items) { contents = items.clone(); }
    public synchronized ItemStack[] getArmorContents() { return armor.clone(); }
    public synchronized void setArmorContents(ItemStack[] items) { armor = items.clone(); }

    public synchronized void clear() {
        contents = new ItemStack[36];
        armor = new ItemStack[4];
    }

    /** Puts the stack in the first empty slot; false when the inventory is full. */
    public synchronized boolean addItem(ItemStack item) {
        for (int i = 0; i < contents.length; i++) {
            if (contents[i] == null) {
                contents[i] = item;
                return true;
            }
        }
        return false;
    }
}
