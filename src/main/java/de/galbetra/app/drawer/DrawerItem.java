package de.galbetra.app.drawer;

/**
 * One drawer entry. toString supplies the label that DrawerItemHandler.setSelectedItem compares
 * titles against.
 */
public interface DrawerItem {
	Integer getIconId();
	/**
	 * Called when an item is selected
	 * @param newPosition	the position of the new selected item
	 * @param oldPosition	the position of the formerly selected item
	 * @return true if the new item should become the selected item.
	 * 			false if the formerly selected item should stay selected.
	 */
	boolean itemSelected(DrawerItemHandler handler, int newPosition, int oldPosition);
	@Override
	String toString();
	/** Get resource id of the layout to draw for this drawer item */
	int getLayoutResourceId();
	boolean isEnabled();
}
