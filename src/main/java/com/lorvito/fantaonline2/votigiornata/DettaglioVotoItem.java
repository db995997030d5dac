/*
 * Wraps one player's raw vote JSON object as a detail row; isSection always returns false.
 */
package com.lorvito.fantaonline2.votigiornata;

import com.lorvito.fantaonline2.Item;

import org.json.JSONObject;

public class DettaglioVotoItem implements Item {

	public final JSONObject voto;
	
	public DettaglioVotoItem(JSONObject voto){
		this.voto = voto;
	}

	@Override
	public boolean isSection() {
		return false;
	}

}
