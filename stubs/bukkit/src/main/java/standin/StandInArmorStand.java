// Stand-in for a Bukkit server: an armor stand (a living entity of type ARMOR_STAND).
package standin;

import org.bukkit.Location;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.EntityType;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.EulerAngle;

public class StandInArmorStand extends StandInLivingEntity implements ArmorStand {
    private boolean visible = true;
    private boolean arms;
    private boolean basePlate = true;
    private boolean marker;
    /**
     * Starts at zero here; a real armor stand's default right arm pose is not zero.
     */
    private EulerAngle rightArmPose = new EulerAngle(0, 0, 0);
    private ItemStack itemInHand;

    StandInArmorStand(StandInWorld world, Location location) {
        super(world, location, EntityType.ARMOR_STAND);
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setArms(boolean arms) {
        this.arms = arms;
    }

    public boolean hasArms() {
        return arms;
    }

    public void setBasePlate(boolean basePlate) {
        this.basePlate = basePlate;
    }

    public boolean hasBasePlate() {
        return basePlate;
    }

    public void setMarker(boolean marker) {
        this.marker = marker;
    }

    public boolean isMarker() {
        return marker;
    }

    public void setRightArmPose(EulerAngle pose) {
        rightArmPose = pose;
    }

    public EulerAngle getRightArmPose() {
        return rightArmPose;
    }

    /** Stores a copy. */
    public void setItemInHand(ItemStack item) {
        itemInHand = item == null ? null : item.clone();
    }

    public ItemStack getItemInHand() {
        return itemInHand;
    }
}
