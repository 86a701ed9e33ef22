/*
 * Reads and edits the monster drop config. Each monster key holds an "id" list of item ids and,
 * under monster.itemId.odds, a drop chance. Every write saves drop.yml at once.
 */
package com.pelrira.locyitem.util;

import com.pelrira.locyitem.Main;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class DropTable {
	
	public static List<LItem> getMonsterDrop(String monsterName) {
		List<String> ids = Main.dropTable.getStringList(monsterName + ".id");
		
		// Returns null, not an empty list, when the monster has no ids. An id with no configured
		// item adds a null entry.
		if (ids != null && ids.size() > 0) {
			List<LItem> itemList = new ArrayList<LItem>();
			for (String s : ids) {
				itemList.add(Control.search(s));
			}
			
			return itemList;
		} else {
			return null;
		}
	}
	
	public static int getODDS(String monsterName, String itemName) {
		// A result of -1 means no odds are set for this monster and item pair.
		return Main.dropTable.getInt(monsterName + "." + itemName + ".odds", -1);
	}
	
	public static boolean addDrop(String monsterName, String itemId, int odds) {
		// Odds are accepted only from 1 to 100. An id that is already listed is appended again.
		if (odds > 0 && odds <= 100) {
			List<String> ids = Main.dropTable.getStringList(monsterName + ".id");
			ids.add(itemId);
			Main.dropTable.set(monsterName + ".id", ids);
			Main.dropTable.set(monsterName + "." + itemId + ".odds", odds);
			
			try {
				Main.dropTable.save(new File(Main.getInstance().getDataFolder(), "drop.yml"));
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			return true;
		} else {
			return false;
		}
	}
	
	public static void removeDrop(String monsterName) {
		// Clears the monster's whole section, removing ids and odds together.
		Main.dropTable.set(monsterName, null);
		
		try {
			Main.dropTable.save(new File(Main.getInstance().getDataFolder(), "drop.yml"));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
