/*
 * Pairs one level entity with the list of its units.
 */
package com.solrovel.main;

import com.solrovel.entity.ZWModelEntity;

import java.util.ArrayList;

public class GovBean {
    public ZWModelEntity zWModelEntity;
    public ArrayList<ZWModelEntity> list;

}
