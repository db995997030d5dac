/*
 * Holds one player's JSON details as a non-section list Item, read by the roster adapter and
 * ordered by the comparator.
 */
package com.lorvito.fantaonline2.modificarosa;

import com.lorvito.fantaonline2.Item;

import org.json.JSONObject;

public class DettaglioCalciatoreItem implements Item {

	final public JSONObject calciatore;
	
	public DettaglioCalciatoreItem(JSONObject dettaglioCalciatore) {

		this.calciatore = dettaglioCalciatore;
	}

	public boolean isSection() {

		return false;
	}

}
