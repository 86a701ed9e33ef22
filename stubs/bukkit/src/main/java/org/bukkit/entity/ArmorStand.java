// Stand-in for the Bukkit API (org.bukkit.entity.ArmorStand): only the members the plug-in calls.
package org.bukkit.entity;

import org.bukkit.inventory.ItemStack;
import org.bukkit.util.EulerAngle;

public interface ArmorStand extends LivingEntity {
    void setVisible(boolean visible);

    void setArms(boolean arms);

    void setBasePlate(boolean basePlate);

    void setMarker(boolean marker);

    void setRightArmPose(EulerAngle pose);

    EulerAngle getRightArmPose();

    @Deprecated
    void setItemInHand(ItemStack item);
}
