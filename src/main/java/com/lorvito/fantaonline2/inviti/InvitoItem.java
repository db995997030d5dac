/*
 * Wraps one invitation JSON object as a plain, non-section list Item read by InvitiAdapter.
 */
package com.lorvito.fantaonline2.inviti;

import com.lorvito.fantaonline2.Item;

import org.json.JSONObject;

public class InvitoItem implements Item {
	

	

	public  JSONObject invito;

	
	public InvitoItem(JSONObject jsonInvito) {
		this.invito = jsonInvito;
	}

	public boolean isSection() {
		return false;
	}

}
