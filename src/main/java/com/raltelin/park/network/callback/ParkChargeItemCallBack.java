/*
 * Listener for a park-charge item: the chosen pay way and favorable option as untyped Objects, the
 * pay confirmation, and a ParkCharge to update.
 */
package com.raltelin.park.network.callback;

import com.raltelin.park.entity.ParkCharge;

public interface ParkChargeItemCallBack {

    void setPay_Way(Object pay_Way);

    void setFavorable(Object favorable);

    void ConfirmPay(Object pay_way);

    void updateParking(ParkCharge parkCharge);
}
