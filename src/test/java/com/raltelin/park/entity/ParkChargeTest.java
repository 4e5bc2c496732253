package com.raltelin.park.entity;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ParkChargeTest {

	private static int state(boolean success, boolean exist, double charge, double paid) {
		ParkCharge c = new ParkCharge(null, null, 0, charge, 0, 0, null, 0, null, null, null);
		c.setSuccess(success);
		c.setExistValue(exist);
		c.setPaidValue(paid);
		return c.stateHandle();
	}

	@Test
	public void stateFollowsChargeAndPaidValue() {
		assertEquals(OpParkPayRule.OP_GETTING_FAILURE, state(false, true, 5, 0));
		assertEquals(OpParkPayRule.OP_GETTING_CHARGE, state(true, false, 5, 0));
		assertEquals(OpParkPayRule.OP_INPUTING_CAR, state(true, true, 0, 0));
		assertEquals(OpParkPayRule.OP_PAID_CHARGE, state(true, true, 0, 3));
		assertEquals(OpParkPayRule.OP_BILLING, state(true, true, 5, 0));
		assertEquals(OpParkPayRule.OP_PAY_TIMEOUT, state(true, true, 5, 3));
		assertEquals(0, state(true, true, -1, -1));
	}
}
