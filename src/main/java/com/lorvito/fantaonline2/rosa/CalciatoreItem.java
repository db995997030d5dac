/*
 * Wraps one player's JSON record as a non-section row in the team list.
 */
package com.lorvito.fantaonline2.rosa;

import com.lorvito.fantaonline2.Item;

import org.json.JSONObject;

public class CalciatoreItem implements Item
{
    public JSONObject calciatore;

    public CalciatoreItem(JSONObject calciatore)
    {
        super();
        this.calciatore = calciatore;
    }

    @Override
    public boolean isSection()
    {
        return false;
    }

}
